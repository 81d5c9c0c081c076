/*
 * Describes a server request to be sent later: URL, body text, request type (REQUEST_TYPE_POST or
 * REQUEST_TYPE_GET), headers, and whether a bearer access-token header should be added. Instances
 * come from the Builder, which is filled either through chained setters or from a JSON object with
 * the keys body, url, request_type, inject_access_token and headers. build refuses to produce a
 * request without a URL or with the unset type -1.
 */
package com.tallavik.android.auth.model;

import android.util.Log;

import com.tallavik.android.auth.certificate.exceptions.CustomRuntimeException;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingServerRequest
{
    public static final int REQUEST_TYPE_POST = 0;
    public static final int REQUEST_TYPE_GET = 1;
    public static final String KEY_HEADERS = "headers";
    private static final String TAG = "PendingServerRequest";
    private String mBody;
    private String mUrl;
    /**
     * -1 means "no type"; build rejects it, so a built request holds some other value, although
     * values other than 0 and 1 are not rejected.
     */
    private int mRequest_type = -1;
    private HashMap<String, String> mHeaders;
    private boolean mInjectBearerAccesTokenHeader = false;

    private static final String KEY_BODY = "body";
    private static final String KEY_URL = "url";
    private static final String KEY_REQUEST_TYPE = "request_type";
    private static final String KEY_INJECT_ACCESS_TOKEN = "inject_access_token";

    public PendingServerRequest()
    {
        super();
    }

    public String toJsonString()
    {
        JSONObject jobj = new JSONObject();

        return jobj.toString();
    }

    public boolean isInjectBearerAccessTokenHeader()
    {
        return this.mInjectBearerAccesTokenHeader;
    }

    private void setIsInjectBearerAccessToken(boolean b)
    {
        this.mInjectBearerAccesTokenHeader = b;
    }

    /**
     * May be null when the builder was given no headers.
     */
    public HashMap<String, String> getHeaders()
    {
        return mHeaders;
    }

    private void setHeaders(HashMap<String, String> headers)
    {
        this.mHeaders = headers;
    }

    public String getUrl()
    {
        return this.mUrl;
    }

    private void setUrl(String url)
    {
        this.mUrl = url;
    }

    public String getBody()
    {
        return mBody;
    }

    private void setBody(String body)
    {
        this.mBody = body;
    }

    public int getRequestType()
    {
        return mRequest_type;
    }

    private void setRequestType(int requestType)
    {
        this.mRequest_type = requestType;
    }

    public static class Builder
    {
        private String bbody;
        private String burl;
        private int brequest_type = -1;
        private HashMap<String, String> bheaders;
        private boolean binjectBearerAccesTokenHeader = false;

        /**
         * Reads each field in its own try block, so a missing key only logs and leaves that field
         * at its default (null, -1 or false). build then fails if url or request_type was missing.
         * The body read catches any Exception, the others only JSONException.
         */
        public Builder(JSONObject jobj)
        {
            super();

            try
            {
                this.bbody = jobj.getString(KEY_BODY);
            }
            catch (Exception e)
            {
                android.util.Log.e(TAG, Log.getStackTraceString(e));
            }

            try
            {
                this.burl = jobj.getString(KEY_URL);
            }
            catch (JSONException e)
            {
                android.util.Log.e(TAG, Log.getStackTraceString(e));
            }

            try
            {
                this.brequest_type = jobj.getInt(KEY_REQUEST_TYPE);
            }
            catch (JSONException e)
            {
                android.util.Log.e(TAG, Log.getStackTraceString(e));
            }

            try
            {
                this.binjectBearerAccesTokenHeader = jobj.getBoolean(KEY_INJECT_ACCESS_TOKEN);
            }
            catch (JSONException e)
            {
                android.util.Log.e(TAG, Log.getStackTraceString(e));
            }

            // headers may be one object of name/value pairs or an array of such objects. In the
            // array form, a later object overwrites an earlier one with the same name:
            // [{"A":"1"},{"A":"2"}] gives A=2. Values are read with getString, so numbers end up
            // as strings.
            if (jobj.has(KEY_HEADERS))
            {
                this.bheaders = new HashMap<>();
                try
                {
                    // The map is created before this exact-class test, so a headers value of any
                    // other type, including JSON null, leaves an empty but non-null map.
                    if (jobj.get(KEY_HEADERS).getClass().equals(JSONObject.class))
                    {
                        JSONObject headers = jobj.getJSONObject(KEY_HEADERS);
                        Iterator keys = headers.keys();
                        while (keys.hasNext())
                        {
                            String key = (String) keys.next();
                            String value = headers.getString(key);
                            this.bheaders.put(key, value);
                        }
                    }
                    else if (jobj.get(KEY_HEADERS).getClass().equals(JSONArray.class))
                    {
                        JSONArray headersArray = jobj.getJSONArray(KEY_HEADERS);
                        for (int i = 0; i < headersArray.length(); i++)
                        {
                            JSONObject headers = headersArray.getJSONObject(i);
                            Iterator keys = headers.keys();
                            while (keys.hasNext())
                            {
                                String key = (String) keys.next();
                                String value = headers.getString(key);
                                this.bheaders.put(key, value);
                            }
                        }
                    }
                }
                catch (JSONException e2)
                {
                    // A parse error part-way keeps the headers copied before it.
                    android.util.Log.e(TAG, Log.getStackTraceString(e2));
                }
            }
        }

        public Builder()
        {
            super();
        }

        public Builder setUrl(String uri)
        {
            burl = uri;
            return this;
        }

        /**
         * The given map is stored as is and later handed to the request by reference, so changes
         * the caller makes afterwards show up in the built request.
         */
        public Builder setHeaders(HashMap headers)
        {
            bheaders = headers;
            return this;
        }

        public Builder setRequestType(int requestType)
        {
            this.brequest_type = requestType;
            return this;
        }

        public Builder setBody(String body)
        {
            this.bbody = body;
            return this;
        }

        public Builder setInjectAccessTokenHeader(boolean value)
        {
            this.binjectBearerAccesTokenHeader = value;
            return this;
        }

        /**
         * url and type are checked before any field is copied, so nothing is built when
         * CustomRuntimeException is thrown; body and headers may still be null in a built request.
         */
        public PendingServerRequest build()
        {
            PendingServerRequest request = new PendingServerRequest();
            if (burl == null)
            {
                throw new CustomRuntimeException("url cant be null");
            }
            if (brequest_type == -1)
            {
                throw new CustomRuntimeException("invalid request Type");
            }

            request.setUrl(burl);
            request.setBody(bbody);
            request.setRequestType(brequest_type);
            request.setHeaders(bheaders);
            request.setIsInjectBearerAccessToken(binjectBearerAccesTokenHeader);

            return request;
        }
    }
}
