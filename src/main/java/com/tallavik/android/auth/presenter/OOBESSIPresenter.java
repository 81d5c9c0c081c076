/*
 * Drives third-party sign-in for the setup screens and reports each outcome to an OOBEiSSIView.
 * Twitch runs inside a WebView: an OAuth implicit-grant page is loaded, and the access token is
 * read from the callback URL. Google and Facebook start in subclasses. Every provider token then
 * passes through handleSSI into loginWithThirdParyProvider, a background task whose result (a
 * Boolean or an exception) consumeSSIResult maps to view callbacks. A terms-of-service
 * interruption stores a session token, and onTOSAccepted later replays the login through
 * loginWithThirdParyProviderResume with it.
 */
package com.tallavik.android.auth.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tallavik.android.auth.activity.base.StatefulBaseActivity;
import com.tallavik.android.auth.certificate.exceptions.CustomRuntimeException;
import com.tallavik.android.auth.model.ConflictWithAccountManagerStorageException;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.SynapseAuthenticationConfig;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.auth.view.OOBEiSSIView;
import com.tallavik.android.core.CopException;
import com.tallavik.android.core.InvalidAccessTokenException;
import com.tallavik.android.core.InvalidTokenException;
import com.tallavik.android.core.NotLoggedInException;
import com.tallavik.android.core.Requires2FaException;
import com.tallavik.android.core.RequiresTOSException;
import com.tallavik.android.core.SSIConflictException;
import com.tallavik.android.core.cop.SSILoginResponse;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Locale;

/**
 * Subclasses supply the platform-specific parts: onCreate, Facebook and Google launch,
 * onActivityResult, clearing saved defaults and extracting the Google token.
 */
abstract public class OOBESSIPresenter extends OOBECommonPresenter {

    private static final String TAG = "OOBESSIPresenter";
    int googleRetries;
    private boolean firstRun = true;
    /**
     * Kept as an instance field that subclasses can read when matching activity results; nothing
     * in this class reads it.
     */
    private int RC_SIGN_IN = 33;
    /**
     * Each flag is true only when the matching client id in ConfigurationHelper is a non-empty
     * string. The start methods check these flags before doing any work.
     */
    private boolean mHasGoogle;
    private boolean mHasTwitch;
    private boolean mHasFacebook;
    private boolean mHasQQ;
    private String mLastSSIAccessToken;
    private String mLastSSIProvider;

    /**
     * Filled from a RequiresTOSException and read by onTOSAccepted. It holds the session the
     * server expects when the login is resumed after the user accepts the terms.
     */
    private String mTosSessionToken;
    private String mTosScope;
    /**
     * Read by startTwitchLogin as the OAuth client_id. It is never assigned in this class, so a
     * subclass must set it before that method runs.
     */
    protected String twitchId;

    /**
     * The view must also be a StatefulBaseActivity, otherwise construction fails with
     * CustomRuntimeException. Provider availability is read once here and is not refreshed later.
     */
    public OOBESSIPresenter(Context context, OOBEiSSIView OOBEiSSIView) {
        super(context, OOBEiSSIView);
        if (OOBEiSSIView instanceof StatefulBaseActivity) {

        } else
            throw new CustomRuntimeException("View should be StatefulBaseActivity");
        mHasGoogle = !TextUtils.isEmpty(ConfigurationHelper.getInstance(mContext).getString("KEY_STRING_GOOGLE_ID"));
        mHasTwitch = !TextUtils.isEmpty(ConfigurationHelper.getInstance(mContext).getString("KEY_STRING_TWITCH_ID"));
    }

    private OOBEiSSIView getSSILoginView() {
        return (OOBEiSSIView) mView;
    }

    @Override
    public abstract void onCreate();

    public void onStart() {
        super.onStart();
    }

    public abstract boolean startFacebookLogin();

    abstract void loginGoogle();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    public void onTOSAccepted() {
        // The read and consent tokens are inherited fields, while the session token comes from the
        // last RequiresTOSException, so this is only meaningful after consumeSSIResult has handled
        // one.
        loginWithThirdParyProviderResume(mTosSessionToken, mReadToken, mConsentToken);
    }

    private void handleTwitch(String accToken) {
        handleSSI("twitch", accToken);
    }

    private void handleFacebook(String accToken) {
        handleSSI("facebook", accToken);
    }

    /**
     * Records the sign-in start time in the inherited lastSigninExecute, and remembers the
     * provider and token, before the background login begins.
     */
    private void handleSSI(String provider, String accToken) {
        lastSigninExecute = System.currentTimeMillis();
        mLastSSIAccessToken = accToken;
        mLastSSIProvider = provider;
        loginWithThirdParyProvider(accToken, provider);
    }

