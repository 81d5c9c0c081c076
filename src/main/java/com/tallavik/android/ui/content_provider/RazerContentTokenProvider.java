/*
 * Serves tokens to other apps through two queries that share instance state. A /hasApp query
 * carries the caller's client id, scopes, package and hash. It checks that the package belongs to
 * the calling uid, fetches client details through the authentication model and returns an app-info
 * row. A later /tokens query, checked against the package stored by /hasApp, opens the consent
 * activity or the launcher. It then blocks the binder thread on a static latch for up to three
 * minutes. The consent flow answers through accept, deny or error broadcasts, which resultReceiver
 * copies into the latch before releasing it.
 */
package com.tallavik.android.ui.content_provider;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.ui.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content Provider for app to connect to
 */
public class RazerContentTokenProvider extends ContentProvider {

    private static final String TAG = "RazerContentTokenProvi";
    /**
     * Set true when a /tokens query starts, and set back to false by resultReceiver once any of
     * the three results arrives.
     */
    public volatile boolean pendingAuth = false;
    private static final int TOKEN_REQUEST = 1;
    private static final int HAS_APP_ID = 2;


    /**
     * Static, so it is shared across instances; each /tokens query releases any earlier latch and
     * then replaces it with a fresh one.
     */
    static TokenResultLatch latch;

    /**
     * Filled by /hasApp from the caller's parameters and by getClientInfo from the server
     * response, then read by gotoAuthorizePage during a later /tokens query.
     */
    String clientId;
    String appName;
    String appIcon;
    String appTos;
    String appPP;

    String redirectUrl;
    String clientSecret;
    String[] scopesArray;
    String appPackage;
    String appHash;

