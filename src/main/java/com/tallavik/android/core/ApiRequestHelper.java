/*
 * Static helpers send PATCH, PUT, POST, GET and DELETE requests through one shared OkHttpClient
 * and return the response body as text. The json* methods return that body parsed into a
 * JSONObject or JSONArray. Each raw method first calls initOkHttp, then builds the request body
 * (JSON or text, form-encoded, multipart or a query string) and runs the call synchronously,
 * reading the whole body. Most of them then pass request and response lines to log. The status is
 * mapped the same way everywhere: the expected code returns the body, 401 throws
 * UnauthorizedException, and any other code throws WSException. Several of them also treat a body
 * containing an Errno -1 element as a failure.
 */
package com.tallavik.android.core;

import android.util.Log;

import com.tallavik.android.core.cop.OAuthRequest;
import com.tallavik.android.core.interceptor.LoggingInterceptor;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequestHelper {

    /**
     * Used by every request method; initOkHttp sets it only while it is null, so once set it is
     * never replaced.
     */
    private static OkHttpClient client;
    /**
     * The body type whenever isJason is false; despite the constant's name, it declares markdown
     * text in UTF-8.
     */
    protected final static MediaType MEDIA_TYPE_PLAIN_TEXT = MediaType.parse("text/x-markdown; charset=utf-8");
    protected final static MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    static{
        initOkHttp();
    }

    // Only messages that mention a password are written, with the password masked
     static void log (String log){
        // Any other message, including null, is dropped. A message that mentions a password but
        // does not parse as a JSON object after the prefix is removed only prints the stack trace.
        if(log!=null && (log.contains("password")||log.contains("PASSWORD"))){
            // Only this exact payload prefix is stripped, so lines with other prefixes, such as
            // the response line that starts with its status code, cannot parse and are never
            // written.
            log=log.replaceAll("(razerAPI-payload:)","");
           try {
               JSONObject requestJson=new JSONObject(log);
               // The recursive pass handles password keys at any depth; the credential step below
               // also covers a credential held as a string, which that pass cannot look inside.
               maskPasswords(requestJson);
                if(requestJson.has("credential")){
                    // Masks inside credential when it is a nested object, and the whole credential
                    // when it is held as a string.
                    if(requestJson.get("credential").getClass().equals(JSONObject.class)){
                        JSONObject credential = requestJson.getJSONObject("credential");
                        if(credential.has("password")){
                            credential.put("password","OBFUSCATEDPASSWORD");
                        }
                        requestJson.put("credential",credential);
                    } else if(requestJson.get("credential") instanceof String){
                        requestJson.put("credential","OBFUSCATEDPASSWORD");
                    }
                }
               // Writes at debug level the re-serialized text of the masked object, not the
               // caller's original message.
               Log.d("razerAPI",requestJson.toString());
                return;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Masks the value of every key equal to "password", ignoring case, at any depth of objects
    // and arrays.
    private static void maskPasswords(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A password key's value is replaced whole, even when it is an object or array, so
                // nothing beneath it is visited. For example, {"user":{"Password":"x"}} has
                // user.Password replaced.
                if (key.equalsIgnoreCase("password"))
                    object.put(key, "OBFUSCATEDPASSWORD");
                else
                    maskPasswords(object.get(key));
            }
        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++)
                maskPasswords(array.get(i));
        }
    }


    /**
     * Takes the client held by HttpUtility's singleton when it has one. Only when that is null
     * does it build a fallback with 10-second connect, read and write timeouts and a
     * LoggingInterceptor. Once client is set, later calls do nothing.
     */
    public static void initOkHttp() {
        if (client == null) {
            client = HttpUtility.getInstance().getClient();
            if (client == null) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .addInterceptor(new LoggingInterceptor())
                        .build();
            }
        }
    }


    /**
     * Sends a PATCH whose body is payload typed as JSON when isJason is true and as markdown text
     * otherwise; a null payload becomes an empty body. The expected status returns the body unless
     * the body holds the Errno -1 marker. A 401 throws UnauthorizedException, and anything else,
     * including the expected status with that marker, throws WSException.
     */
    public static String rawPatchRawUrl(String url, int expectedResponseCode, String payload, boolean isJason)
            throws IOException, WSException, UsageException, UnauthorizedException {
        initOkHttp();

        Request.Builder builder = new Request.Builder();
        // Adds a header literally named USER_AGENT with an empty value; this is a different header
        // name from User-Agent.
        builder.addHeader("USER_AGENT", "");

        builder.url(url);
        if (payload == null) {
            payload = "";
        } else {
            payload = payload.toString();
        }
        if (isJason) {
            builder.patch(RequestBody.create(MEDIA_TYPE_JSON, payload));
        } else {
            builder.patch(RequestBody.create(MEDIA_TYPE_PLAIN_TEXT, payload));
        }
        Request request = builder.build();

        long beginTime = System.currentTimeMillis();
        // Blocks the calling thread until the response arrives, so it cannot run on the Android
        // main thread. A connection failure propagates as IOException before anything is logged.
        Response response = client.newCall(request).execute();
        int responseCode = response.code();
        // string() reads the whole body into memory and closes it, which releases the connection.
        String responseStr = response.body().string();

        log("razerAPI-requestType: " + request.method() + ", URL:" + url);
        log("razerAPI-headers:" + request.headers().toMultimap().toString());
        // Payloads sent to a URL containing /cert are never passed to log. Of the lines passed,
        // only this payload line can parse in log, so it is the only one that can be written.
        if (!url.contains("/cert")) {
            log("razerAPI-payload:" + payload);
        }
        log("razerAPI-response:" + responseCode + ", " + responseStr);
        // The duration starts just before execute, so it also covers reading the body and the log
        // calls above.
        log("razerAPI-requestDuration:" + (System.currentTimeMillis() - beginTime));

        // For example, with expected 200, a 200 reply with body {"ok":true} is returned, while a
        // 200 reply whose body contains <Errno>-1</Errno> throws WSException(200, body).
        if (responseCode == expectedResponseCode && (responseStr == null || (responseStr != null && !responseStr.contains("<Errno>-1</Errno>")))) {
            return responseStr;
        } else if (responseCode == 401) {
            throw new UnauthorizedException(responseStr);
        } else
            throw new WSException(responseCode, responseStr);
    }

    /**
     * Same steps as rawPatchRawUrl with PUT as the method: the same body choice, logging and
     * status mapping.
     */
    public static String rawPutRawUrl(String url, int expectedResponseCode, String payload, boolean isJason)
            throws IOException, WSException, UsageException, UnauthorizedException {
        initOkHttp();

        Request.Builder builder = new Request.Builder();
        builder.addHeader("USER_AGENT", "");

        builder.url(url);
        if (payload == null) {
            payload = "";
        } else {
            payload = payload.toString();
        }
        if (isJason) {
            builder.put(RequestBody.create(MEDIA_TYPE_JSON, payload));
        } else {
            builder.put(RequestBody.create(MEDIA_TYPE_PLAIN_TEXT, payload));
        }
        Request request = builder.build();

        long beginTime = System.currentTimeMillis();
        Response response = client.newCall(request).execute();
        int responseCode = response.code();
        String responseStr = response.body().string();

        log("razerAPI-requestType: " + request.method() + ", URL:" + url);
        log("razerAPI-headers:" + request.headers().toMultimap().toString());
        if (!url.contains("/cert")) {
            log("razerAPI-payload:" + payload);
        }
        log("razerAPI-response:" + responseCode + ", " + responseStr);
        log("razerAPI-requestDuration:" + (System.currentTimeMillis() - beginTime));

        if (responseCode == expectedResponseCode && (responseStr == null || (responseStr != null && !responseStr.contains("<Errno>-1</Errno>")))) {
            return responseStr;
        } else if (responseCode == 401) {
            throw new UnauthorizedException(responseStr);
        } else
            throw new WSException(responseCode, responseStr);
    }

    /**
     * Unlike the PATCH and PUT variants, it starts from OAuthRequest.createRequestBuilder and then
     * adds the caller's headers after the body. A null payload is still sent as an empty body.
     */
    public static String rawPostRawUrl(String url, int expectedResponseCode, String payload,boolean isJason, HashMap<String, String> headers)
            throws IOException, WSException, UsageException, UnauthorizedException {
        initOkHttp();

        Request.Builder builder = OAuthRequest.createRequestBuilder();
        builder.url(url);
        if (payload == null) {
            payload = "";
        } else {
            payload = payload.toString();
        }
        if (isJason ) {
            builder.post(RequestBody.create(MEDIA_TYPE_JSON, payload));
        } else {
            builder.post(RequestBody.create(MEDIA_TYPE_PLAIN_TEXT, payload));
        }
        if (headers != null) {
            for (String key : headers.keySet()) {
                // addHeader appends rather than replaces, so a name the builder already carries
                // ends up with two values.
                builder.addHeader(key, headers.get(key));
            }
        }
        Request request = builder.build();

        long beginTime = System.currentTimeMillis();
        Response response = client.newCall(request).execute();
        int responseCode = response.code();
        String responseStr = response.body().string();

        log("requestType: " + request.method() + ", URL:" + url);
        log("headers:" + request.headers().toMultimap().toString());
        // Unlike the PATCH and PUT variants, the payload is logged only when the URL contains
        // /cert, and with no prefix, so a JSON payload can reach the parse in log directly.
        if (url.contains("/cert")) {
           log(payload);
        }
        log("response:" + responseCode + ", " + responseStr);
        log("requestDuration:" + (System.currentTimeMillis() - beginTime));

        // Checked before the status, so a body with this text throws UnauthorizedException even
        // when the status matches the expected code.
        if(responseStr!=null && responseStr.contains(">Invalid token<")){
            throw new UnauthorizedException(responseStr);
        }
        if (responseCode == expectedResponseCode && (responseStr == null || (responseStr != null && !responseStr.contains("<Errno>-1</Errno>")))) {

            return responseStr;
        } else if (responseCode == 401) {
            throw new UnauthorizedException(responseStr);
        } else
            throw new WSException(responseCode, responseStr);
    }


    /**
     * Always sends JSON; a null payload goes through the String overload as an empty JSON body.
     */
    public static String rawPostRawUrl(String url, int expectedResponseCode, JSONObject payload, HashMap<String, String> headers) throws IOException, WSException, UsageException, UnauthorizedException {
        return ApiRequestHelper.rawPostRawUrl(url, expectedResponseCode, payload == null?null:payload.toString(),true, headers);
    }

    /**
     * Delegates unchanged to the JSONObject overload of rawPostRawUrl; jsonPost calls this.
     */
    public static String rawPost(String url,int expectedResponseCode, JSONObject payload,HashMap<String, String> headers)
            throws IOException, WSException , UsageException, UnauthorizedException {
        return rawPostRawUrl(url,expectedResponseCode,payload, headers);
    }

    /**
     * Always sends JSON; a null payload becomes an empty JSON body.
     */
    public static String rawPutRawUrl(String url,int expectedResponseCode, JSONObject payload)
            throws IOException, WSException , UsageException, UnauthorizedException {
        return rawPutRawUrl(url,expectedResponseCode,payload == null?null:payload.toString(),true);

    }

    public static String rawPut(String url,int expectedResponseCode, JSONObject payload)
            throws IOException, WSException , UsageException, UnauthorizedException {
        return rawPutRawUrl(url,expectedResponseCode,payload);
    }

    /**
     * Always sends JSON; a null payload becomes an empty JSON body.
     */
    public static String rawPatchRawUrl(String url,int expectedResponseCode, JSONObject payload)
            throws IOException, WSException , UsageException, UnauthorizedException {
        return rawPatchRawUrl(url,expectedResponseCode,payload == null?null:payload.toString(),true);

    }

    public static String rawPatch(String url,int expectedResponseCode, JSONObject payload)
            throws IOException, WSException , UsageException, UnauthorizedException {
        return rawPatchRawUrl(url,expectedResponseCode,payload);
    }
    /**
     * Posts payload as a URL-encoded form, one field per key, with the value's string form. Only
     * the status decides the result; there is no Errno or token check. With a null payload no post
     * body is attached, so the request keeps whatever method the builder already has.
     */
    public static String rawFormBodyPostRawUrl(String url, int expectedResponseCode, JSONObject payload, HashMap<String, String> headers)
            throws IOException, WSException, UsageException, UnauthorizedException {
        initOkHttp();

        Request.Builder builder = OAuthRequest.createRequestBuilder();
        builder.url(url);
        String payloadStr = null;
        if (payload != null) {
            FormBody.Builder bodyBuildBuilder = new FormBody.Builder();

            Iterator<String> iterator = payload.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                try {
                    // A key whose value cannot be read as a string is logged and left out, while
                    // the other fields are still sent.
                    bodyBuildBuilder.add(key,payload.getString(key));
                } catch (JSONException e) {
                    Log.e("exceptionCaught","exception:"+e.getMessage());
                }
            }
            FormBody body = bodyBuildBuilder.build();
            // The encoded body is written into a separate buffer only to get its text for logging;
            // the request itself still carries body.
            Buffer buffer = new Buffer();
            try {
                body.writeTo(buffer);
                payloadStr=buffer.readUtf8();
                System.out.println("");
            }
            catch (Exception e){
                Log.e("exceptionCaught","exception:"+e.getMessage());
            }

            builder.post(body);
        }


        if (headers != null) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, headers.get(key));
            }
        }
        Request request = builder.build();

        long beginTime = System.currentTimeMillis();
        Response response = client.newCall(request).execute();
        int responseCode = response.code();
        String responseStr = response.body().string();

        log("mkit-requestType: " + request.method() + ", URL:" + url);
        log("mkit-headers:" + request.headers().toMultimap().toString());
        // payloadStr stays null when the payload is null or the buffer write failed, and then no
        // payload line is logged. Form-encoded text is not a JSON object, so log never writes this
        // line anyway.
        if (payloadStr !=null) {
            log("mkit-payload:" + payloadStr);
        }
        log("mkit-response:" + responseCode + ", " + responseStr);
        log("requestDuration:" + (System.currentTimeMillis() - beginTime));

        // Only the status is compared here; an Errno marker or token text in the body does not
        // change the result.
        if (responseCode == expectedResponseCode ) {
            return responseStr;
        } else if (responseCode == 401) {
            throw new UnauthorizedException(responseStr);
        } else
            throw new WSException(responseCode, responseStr);
    }

    /**
     * Works like rawFormBodyPostRawUrl but sends a multipart/form-data body with one text part per
     * key. The logged payload is the JSON text of the object, under a prefix that log does not
     * strip, so that line never parses and is never written.
     */
    public static String rawFormPostRawUrl(String url, int expectedResponseCode, JSONObject payload, HashMap<String, String> headers)
            throws IOException, WSException, UsageException, UnauthorizedException {
        initOkHttp();

        Request.Builder builder = OAuthRequest.createRequestBuilder();
        builder.url(url);
        String payloadStr=null;
        if (payload != null) {
            payloadStr = payload.toString();
            MultipartBody.Builder bodyBuildBuilder =new MultipartBody.Builder().setType(MultipartBody.FORM);

            Iterator<String> iterator = payload.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                try {
                    bodyBuildBuilder.addFormDataPart(key,payload.getString(key));
                } catch (JSONException e) {
                    // A key whose value cannot be read as a string gets no part; the other parts
                    // are still sent.
                    Log.e("exceptionCaught","exception:"+e.getMessage());
                }
            }
            MultipartBody body = bodyBuildBuilder.build();
            Buffer buffer = new Buffer();
            try {
                body.writeTo(buffer);
                buffer.readUtf8();

            }
            catch (Exception e){
                Log.e("exceptionCaught","exception:"+e.getMessage());
            }
            builder.post(body);
        }


        if (headers != null) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, headers.get(key));
            }
        }
        Request request = builder.build();

        long beginTime = System.currentTimeMillis();
        Response response = client.newCall(request).execute();
        int responseCode = response.code();
        String responseStr = response.body().string();

        log("requestType: " + request.method() + ", URL:" + url);
        log("headers:" + request.headers().toMultimap().toString());
        log("payload:" + payloadStr);
        log("response:" + responseCode + ", " + responseStr);
        log("requestDuration:" + (System.currentTimeMillis() - beginTime));

        if (responseCode == expectedResponseCode ) {
            return responseStr;
        } else if (responseCode == 401) {
            throw new UnauthorizedException(responseStr);
        } else
            throw new WSException(responseCode, responseStr);
    }

    /**
     * Parses the body returned by rawPost as one JSON object. A body that is not an object, such
     * as a JSON array or an empty body, becomes a UsageException carrying the raw text.
     */
    public static JSONObject jsonPost(String url, int expectedResponseCode, JSONObject payload,HashMap<String, String> headers)
            throws IOException, WSException , UsageException, UnauthorizedException {
        String response =  ApiRequestHelper.rawPost(url,expectedResponseCode,payload,headers);
        JSONObject jsonResult = null;
        try {
            jsonResult = new JSONObject(response);
            return jsonResult;
        } catch (JSONException e) {
            Log.e("exceptionCaught","exception:"+e.getMessage());
            throw new UsageException("Response from server is not jsonFormat(are you calling the correct endpoint/api?. alternatively you can call rawPost(...)):" + response);
        }
    }

    /**
     * Appends params as a query string in key order, values as their toString text, each key and
     * value URL-encoded as UTF-8. For example, {"a":1,"b":"x y"} gives rawURL?a=1&b=x+y.
     */
    public static String rawGetRawURL(String rawURL, int expectedResponseCode, JSONObject params, HashMap<String, String> headers) throws IOException, WSException, UsageException, UnauthorizedException {
        initOkHttp();

        Request.Builder builder = OAuthRequest.createRequestBuilder();
        StringBuffer buffer = new StringBuffer(rawURL);
        // A null or empty params object leaves rawURL unchanged.
        if(params!=null) {
            Iterator<?> paramIterator = params.keys();
            boolean first=true;
            while (paramIterator.hasNext()) {
                String strKey = (String) paramIterator.next();
                if(first){
                    buffer.append("?");
                    first=false;
                }
                else
                    buffer.append("&");
                buffer.append(URLEncoder.encode(strKey, "UTF-8")).append("=");
                try {
                    // If get throws, the key and = are already appended, so the query still
                    // carries key= with an empty value.
                    buffer.append(URLEncoder.encode((params.get(strKey)).toString(), "UTF-8"));
                } catch (JSONException e) {
                    // the value is left out
                }
            }
        }
        builder.url(buffer.toString());

        if (headers != null) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, headers.get(key));
            }
        }
        Request request = builder.build();

        // Unlike the other request methods, this one neither logs nor times the call.
        Response response = client.newCall(request).execute();
        int responseCode = response.code();
        String responseStr = response.body().string();

        if (responseCode == expectedResponseCode && (responseStr == null || (responseStr != null && !responseStr.contains("<Errno>-1</Errno>")))) {
            return responseStr;
        } else if (responseCode == 401) {
            throw new UnauthorizedException(responseStr);
        } else
            throw new WSException(responseCode, responseStr);

    }

    public static String rawGet(String rawURL, int expectedResponseCode, JSONObject params, HashMap<String, String> headers)
            throws IOException, WSException, UnauthorizedException, UsageException {
        return rawGetRawURL(rawURL, expectedResponseCode, params, headers);
    }

    /**
     * Returns a JSONArray when the body parses as one, otherwise a JSONObject, so callers must
     * check the type with instanceof. Text that is neither raises UsageException with the body.
     */
    public static Object jsonGet(String rawURL, int expectedResponseCode, JSONObject params, HashMap<String, String> headers)
            throws IOException, WSException, UnauthorizedException, UsageException {

        String responseStr =  ApiRequestHelper.rawGet(rawURL, expectedResponseCode, params, headers);
        JSONArray jsonArray;
        try {
            //Json return is actually an array
            jsonArray = new JSONArray(responseStr);
            return jsonArray;

        } catch (JSONException e1) {
            //If we fail to parse json array, then it may be json object
            try {
                JSONObject jsonResult = new JSONObject(responseStr);
                return jsonResult;
            } catch (JSONException e2) {
                Log.e("exceptionCaught","exception:"+e2.getMessage());
                throw new UsageException("Response from server is not jsonFormat(are you calling the correct endpoint/api?. alternatively you can call rawGet(...)):" + responseStr);
            }
        }

    }

    /**
     * A non-null payload is sent as a JSON body with the DELETE; otherwise the DELETE has no body.
     * The payload is not logged, and the status mapping matches rawPatchRawUrl, including the
     * Errno check.
     */
    public static String rawDeleteRawURL(String apiKeyName, String rawURL, int expectedResponseCode, JSONObject payload)
            throws IOException, WSException, UsageException, UnauthorizedException {
        initOkHttp();

        Request.Builder builder = OAuthRequest.createRequestBuilder();
        builder.url(rawURL);

        Request request = null;
        if (payload != null) {
            request = builder.delete(RequestBody.create(MEDIA_TYPE_JSON, payload
                    .toString())).build();
        } else
            request = builder.delete().build();

        long beginTime = System.currentTimeMillis();
        Response response = client.newCall(request).execute();
        int responseCode = response.code();
        String responseStr = response.body().string();


        log("requestType: " + request.method() + ", URL:" + rawURL);
        log("headers:" + request.headers().toMultimap().toString());
        log("response:" + responseCode + ", " + responseStr);
        log("requestDuration:" + (System.currentTimeMillis() - beginTime));

        if (responseCode == expectedResponseCode && (responseStr == null || (responseStr != null && !responseStr.contains("<Errno>-1</Errno>")))) {
            return responseStr;
        } else if (responseCode == 401) {
            throw new UnauthorizedException(responseStr);
        } else
            throw new WSException(responseCode, responseStr);
    }

    public static String rawDelete(String apiKeyName, String rawURL, int expectedResponseCode)
            throws IOException, WSException, UsageException, UnauthorizedException {
        // Always sends a DELETE without a body.
        return rawDeleteRawURL(apiKeyName, rawURL, expectedResponseCode, null);
    }

    /**
     * Expects a JSON object body, so an empty body also raises UsageException. Unlike jsonPost and
     * jsonPut, it does not log the parse error.
     */
    public static JSONObject jsonDelete(String apiKeyName, String api, int expectedResponseCode)
            throws IOException, WSException, UsageException, UnauthorizedException {
        String responseStr = rawDelete(apiKeyName, api, expectedResponseCode);
        JSONObject jsonResult;
        try {
            jsonResult = new JSONObject(responseStr);
            return jsonResult;
        } catch (JSONException e) {
            throw new UsageException("Response from server is not jsonFormat(are you calling the correct endpoint/api?). alternatively you can call rawDelete(...)):" + responseStr);
        }
    }

    /**
     * Differs from rawPutRawUrl by letter case and by behaviour: it starts from
     * OAuthRequest.createRequestBuilder and always sends JSON, empty for a null payload. The
     * status alone decides the result, with no Errno check, and a null payload is logged as
     * "payload:null".
     */
    public static String rawPutRawURL(String apiKeyName, String rawURL, int expectedResponseCode, JSONObject payload)
            throws UsageException, IOException, UnauthorizedException, WSException {
        initOkHttp();

        Request.Builder builder = OAuthRequest.createRequestBuilder();
        builder.url(rawURL);
       String payloadStr=null;
        if (payload != null) {
            payloadStr=payload.toString();
            builder.put(RequestBody.create(MEDIA_TYPE_JSON, payloadStr));
        } else {
            builder.put(RequestBody.create(MEDIA_TYPE_JSON, ""));
        }

        Request request = builder.build();

        long beginTime = System.currentTimeMillis();
        Response response = client.newCall(request).execute();
        int responseCode = response.code();
        String responseStr = response.body().string();
        log("requestType: " + request.method() + ", URL:" + rawURL);
        log("headers:" + request.headers().toMultimap().toString());
        log("payload:" + payloadStr);
        log("response:" + responseCode + ", " + responseStr);
        log("razerAPI-requestDuration:" + (System.currentTimeMillis() - beginTime));

        if (responseCode == expectedResponseCode ) {
            return responseStr;
        } else if (responseCode == 401) {
            throw new UnauthorizedException(responseStr);
        }
        throw new WSException(responseCode, responseStr);

    }

    public static String rawPut(String apiKeyName, String rawURL, int expectedResponseCode, JSONObject payload)
            throws IOException, WSException , UnauthorizedException, UsageException {
        return rawPutRawURL(apiKeyName, rawURL, expectedResponseCode, payload);
    }

    /**
     * Parses the PUT response as a JSON object; a body that is not an object, including an empty
     * one, raises UsageException with the body text.
     */
    public static JSONObject jsonPut(String apiKeyName, String api, int expectedResponseCode, JSONObject payload)
            throws IOException, WSException , UnauthorizedException, UsageException {
        String responseStr = rawPut(apiKeyName, api, expectedResponseCode, payload);
        JSONObject jsonResult;
        try {
            jsonResult = new JSONObject(responseStr);
            return jsonResult;
        } catch (JSONException e) {
            Log.e("exceptionCaught","exception:"+e.getMessage());
            throw new UsageException("Response from server is not jsonFormat(are you calling the correct endpoint/api?. alternatively you can call rawPut(...)):" + responseStr);
        }
    }
}
