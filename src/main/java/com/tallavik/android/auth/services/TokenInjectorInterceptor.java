/*
 * Adds fixed JSON headers, the package name, an origin chosen by the test-server flag, the app's
 * signing certificate hash and, for logged-in users, a bearer token to every OkHttp request. The
 * static context must be set before the first request, because each header step reads it.
 */
package com.tallavik.android.auth.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.utils.ConfigurationHelper;

import java.io.IOException;
import java.security.MessageDigest;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInjectorInterceptor implements Interceptor {
    private static String hash;
    /**
     * Must be assigned before any request passes through intercept.
     */
    public static Context context;


    @Override
    public Response intercept(final Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder newRequest = request.newBuilder();
        newRequest.addHeader("accept", "application/json, text/plain, */*");
        newRequest.addHeader("accept-charset", "UTF-8");

        newRequest.addHeader("content-type", "application/json");
        newRequest.addHeader("packageName", context.getPackageName());

        if (ConfigurationHelper.getInstance(context).getBoolean("KEY_BOOLEAN_USE_TEST_SERVER")) {
            newRequest.addHeader("origin", "https://id-staging.example");
        } else {
            newRequest.addHeader("origin", "https://id.example");
        }

        // Signing certificate hash of this app, computed once
        if (hash == null){
            hash  = getHash(context);
        }
        newRequest.addHeader("sha", hash);

        // matches needs the whole URL to fit, so ".../user/abc/exists" gets no token but
        // ".../user/abc/exists?x=1" does when logged in.
        if (!request.url().toString().matches(".*/user/.*/exists") && CertAuthenticationModel.getInstance().isLoggedIn()) {
            try {
                newRequest.addHeader("Authorization", "Bearer " + CertAuthenticationModel.getInstance().getLoggedInJWTToken());
            } catch (Exception e) {
                // intercept may only throw IOException, so a failure reading the token is wrapped
                // in an unchecked exception.
                throw new RuntimeException(e);
            }
        }
        return chain.proceed(newRequest.build());
    }

    /**
     * Digests the first signing certificate with SHA and Base64-encodes it with default flags,
     * which add line breaks that are then removed; returns null when there are no signatures or
     * any step throws.
     */
    public static String getHash(Context context){
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signature = info.signatures;
            if (signature.length > 0) {
                Signature signature1 = signature[0];
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature1.toByteArray());
                return new String(Base64.encode(md.digest(),0)).replace("\n","");
            }
        }catch (Exception e){

        }
        return null;
    }
}
