/*
 * Holds one outgoing server request: URL, body, headers, an integer request type and whether a
 * bearer access-token header should be added. Its setters are private, so values arrive only
 * through the nested Builder. The Builder is filled either by chained setters or from a JSONObject
 * whose keys match the KEY_ constants. build checks that a URL and a request type were set, then
 * copies every Builder field onto a new instance.
 */
package com.tallavik.android.ui.model;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingServerRequest
{
    public static final int REQUEST_TYPE_POST = 0;
    public static final int REQUEST_TYPE_GET = 1;
    /**
     * -1 means no type was chosen; build refuses it, so a built request never holds -1 here.
     */
    private int mRequest_type = -1;
    private String mUrl;
    private HashMap<String, String> mHeaders;
    private String mBody;
    private boolean mInjectBearerAccesTokenHeader = false;

    private static final String KEY_URL = "url";
    public static final String KEY_HEADERS = "headers";
    private static final String KEY_BODY = "body";
    private static final String KEY_REQUEST_TYPE = "request_type";
    private static final String KEY_INJECT_ACCESS_TOKEN = "inject_access_token";

    public PendingServerRequest()
    {
    }

    /**
     * The outer setters are private but reachable from the nested Builder, which is their only
     * caller.
     */
    private void setIsInjectBearerAccessToken(boolean in)
    {
        mInjectBearerAccesTokenHeader = in;
    }

    public boolean isInjectBearerAccessTokenHeader()
    {
        return mInjectBearerAccesTokenHeader;
    }

    public HashMap<String, String> getHeaders()
    {
        return mHeaders;
    }

    private void setHeaders(HashMap<String, String> mHeaders)
    {
        this.mHeaders = mHeaders;
    }

    public String getUrl()
    {
        return mUrl;
    }

    private void setUrl(String mUrl)
    {
        this.mUrl = mUrl;
    }

    public String getBody()
    {
        return mBody;
    }

    private void setBody(String mBody)
    {
        this.mBody = mBody;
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
        private String burl;
        private HashMap<String, String> bheaders;
        private String bbody;
        /**
         * Starts at the same -1 sentinel that build rejects, so a Builder must receive a type from
         * setRequestType or from JSON.
         */
        private int brequest_type = -1;
        private boolean binjectBearerAccesTokenHeader = false;

        public Builder()
        {
        }

        /**
         * Each key is read in its own try block, so a missing or wrongly typed key only logs and
         * leaves that field at its default (null, -1 or false). A JSON object with no request_type
         * therefore still constructs, but build then throws.
         */
        public Builder(org.json.JSONObject in)
        {
            try
            {
                bbody = in.getString(KEY_BODY);
            }
            catch (Exception e)
            {
                Log.e("exceptionCaught", "exception:" + e.getMessage());
            }

            try
            {
                burl = in.getString(KEY_URL);
            }
            catch (JSONException e)
            {
                Log.e("exceptionCaught", "exception:" + e.getMessage());
            }
            try
            {
                brequest_type = in.getInt(KEY_REQUEST_TYPE);
            }
            catch (JSONException e)
            {
                Log.e("exceptionCaught", "exception:" + e.getMessage());
            }

            try
            {
                binjectBearerAccesTokenHeader = in.getBoolean(KEY_INJECT_ACCESS_TOKEN);
            }
            catch (JSONException e)
            {
                Log.e("exceptionCaught", "exception:" + e.getMessage());
            }

            // With no headers key, bheaders stays null and the built request's getHeaders returns
            // null.
            if (!in.has(KEY_HEADERS))
            {
                return;
            }

            try
            {
                bheaders = new HashMap<String, String>();

                // headers may come either as a single object or as an array of objects
                Iterator<String> itkeysIt = null;
                // The exact runtime class is compared, so a headers value of any other type, such
                // as a string, leaves an empty map rather than null.
                if (in.get(KEY_HEADERS).getClass().equals(JSONObject.class))
                {
                    JSONObject job = in.getJSONObject(KEY_HEADERS);
                    itkeysIt = job.keys();
                    String key;
                    // The put sits in the loop's update clause, so it runs only after next() has
                    // assigned key on each pass.
                    for (itkeysIt = job.keys(); itkeysIt.hasNext(); bheaders.put(key, job.getString(key)))
                    {
                        key = itkeysIt.next();
                    }

                }
                else if (in.get(KEY_HEADERS).getClass().equals(JSONArray.class))
                {
                    // All objects in the array merge into one map, and a key repeated later
                    // overwrites the earlier value: [{"A":"1"},{"A":"2"}] gives A=2.
                    JSONArray jsonArray = in.getJSONArray(KEY_HEADERS);

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject job = jsonArray.getJSONObject(i);
                        itkeysIt = job.keys();
                        String key;
                        for (; itkeysIt.hasNext(); bheaders.put(key, job.getString(key)))
                        {
                            key = itkeysIt.next();
                        }

                    }
                }
            }
            catch (JSONException e)
            {
                // A failure partway through keeps whichever headers were already put into the map.
                Log.e("exceptionCaught", "exception:" + e.getMessage());
            }
        }

        public PendingServerRequest.Builder setUrl(String url)
        {
            this.burl = url;
            return this;
        }

        /**
         * Keeps the given map reference as is, with a raw type, so build hands that same map to
         * the request.
         */
        public PendingServerRequest.Builder setHeaders(HashMap in)
        {
            this.bheaders = in;
            return this;
        }

        public PendingServerRequest.Builder setRequestType(int in)
        {
            this.brequest_type = in;
            return this;
        }

        public PendingServerRequest.Builder setBody(String in)
        {
            this.bbody = in;
            return this;
        }

        public PendingServerRequest.Builder setInjectAccessTokenHeader(boolean inp)
        {
            this.binjectBearerAccesTokenHeader = inp;
            return this;
        }

        /**
         * Only the URL and the request type are validated; body and headers may be null.
         */
        public PendingServerRequest build()
        {
            PendingServerRequest psr = new PendingServerRequest();
            if (burl == null)
            {
                throw new RuntimeException("url cant be null");
            }
            if (brequest_type == -1)
            {
                throw new RuntimeException("invalid request Type");
            }
            psr.setUrl(burl);
            psr.setBody(bbody);
            psr.setRequestType(brequest_type);
            psr.setHeaders(bheaders);
            psr.setIsInjectBearerAccessToken(binjectBearerAccesTokenHeader);
            return psr;
        }
    }

    public String toJsonString()
    {
        JSONObject job = new JSONObject();
        return job.toString();
    }
}