    /**
     * Set in onCreate so other components can reach accept, deny and error on the live provider.
     */
    private static RazerContentTokenProvider providerInstance;
    /**
     * Only getType uses this matcher; query picks its branch by substring match on the uri
     * instead.
     */
    private static final UriMatcher uriMatcher = getUriMatcher();
    private static UriMatcher getUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI("com.daltanor.RazerContentProvider", "tokens", TOKEN_REQUEST);
        matcher.addURI("com.daltanor.RazerContentProvider", "hasApp", HAS_APP_ID);
        return matcher;
    }

    public static RazerContentTokenProvider getProviderInstance() {
        return providerInstance;
    }

    /**
     * Return token for app
     */
    public void accept(Context context, String accessToken, String refreshToken, long expiryTime, String[] scopesArray) {
        Intent intent = new Intent("com.tallavik.cux.content_provider.FILTER_USER_ACCEPT");
        intent.setPackage(context.getPackageName());
        intent.putExtra("KEY_ACCESS_TOKEN", accessToken);
        intent.putExtra("KEY_REFRESH_TOKEN", refreshToken);
        intent.putExtra("KEY_SCOPES_ARRAY", scopesArray);
        intent.putExtra("KEY_EXPIRES_IN", expiryTime);
        context.sendBroadcast(intent);
    }

    /**
     * Deny app consumption
     */
    public void deny(Context context) {
        // Answers a waiting /tokens query with a denial, which makes that query return a null
        // cursor.
        Intent intent = new Intent("com.tallavik.cux.content_provider.FILTER_USER_DENY");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * The error text becomes the second column of the error row returned by the waiting /tokens
     * query.
     */
    public void error(Context context, String error) {
        Intent intent = new Intent("com.tallavik.cux.content_provider.FILTER_ERROR");
        intent.setPackage(context.getPackageName());
        intent.putExtra("error", error);
        context.sendBroadcast(intent);
    }

    @Override
    public boolean onCreate() {
        Log.e("providerMkit2", "Oncreate");

        // Returning true tells the platform the provider loaded; nothing else is set up until the
        // first query.
        providerInstance = this;
        return true;
    }

    /**
     * Request for access_token
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Log.e("providerMkit2", "query" + uri.toString());
        if (uri.toString().contains("/hasApp")) {
            // The selection carries the caller's parameters as a query string
            Uri uris = Uri.parse("https://provider.example?" + String.format(selection, selectionArgs));
            // The stated package must be the calling app's own, so no app asks for another client's tokens
            if (!isCallingPackage(uris.getQueryParameter("KEY_PACKAGE"))) {
                MatrixCursor cursor = new MatrixCursor(RazerInfo.ERROR_COLUMNS);
                cursor.addRow(new String[]{"RESPONSE_TYPE_ERROR", "KEY_PACKAGE is not the calling app"});
                return cursor;
            }
            try {
                clientId = uris.getQueryParameter("KEY_CLIENT_ID");
                // appIcon is reset so getClientInfo, which returns early only when appName and
                // appIcon are both set, fetches details again for this client.
                appIcon = null;
                scopesArray = null;
                // For example, "[email, profile]" becomes "email,profile" and then
                // {"email","profile"}; a missing KEY_SCOPES_ARRAY throws here, the catch below
                // logs it, and scopesArray stays null.
                String scopes = uris.getQueryParameter("KEY_SCOPES_ARRAY").replace("[", "").replace("]", "").replace(" ", "");
                scopesArray = scopes.split(",");
                redirectUrl = uris.getQueryParameter("KEY_REDIRECT_URL");
                clientSecret = null;
                // The literal text "null", in any case, counts as an absent secret.
                if (uris.getQueryParameter("KEY_CLIENT_SECRET_KEY") != null && !uris.getQueryParameter("KEY_CLIENT_SECRET_KEY").equalsIgnoreCase("null")) {
                    clientSecret = uris.getQueryParameter("KEY_CLIENT_SECRET_KEY");
                }

                appPackage = uris.getQueryParameter("KEY_PACKAGE");
                appHash = uris.getQueryParameter("KEY_HASH");

                System.out.print("");
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                Log.e("exceptionCaught", "exception:" + e.getMessage());
            }
            // Without a client id or scopes the query returns a null cursor and no server call is
            // made.
            if (clientId != null && scopesArray != null) {
                try {
                    getClientInfo();
                } catch (ConfigError configError) {
                    Log.e(TAG, Log.getStackTraceString(configError));
                    configError.printStackTrace();
                    MatrixCursor cursor = new MatrixCursor(RazerInfo.ERROR_COLUMNS);
                    cursor.addRow(new String[]{"RESPONSE_TYPE_ERROR", configError.getMessage()});
                    return cursor;
                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    Log.e("exceptionCaught", "exception:" + e.getMessage());
                    try {
                        getClientInfo();
                    } catch (ConfigError configError) {
                        configError.printStackTrace();
                        Log.e(TAG, Log.getStackTraceString(configError));
                        MatrixCursor cursor = new MatrixCursor(RazerInfo.ERROR_COLUMNS);
                        cursor.addRow(new String[]{"RESPONSE_TYPE_ERROR", configError.getMessage()});
                        return cursor;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        Log.e(TAG, Log.getStackTraceString(ex));
                        MatrixCursor cursor = new MatrixCursor(RazerInfo.ERROR_COLUMNS);
                        cursor.addRow(new String[]{"RESPONSE_TYPE_ERROR", getContext().getString(R.string.cux_no_network_connection)});
                        return cursor;
                    }
                }
            } else {
                return null;
            }

            // Success row: response type, this app's package name and the build number constant.
            final MatrixCursor cursor = new MatrixCursor(RazerInfo.CAN_BE_CONSUMED_COLUMNS);
            cursor.addRow(new String[]{"RESPONSE_TYPE_APP_INFO", getContext().getPackageName(), com.tallavik.android.ui.utils.Constants.JENKINS_BUILD_NUMBER});

            return cursor;

        } else if (uri.toString().contains("/tokens")) {
            // Only the app whose package the last /hasApp checked gets its tokens
            if (!isCallingPackage(appPackage)) {
                MatrixCursor cursor = new MatrixCursor(RazerInfo.ERROR_COLUMNS);
                cursor.addRow(new String[]{"RESPONSE_TYPE_ERROR", "KEY_PACKAGE is not the calling app"});
                return cursor;
            }
            pendingAuth = true;


            // When the user is logged out, only the launcher opens and no receiver is registered,
            // so the wait ends by timeout or by a later /tokens query releasing it.
            if (ModelCache.getInstance(getContext()).getAuthenticationModel().isLoggedIn()){
                gotoAuthorizePage();
            }else {
                launchLaucher();
            }


            // Releases any query still waiting on the old latch before the new one replaces it.
            if (latch != null) latch.countDown();
            latch = new TokenResultLatch(1);
            try {
                Log.e("providerMkit2", "before latch");
                // On timeout the receiver is removed; unregisterReceiver throws
                // IllegalArgumentException when the launcher path never registered it.
                if (!latch.await(3, TimeUnit.MINUTES)) {
                    try {
                        getContext().unregisterReceiver(resultReceiver);
                    } catch (IllegalArgumentException ignored) {
                        // receiver was not registered for this request
                    }
                }
                Log.e("providerMkit2", "after latch");
                // An error takes precedence over tokens; a null access token after a denial or a
                // timeout gives a null cursor.
                if (latch != null && latch.error != null) {
                    final MatrixCursor cursor = new MatrixCursor(RazerInfo.ERROR_COLUMNS);
                    cursor.addRow(new String[]{"RESPONSE_TYPE_ERROR", latch.error});
                    return cursor;
                }
                if (latch == null || latch.accessToken == null) {
                    return null;
                }
            } catch (InterruptedException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                Log.e("exceptionCaught", "exception:" + e.getMessage());
                return null;
            }
        } else {
            return null;
        }
        final MatrixCursor cursor = new MatrixCursor(RazerInfo.TOKEN_COLUMNS);
        // Arrays.toString yields the same bracketed form, e.g. "[email, profile]", that /hasApp
        // parses for scopes.
        cursor.addRow(new String[]{"RESPONSE_TYPE_TOKEN", latch.accessToken, latch.refreshToken, String.valueOf(latch.expiryTime), Arrays.toString(latch.acceptedScopes)});
        Log.e("providerMkit2", "success");
        return cursor;
    }

    /**
     * True only when packageName is among the packages sharing the calling uid; a null packageName
     * never matches.
     */
    private boolean isCallingPackage(String packageName) {
        String[] callerPackages = getContext().getPackageManager().getPackagesForUid(Binder.getCallingUid());
        return callerPackages != null && Arrays.asList(callerPackages).contains(packageName);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        Log.e("providerMkit2", "getType" + uri.toString());
        // Both paths share one directory MIME type; any other uri gives null.
        switch (uriMatcher.match(uri)) {
            case TOKEN_REQUEST:
            case HAS_APP_ID:
                return "vnd.android.cursor.dir/vnd.com.razer.RazerContentProvider";
            default:
                return null;
        }
    }

    /**
     * Written by resultReceiver on accept and copied into the latch, which is what query reads.
     */
    static String accessToken;
    static String refreshToken;
    static long expirytime;

    /**
     * Receive broadcasts from Authorization Activity with
     * results of token request
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.tallavik.cux.content_provider.FILTER_USER_DENY")) {
                latch.refreshToken = null;
                latch.accessToken = null;
                latch.acceptedScopes = null;
                latch.countDown();
                pendingAuth = false;
            } else if (intent.getAction().equals("com.tallavik.cux.content_provider.FILTER_USER_ACCEPT")) {
                accessToken = intent.getStringExtra("KEY_ACCESS_TOKEN");
                refreshToken = intent.getStringExtra("KEY_REFRESH_TOKEN");
                // An intent without KEY_EXPIRES_IN gives an expiry of 0.
                latch.expiryTime = intent.getLongExtra("KEY_EXPIRES_IN", 0);
                latch.accessToken = accessToken;
                latch.refreshToken = refreshToken;
                latch.acceptedScopes = intent.getStringArrayExtra("KEY_SCOPES_ARRAY");
                latch.countDown();
                pendingAuth = false;
            } else if (intent.getAction().equals("com.tallavik.cux.content_provider.FILTER_ERROR")) {
                latch.error = intent.getStringExtra("error");
                latch.countDown();
                pendingAuth = false;
            }
            getContext().unregisterReceiver(this);
        }
    };


    /**
     * Start Authorization Activity for user consent
     */
    public void gotoAuthorizePage() {
        IntentFilter filter = new IntentFilter("com.tallavik.cux.content_provider.FILTER_USER_ACCEPT");
        registerResultReceiver(filter);
        filter = new IntentFilter("com.tallavik.cux.content_provider.FILTER_USER_DENY");
        registerResultReceiver(filter);
        filter = new IntentFilter("com.tallavik.cux.content_provider.FILTER_ERROR");
        registerResultReceiver(filter);
        Intent intent = new Intent(getContext(), RazerAuthorizeActivity.class);
        intent.putExtra("KEY_CLIENT_ID", clientId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("KEY_SCOPES_ARRAY", scopesArray);
        intent.putExtra("KEY_REDIRECT_URL", redirectUrl);
        intent.putExtra("KEY_CLIENT_SECRET_KEY", clientSecret);
        intent.putExtra("KEY_APP_ICON_URL", appIcon);
        intent.putExtra("com.tallavik.cux.content_provider.FILTER_TOS", appTos);
        intent.putExtra("com.tallavik.cux.content_provider.FILTER_PP", appPP);
        intent.putExtra("KEY_APP_NAME", appName);
        getContext().startActivity(intent);
    }

    private void registerResultReceiver(IntentFilter filter) {
        // From Android 13 a registration must state whether the receiver is exported; here it is
        // not, so only broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(resultReceiver, filter);
        }
    }

    /**
     * Opens this app's own launch activity so the user can sign in.
     */
    private void launchLaucher() {
        PackageManager manager = getContext().getPackageManager();
        Intent launcherIntent = manager.getLaunchIntentForPackage(getContext().getPackageName());
        getContext().startActivity(launcherIntent);
    }

    /**
     * Throws ConfigError for an error_description reply or unparsable JSON, and passes IOException
     * up for query's retry; keys missing from the reply leave earlier values in place.
     */
    private void getClientInfo() throws ConfigError, IOException {
        if (appName != null && appIcon != null) {
            return;
        } else {
            try {
                String response = ModelCache.getInstance(getContext()).getAuthenticationModel()
                        .getThirdPartyClientInfo(clientId, scopesArray, clientSecret, appPackage, appHash);
                JSONObject json = new JSONObject(response);

                if (json.has("error_description")) {
                    throw new ConfigError(json.getString("error_description"));
                }
                if (json.has("client_name")) {
                    appName = json.getString("client_name");
                }
                if(json.has("client_logo")) {
                    appIcon = json.getString("client_logo");
                }

                if (json.has("terms_of_service_url")) appTos = json.getString("terms_of_service_url");
                if (json.has("privacy_policy_url")) appPP = json.getString("privacy_policy_url");


            } catch (JSONException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                Log.e("exceptionCaught", "exception:" + e.getMessage());
                throw new ConfigError(e.getMessage());
            }
        }
    }

}