    /**
     * Any failure from CookieManager is logged and swallowed, so a caller can clear cookies
     * without handling errors.
     */
    private void clearCookies() {
        try {
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();
        } catch (Exception e1) {
            Log.e(TAG, Log.getStackTraceString(e1));
            Log.e("exception", "ExceptionCaught:" + e1.getMessage());
        }
    }

    abstract void clearDefaults();

    /**
     * Returns null when the result was handled here and a view was told. It returns the result
     * unchanged only when no branch matched, so callers can deal with leftover types. A message
     * containing "unverified account" selects the unverified-provider callback instead of the
     * general failure; both paths first clear saved defaults.
     */
    protected Object consumeSSIResult(Object result) {
        if (result instanceof CopException ||
                result instanceof InvalidTokenException ||
                result instanceof InvalidAccessTokenException ||
                result instanceof GeneralSecurityException ||
                result instanceof NotLoggedInException ||
                result instanceof InterruptedException) {
            Exception e = (Exception) result;
            if (e.getMessage() != null && e.getMessage().contains("unverified account")) {

                clearDefaults();

                getSSILoginView().onSSIFailedUnverifiedProvider();
            } else {

                clearDefaults();

                getSSILoginView().onSSIFailedGeneral(e.getMessage());
            }
        } else if (result instanceof RequiresTOSException) {
            RequiresTOSException tosException = (RequiresTOSException) result;
            mTosSessionToken = tosException.tosOauth2session_token;
            mTosScope = tosException.tosScope;

            // The view decides whether the terms flow starts directly from this activity context
            // or whether the view shows the terms itself using the session token.
            if (getTOSCommonView().handleTosAutomatically()) {
                startTOSFlow((Activity) mContext);
            } else {
                getTOSCommonView().onShowTos(mTosSessionToken);
            }
            return null;
        } else if (result instanceof Requires2FaException) {
            getTOSCommonView().onTFARequired((Requires2FaException) result);
        } else if (result instanceof IOException) {
            getTOSCommonView().onNoNetwork();
        } else if (result instanceof SSIConflictException) {
            SSIConflictException e = (SSIConflictException) result;
            getSSILoginView().onSSIConflict(e.link_key, e.email, e.razer_id, e.avatar);
        } else if (result instanceof ConflictWithAccountManagerStorageException) {
            getSSILoginView().onSSIFailedGeneral(String.format("Unable to access Razer account - incompatible with %1$s",
                    getAuthenticatorPackageLabel()));
        } else if (result instanceof Boolean) {

            getSSILoginView().onSSISuccess();
            return null;
        } else
            return result;
        return null;
    }

