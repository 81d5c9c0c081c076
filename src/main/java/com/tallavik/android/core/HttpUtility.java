/*
 * Sends HTTP requests synchronously through two shared static OkHttp clients that differ only in
 * timeouts, 15 seconds by default and 30 for long responses. Bitmap and byte downloads return null
 * on a non-success status. getStringResponse logs the request with credentials masked, returns
 * JSON-object bodies and success bodies as they are, and wraps other failures in the XML document
 * from GetFailResponse. Every call ends in getResponse, which turns a socket timeout into an
 * IOException with a readable message.
 */
package com.tallavik.android.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.tallavik.android.core.cop.OAuthRequest;
import com.tallavik.android.core.interceptor.LoggingInterceptor;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtility {

    private static final String TAG = "HttpUtility";
    private static HttpUtility instance = null;
    /**
     * Created once at class load and shared by all callers, including those of getClient; connect,
     * read and write timeouts are 15 seconds each.
     */
    static OkHttpClient client = getHttpClient();
    /**
     * Used only when getStringResponse is called with isLongResponse true.
     */
    static OkHttpClient clientLongResponse = getHttpClientLongResponse();
    /**
     * Grows by one per getStringResponse call and is appended to the URL path to tag that call's
     * log lines.
     */
    static int requestId = 0;

    private HttpUtility() {

    }

    /**
     * Synchronized so concurrent first calls share one instance; the instance holds no state,
     * since the clients are static.
     */
    public static synchronized HttpUtility getInstance() {
        if (instance == null)
            instance = new HttpUtility();
        return instance;
    }

    private static OkHttpClient getHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new LoggingInterceptor())
                .build();
    }

    private static OkHttpClient getHttpClientLongResponse() {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new LoggingInterceptor())
                .build();
    }

    public OkHttpClient getClient() {
        return client;
    }

    // ret null if not get success
    public Bitmap HttpGetBitmap(String urlLink) {
        Bitmap ret = null;
        try {
            InputStream stream = getInputStreamResponse(OAuthRequest.createRequestBuilder().url(urlLink).build());
            if (stream != null) {
                try {
                    ret = BitmapFactory.decodeStream(stream);
                } finally {
                    stream.close();
                }
            }
        } catch (Exception ex) {
            Logger.e("Utilities", "HttpGetBitmap failed", ex);
            ret = null;
        }

        return ret;
    }

    public byte[] HttpGetBytes(String urlLink) {
        byte[] ret = null;
        try {
            Request request = OAuthRequest.createRequestBuilder().url(urlLink).build();
            ret = getByteResponse(request);
        } catch (Exception ex) {
            Logger.e("Utilities", "HttpGetBytes failed", ex);
            ret = null;
        }

        return ret;
    }

    /**
     * Both Errno elements are -1, msg fills both Message elements, content becomes the ErrorCode
     * and the current time in milliseconds becomes the Timestamp; content 404 yields
     * <ErrorCode>404</ErrorCode>.
     */
    public String GetFailResponse(int content, String msg) {
        StringBuilder str = new StringBuilder();
        str.append("<COP>\n")
                .append("  <Status>\n")
                .append("    <Errno>-1</Errno>\n")
                .append("    <Message>")
                .append(msg)
                .append("</Message>\n")
                .append("  </Status>\n")
                .append("  <RequestStatus>\n")
                .append("    <Errno>-1</Errno>\n")
                .append("    <Message>")
                .append(msg)
                .append("</Message>\n")
                .append("    <ErrorList>\n")
                .append("      <Error>\n")
                .append("        <ErrorCode>")
                .append(content)
                .append("</ErrorCode>\n")
                .append("      </Error>\n")
                .append("    </ErrorList>\n")
                .append("    <Timestamp>")
                .append(System.currentTimeMillis())
                .append("</Timestamp>\n")
                .append("    <Server>111.111.111.111</Server>\n")
                .append("  </RequestStatus>\n").append("</COP>\n");
        return str.toString();
    }

    public String getStringResponse(Request request) throws IOException {
        return getStringResponse(request, false);
    }

    public String getStringResponse(Request request, boolean isLongResponse) throws IOException {
        Response response = null;
        requestId++;
        // Example: path /login with the counter at 7 gives the tag /login7, which is appended to
        // the fixed log prefix.
        String path = Uri.parse(request.url().toString()).getPath();
        String requestTag = path + requestId;
        Log.d("razerAPI2" + requestTag, "method:" + request.method() + " url:" + request.url().toString());
        for (Pair<? extends String, ? extends String> header : request.headers()) {
            // credentials are not written to the log
            String value = "Authorization".equalsIgnoreCase(header.getFirst()) ? "..." : header.getSecond();
            Log.d("razerAPI2" + requestTag, "header:[" + header.getFirst() + "] value:[" + value + "]");
        }
        // A request without a body, such as a GET, has a null body(); the empty catch keeps that
        // from stopping the call and skips only the body line.
        try {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            String body = buffer.readUtf8();
            // Text from the first <password> to the last </password> on a line is replaced before
            // logging.
            if (body != null && body.contains("<password>")) {
                String pass = body.replaceAll("<password>.*</password>", "<password>...</password>");
                Log.d("razerAPI2" + requestTag, "body:" + pass);
            } else {
                Log.d("razerAPI2" + requestTag, "body:" + body);
            }
        } catch (Exception e) {
        }
        try {
            response = getResponse(request, isLongResponse);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        Log.d("razerAPI2" + requestTag, "success:" + response.isSuccessful());
        Log.d("razerAPI2" + requestTag, "code:" + response.code());

        StringBuilder ret = new StringBuilder();
        // string() reads the whole body and closes it, so the body cannot be read twice.
        String rawResponse = response.body().string();
        Log.d("razerAPI2" + requestTag, "rawResponse:" + rawResponse);
        Log.d("razerAPI2" + requestTag, "\n\n");
        Log.d("razerAPI2" + requestTag, "_____");
        Log.d("razerAPI2" + requestTag, "_____");
        Log.d("razerAPI2" + requestTag, "_____");

        // A JSON-object body is returned unchanged whatever the status; a JSON array or any other
        // text falls through to the status checks.
        try {
            new JSONObject(rawResponse);
            return rawResponse;
        } catch (JSONException json) {
            if (response.isSuccessful()) {
                ret.append(rawResponse);
            } else {
                // Only the message prefix differs: a 401 with an HTML body becomes an XML document
                // with ErrorCode 401 and a message starting Authorization Failed, followed by that
                // body.
                switch (response.code()) {
                    case 400:
                        ret.append(HttpUtility.getInstance().GetFailResponse(response.code(),
                                "Bad Request:, \nexact payload:\n\n"
                                        + rawResponse + "\n\n"));
                        break;
                    case 401:
                        ret.append(HttpUtility.getInstance().GetFailResponse(response.code(),
                                "Authorization Failed:,\n exact payload:\n\n"
                                        + rawResponse + "\n\n"));
                        break;
                    default:
                        ret.append(HttpUtility.getInstance().GetFailResponse(response.code(),
                                "Request Failed:, \nexact payload:\n\n"
                                        + rawResponse + "\n\n"));
                }
            }
        }

        return ret.toString();
    }

    /**
     * On success the caller owns the stream and must close it; on failure the response is closed
     * here and null is returned.
     */
    private InputStream getInputStreamResponse(Request request) throws IOException {
        Response response = getResponse(request);

        if (response.isSuccessful()) {
            return response.body().byteStream();
        } else {
            response.close();
            return null;
        }
    }

    /**
     * bytes() reads the whole body into memory and closes it.
     */
    private byte[] getByteResponse(Request request) throws IOException {
        Response response = getResponse(request);
        if (response.isSuccessful()) {
            return response.body().bytes();
        } else {
            response.close();
            return null;
        }
    }

    private Response getResponse(Request request) throws IOException {
        return getResponse(request, false);
    }

    /**
     * Only SocketTimeoutException is translated, without keeping it as the cause; other
     * IOExceptions propagate as thrown.
     */
    private Response getResponse(Request request, boolean isLongResponse) throws IOException {
        Response response = null;
        try {
            if (isLongResponse) {
                response = clientLongResponse.newCall(request).execute();
            } else {
                response = client.newCall(request).execute();
            }
        } catch (SocketTimeoutException e) {
            throw new IOException("Connection timed out - please check your Internet connection.");
        }
        return response;
    }
}