    /**
     * Runs the resumed login off the main thread and keeps the task in the inherited lastTask.
     * Exceptions are returned as the result instead of thrown, so onPostExecute can route them
     * through consumeSSIResult on the main thread.
     */
    public void loginWithThirdParyProviderResume(final String session_token, final String read_token, final String consent_token) {
        lastTask = new AsyncTask<String, Void, Object>() {

            @Override
            protected Object doInBackground(String... params) {
                try {

                    SSILoginResponse r = ModelCache.getInstance(mContext).getAuthenticationModel()
                            .loginWithThirdPartyResume(session_token, read_token, consent_token);

                    // Cached model data is cleared after a successful server call and before the
                    // new credential is saved.
                    ModelCache.getInstance(mContext).getAuthenticationModel().clearCachedData();
                    return getAndSaveUserCredential(r.authData, null);

                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    return e;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                getSSILoginView().onSSIStart();
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                // Nothing reaches the view once the task is cancelled or the activity can no
                // longer accept UI changes.
                if (isCancelled())
                    return;
                if (!canActivityAcceptUIChanges())
                    return;

                consumeSSIResult(o);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Throws when no Google client id was configured; otherwise it notifies the view and delegates
     * to the subclass, always returning true.
     */
    public boolean startGoogleLogin() {
        if (!mHasGoogle)
            throw new CustomRuntimeException("You have not passed Google id to to Mobile kit. call IntentFactory.setAppInfo(...)");

        getSSILoginView().onGoogleStart();

        loginGoogle();
        return true;
    }

    /**
     * Configures the supplied WebView for the Twitch authorize page and installs a client that
     * watches for the callback URL. A token found there starts handleTwitch, and an error
     * parameter hides the view and reports failure.
     */
    public boolean startTwitchLogin(final WebView webView) {
        if (!mHasTwitch)
            throw new CustomRuntimeException("You have not passed Twitch id to to Mobile kit. call IntentFactory.setAppInfo(...)");

        getSSILoginView().onTwitchStart();

        webView.getSettings().setJavaScriptEnabled(true);
        String act = Build.MANUFACTURER;
        String url = null;
        // Blanking the view first means an earlier page is not shown while the new settings and
        // client are applied.
        webView.loadUrl("about:blank");
        // On devices whose manufacturer string contains a fixed vendor name, the page is zoomed
        // out to fit the screen with a wide viewport.
        if (act != null && act.toLowerCase().contains("razer")) {
            webView.setInitialScale(1);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
        }
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.clearHistory();

        // The provider query parameter is added to the configured callback. matchesCallback
        // ignores the query, so matching relies on scheme, host and path alone.
        final String redirect_uri = ConfigurationHelper.getInstance(mContext).getString("KEY_STRING_SSI_CALLBACK") + "?provider=twitch";
        final Uri callbackUri = Uri.parse(redirect_uri);

        String Language3Letter = Locale.getDefault().getISO3Language();
        String Language2Letter = Locale.getDefault().getLanguage();
        // Chinese needs a region to pick a script. For example, language "zh" with country "CN"
        // becomes "zh-cn", while "en" stays "en".
        if (Language2Letter != null && Language2Letter.toLowerCase().equals("zh"))
            Language2Letter = Language2Letter + "-" + Locale.getDefault().getCountry().toLowerCase();
        url = "https://api.twitch.tv/kraken/oauth2/authorize?response_type=token&client_id=" +
                twitchId +
                "&redirect_uri=" + redirect_uri + "&scope=user_read&lang=" + Language2Letter;

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                Uri uri = Uri.parse(url);

                // A callback without an error returns true, which blocks the load, only when it
                // lacks access_token. A callback carrying the token returns false, so the load
                // proceeds and onPageStarted extracts the token.
                if (matchesCallback(uri, callbackUri)) {
                    if (uri.getQueryParameter("error") != null) {
                        webView.loadUrl("about:blank");
                        webView.setVisibility(View.GONE);

                        getSSILoginView().onSSIFailedToGetTwitchAccount();
                        return false;
                    } else {
                        boolean contains = !url.contains("access_token");

                        return contains;
                    }
                } else if (url.contains("password_resets")
                        || url.contains("page=terms_of_service")
                        || url.contains("terms-of-service")
                        || url.contains("page=privacy_policy")
                        || url.contains("privacy-policy")) {
                    try {

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);

                        browserIntent.setData(Uri.parse(url));
                        mContext.startActivity(browserIntent);
                    } catch (Exception e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                    webView.setVisibility(View.GONE);
                    return true;
                } else
                    return false;


            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // the token arrives in the fragment; make it readable as a query parameter
                url = url.replace("#", "&");

                Uri data = Uri.parse(url);
                if (matchesCallback(data, callbackUri) && url.contains("access_token")) {
                    webView.setVisibility(View.GONE);
                    String accessToken = data.getQueryParameter("access_token");

                    handleTwitch(accessToken);
                    webView.loadUrl("about:blank");
                } else if (data.getQueryParameter("error") != null) {
                    webView.loadUrl("about:blank");
                    webView.setVisibility(View.GONE);

                    getSSILoginView().onSSIFailedToGetTwitchAccount();
                }
            }
        });
        webView.loadUrl(url);
        return true;
    }

    /**
     * Performs the server login for any provider token on the thread pool and stores the task in
     * lastTask. The outcome goes to consumeSSIResult on the main thread.
     */
    public void loginWithThirdParyProvider(final String access_token, final String provider) {

        // ANDROID_ID and the client id are read on the calling thread and captured for the
        // background task.
        final String dviceId = android.provider.Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String clientId = SynapseAuthenticationConfig.APP_CLIENT_ID;
        lastTask = new AsyncTask<String, Void, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getSSILoginView().onSSIStart();
            }

            @Override
            protected Object doInBackground(String... params) {
                String deviceId = dviceId;
                String clientId1 = clientId;
                try {
                    SSILoginResponse r = ModelCache.getInstance(mContext).getAuthenticationModel()
                            .loginWithThirdParty(access_token, provider, clientId1, deviceId, null);

                    ModelCache.getInstance(mContext).getAuthenticationModel().clearCachedData();
                    return getAndSaveUserCredential(r.authData, null);
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));

                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object o) {

                super.onPostExecute(o);

                if (isCancelled())
                    return;
                if (!canActivityAcceptUIChanges())
                    return;
                consumeSSIResult(o);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void handleGoogle(String accToken) {
        handleSSI("google", accToken);
    }

    /**
     * Scheme and host compare case-insensitively and the path exactly; query and fragment are
     * ignored. A URI without a scheme or host never matches.
     */
    private static boolean matchesCallback(Uri uri, Uri callback) {
        return uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(callback.getScheme())
                && uri.getHost() != null && uri.getHost().equalsIgnoreCase(callback.getHost())
                && TextUtils.equals(uri.getPath(), callback.getPath());
    }

    abstract void extractGoogleToken();

}
