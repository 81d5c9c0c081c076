/*
 * Runs third-party sign-in and turns its outcome into calls on the login view. A provider access
 * token comes from a subclass, from the Twitch WebView flow in startTwitchLogin, or from Facebook
 * through handleFacebook. loginWithThirdParyProvider then exchanges the token on a background
 * AsyncTask for a signed-certificate account. consumeSSIResult maps that result, which is an
 * Account or the caught exception, to one view callback. If the server requires terms acceptance,
 * the session token is kept in mTosSessionToken until onTOSAccepted resumes the login through
 * loginWithThirdParyProviderResume. onCreate must run before startTwitchLogin, because it sets the
 * provider flags that method checks.
 */
package com.tallavik.android.auth.certificate;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.tallavik.android.auth.presenter.OOBECommonPresenter;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.auth.view.OOBEiSSIView;
import com.tallavik.android.core.CopException;
import com.tallavik.android.core.InvalidAccessTokenException;
import com.tallavik.android.core.InvalidTokenException;
import com.tallavik.android.core.NotLoggedInException;
import com.tallavik.android.core.Requires2FaException;
import com.tallavik.android.core.RequiresTOSException;
import com.tallavik.android.core.SSIConflictException;
import com.tallavik.android.core.TFAFailed;
import com.tallavik.android.core.UnableToExtactEmail;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.UsageException;
import com.tallavik.android.core.WSException;
import com.tallavik.android.core.cop.SSILoginResponse;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;

/**
 * Abstract base for SSI login presenters, and it requires a view that is both an OOBEiSSIView and
 * a StatefulBaseActivity.
 */
public abstract class CertSSIPresenter extends OOBECommonPresenter {

    /**
     * Each provider flag is true only when the configuration holds a non-empty id for that
     * provider, and each is set in onCreate.
     */
    protected boolean mHasQQ;
    protected boolean mHasTwitch;
    protected boolean mHasFacebook;
    protected boolean mHasGoogle;
    protected boolean mHasWechat;
    protected boolean firstRun = true;

    /**
     * Holds the session token from the last RequiresTOSException, so that onTOSAccepted can resume
     * the login and getLastSSiSessionToken can return it.
     */
    private String mTosSessionToken;

    /**
     * Records the token and provider of the most recent handleSSI call.
     */
    private String mLastSSIAccessToken;
    private String mLastSSIProvider;

    private static final String TAG = "CertSSIPresenter";

    /**
     * The constructor throws at once if the view is not a StatefulBaseActivity, so no presenter
     * exists for any other kind of view.
     */
    public CertSSIPresenter(Context context, OOBEiSSIView view) {
        super(context, view);
        if (!(view instanceof StatefulBaseActivity)) {
            throw new CustomRuntimeException("View should be StatefulBaseActivity");
        }
    }

    protected OOBEiSSIView getSSILoginView() {
        return (OOBEiSSIView) mView;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // An empty or missing configuration string leaves its provider flag false.
        mHasQQ = !TextUtils.isEmpty(ConfigurationHelper.getInstance(mContext).getString("KEY_STRING_QQ_ID"));
        mHasTwitch = !TextUtils.isEmpty(ConfigurationHelper.getInstance(mContext).getString("KEY_STRING_TWITCH_ID"));
        mHasFacebook = !TextUtils.isEmpty(ConfigurationHelper.getInstance(mContext).getString("KEY_STRING_FACEBOOK_ID"));
        mHasGoogle = !TextUtils.isEmpty(ConfigurationHelper.getInstance(mContext).getString("KEY_STRING_GOOGLE_ID"));
        mHasWechat = !TextUtils.isEmpty(ConfigurationHelper.getInstance(mContext).getString("KEY_STRING_WECHAT_ID"));
    }


    @Override
    public void onTOSAccepted() {
        // Resumes the login with the TOS session token stored by consumeSSIResult, plus the read
        // and consent tokens kept by the superclass.
        loginWithThirdParyProviderResume(mTosSessionToken, mReadToken, mConsentToken);
    }

    protected void handleTwitch(String accessToken) {
        handleSSI("twitch", accessToken);
    }


    protected void handleFacebook(String accessToken) {
        // The view gets the Facebook token first, and the presenter logs in itself only when
        // onSSITokenAquired returns false.
        if (!getSSILoginView().onSSITokenAquired("facebook", accessToken))
            handleSSI("facebook", accessToken);
    }

    protected void handleSSI(String provider, String accessToken) {
        // Records when the sign-in started and which token and provider were used, then starts the
        // background login with no extra parameters.
        lastSigninExecute = System.currentTimeMillis();
        mLastSSIAccessToken = accessToken;
        mLastSSIProvider = provider;
        loginWithThirdParyProvider(accessToken, provider, null);
    }

    protected void clearDefaults() {
        try {
            // Drops the session cookies and then all cookies, so the next provider login starts
            // with none. Any exception from CookieManager is only logged.
            CookieManager.getInstance().removeSessionCookie();

            CookieManager.getInstance().removeAllCookie();
        } catch (Exception ex) {
            Log.e(TAG, Log.getStackTraceString(ex));
        }
    }

    /**
     * Handles each known outcome through the view and returns null for it. Anything not matched by
     * the checks is returned unchanged so the caller can deal with it.
     */
    protected Object consumeSSIResult(Object o) {
        if (o instanceof CopException || o instanceof InvalidTokenException || o instanceof InvalidAccessTokenException
                || o instanceof GeneralSecurityException || o instanceof NotLoggedInException || o instanceof InterruptedException) {
            Exception mEx = (Exception) o;
            // A message that contains "unverified account" gets its own view callback. Cookies are
            // cleared in both branches, so a retry starts fresh.
            if (mEx.getMessage() != null && mEx.getMessage().contains("unverified account")) {
                clearDefaults();
                getSSILoginView().onSSIFailedUnverifiedProvider();

            } else {
                clearDefaults();
                getSSILoginView().onSSIFailedGeneral(mEx.getMessage());
            }
            return null;


        } else if (o instanceof UnableToExtactEmail) {
            getSSILoginView().onSSIFailedEmailNotPresent();
            return null;
        } else if (o instanceof RequiresTOSException) {
            // Stores the session token first, because both the automatic TOS flow and a later
            // onTOSAccepted depend on it.
            mTosSessionToken = ((RequiresTOSException) o).tosOauth2session_token;
            if (getTOSCommonView().handleTosAutomatically()) {
                startTOSFlow((Activity) mContext);
            } else
                getTOSCommonView().onShowTos(mTosSessionToken);
            return null;
        } else if (o instanceof TFAFailed) {
            getTOSCommonView().onTFALImitReached();
            return null;
        } else if (o instanceof Requires2FaException) {
            getTOSCommonView().onTFARequired((Requires2FaException) o);
            return null;
        } else if (o instanceof IOException) {
            getTOSCommonView().onNoNetwork();
            return null;
        } else if (o instanceof SSIConflictException) {
            String linkKey = ((SSIConflictException) o).link_key;
            String email = ((SSIConflictException) o).email;
            String razerid = ((SSIConflictException) o).razer_id;
            String avatar = ((SSIConflictException) o).avatar;
            getSSILoginView().onSSIConflict(linkKey, email, razerid, avatar);
            return null;
        } else if (o instanceof ConflictWithAccountManagerStorageException) {
            // The message is filled with the authenticator's package label from
            // getAuthenticatorPackageLabel.
            getSSILoginView().onSSIFailedGeneral(String.format("Unable to access Razer account - incompatible with %1$s", getAuthenticatorPackageLabel()));
            return null;
        } else if (o instanceof Account) {
            getSSILoginView().onSSISuccess();
            return null;
        } else if (o instanceof Boolean) {
            getSSILoginView().onSSISuccess();
            return null;
        }
        return o;
    }

    private Account executeLogin(SSILoginResponse o) throws InvalidTokenException, CopException, IOException,
            InvalidAccessTokenException, UsageException, WSException, RequiresTOSException,
            JSONException, Requires2FaException, GeneralSecurityException, UnauthorizedException, TFAFailed {
        // Clears the authentication model's cached data before the response's access token becomes
        // the signed-certificate account.
        ModelCache.getInstance(mContext).getAuthenticationModel().clearCachedData();

        return createSignedCertAccessToken(o.access_token, null, null);

    }

    protected void loginWithThirdParyProviderResume(final String sessionToken, final String readToken, final String consentToken) {
        // The task mirrors loginWithThirdParyProvider but calls the resume endpoint. It stores the
        // task in lastTask and returns the Account or the caught exception as its result.
        lastTask = new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... params) {
                Object o;
                try {
                    SSILoginResponse loginResponse = ModelCache.getInstance(mContext).getAuthenticationModel().loginWithThirdPartyResume(
                            sessionToken, readToken, consentToken);

                    o = executeLogin(loginResponse);
                    // check if user is signing up or signing in.
                    try {
                        long registerDate = CertAuthenticationModel.getInstance().getUserDataFromAccount(((Account) o)).getRegisteredDated();
                        long now = System.currentTimeMillis();

                        AUTHENTICATION_METHOD authMethod = AUTHENTICATION_METHOD.SIGNIN;

                        // An account registered less than 60 * 3 * 1000 = 180000 ms ago counts as
                        // a sign-up. For example, an account registered 120000 ms before now gives
                        // SIGNUP, and one registered 200000 ms before gives SIGNIN.
                        if (now - registerDate < 60 * 3 * 1000) // 3mins
                        {
                            authMethod = AUTHENTICATION_METHOD.SIGNUP;
                        }
                        SharedPreferences pref = ConfigurationHelper.getInstance(mContext).getPreferences();
                        pref.edit().putString("AUTHENTICATION_METHOD", authMethod.toString()).commit();
                    } catch (NotLoggedInException e) {
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    o = ex;
                }

                return o;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getSSILoginView().onSSIStart();
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Results that arrive after the activity is finishing, or after the task was
                // cancelled, are dropped without touching the view.
                if (mContext instanceof Activity) {
                    if (((Activity) mContext).isFinishing()) {
                        return;
                    }
                }

                if (isCancelled())
                    return;

                consumeSSIResult(o);
            }
        };
        // Runs on the thread pool executor, so this task is not queued behind other AsyncTasks on
        // the serial executor.
        lastTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    // drops query and fragment so tokens carried in the URL are not logged
    private static String stripQuery(String url) {
        if (url == null)
            return null;
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0)
            end = query;
        int fragment = url.indexOf('#');
        if (fragment >= 0 && fragment < end)
            end = fragment;
        return url.substring(0, end);
    }


    @SuppressLint("SetJavaScriptEnabled")
    public boolean startTwitchLogin(final WebView webView) {
        // Throws unless onCreate found a Twitch id in the configuration.
        if (!mHasTwitch) {
            throw new CustomRuntimeException("You have not passed Twitch id to to Mobile kit. call IntentFactory.setAppInfo(...)");
        }
        getSSILoginView().onTwitchStart();
        webView.getSettings().setJavaScriptEnabled(true);
        String manufacturer = Build.MANUFACTURER;
        // Loading a blank page and clearing history makes sure no earlier page stays in the
        // WebView's back stack.
        webView.loadUrl("about:blank");
        // A wide viewport and overview mode are applied only on devices whose manufacturer string
        // contains the literal in the check.
        if (manufacturer != null && manufacturer.toLowerCase().contains("razer")) {
            webView.setInitialScale(1);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
        }
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearHistory();
        // The callback URL is the configured SSI callback plus "?provider=twitch". It goes into
        // redirect_uri as it is, with no URL encoding.
        String strCallbackUrl = ConfigurationHelper.getInstance(mContext).getString("KEY_STRING_SSI_CALLBACK") + "?provider=twitch";

        String language = Locale.getDefault().getLanguage();
        // for Chinese, append the country ("zh-cn", "zh-tw")
        if (language != null && language.toLowerCase().equals("zh"))
            language += "-" + Locale.getDefault().getCountry().toLowerCase();

        String url = "https://api.twitch.tv/kraken/oauth2/authorize?" +
                "response_type=token&client_id=" + ConfigurationHelper.getInstance(mContext).getString("KEY_STRING_TWITCH_ID")
                + "&redirect_uri=" + strCallbackUrl + "&scope=user_read&lang=" + language;

        Log.d("ssi", " twitch url:" + url);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String u) {
                try {

                    // Decides whether the WebView itself loads a URL. Returning true stops the
                    // load, and returning false lets it go ahead.
                    super.shouldOverrideUrlLoading(view, u);
                    boolean Override = false;
                    Uri uri = null;
                    uri = Uri.parse(u);
                    String host = uri.getHost();
                    Log.d("ssi", "shouldOverrideUrlLoading:" + stripQuery(u));
                    // On the callback URL, an error parameter hides the WebView and reports
                    // failure to get the Twitch account.
                    if (host.contains("razer") && u.contains("thirdparty_callback")) {
                        if (uri.getQueryParameter("error") != null) {
                            webView.loadUrl("about:blank");
                            webView.setVisibility(View.GONE);
                            getSSILoginView().onSSIFailedToGetTwitchAccount();
                            return false;
                        }

                        // A callback without access_token is blocked. One with access_token is
                        // allowed to load, so onPageStarted can pick up the token.
                        Override = !u.contains("access_token");
                    } else if (u.contains("password_resets") || u.contains("page=terms_of_service") || u.contains("terms-of-service")
                            || u.contains("page=privacy_policy") || u.contains("privacy-policy")
                            ) {
                        // Password-reset, terms and privacy pages open through an ACTION_VIEW
                        // intent outside the WebView. The WebView is hidden and its own load is
                        // cancelled.
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(u));
                            mContext.startActivity(i);
                        } catch (Exception ex) {
                            Log.e(TAG, Log.getStackTraceString(ex));
                        }
                        webView.setVisibility(View.GONE);
                        Override = true;
                    }

                    return Override;
                } catch (Exception ex) {
                    // Any exception here, such as a null host from Uri.getHost, lets the URL load
                    // normally.
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String paramString, Bitmap paramBitmap) {
                super.onPageStarted(view, paramString, paramBitmap);
                Uri uri = null;

                Log.d("ssi", "twitch pageStart:" + stripQuery(paramString));

                try {
                    if (!paramString.toLowerCase().contains("about:blank")) {
                        // The token comes back in the URL fragment, so '#' is turned into '&' to
                        // make it a query parameter. For example,
                        // "cb?provider=twitch#access_token=abc" becomes
                        // "cb?provider=twitch&access_token=abc", and
                        // getQueryParameter("access_token") then returns "abc".
                        paramString = paramString.replace("#", "&");
                        uri = Uri.parse(paramString);
                        // The WebView is hidden and reset to a blank page once the token has been
                        // handed to handleTwitch.
                        if (paramString.contains("thirdparty_callback") && paramString.contains("access_token")) {
                            webView.setVisibility(View.GONE);
                            String accessToken = uri.getQueryParameter("access_token");
                            handleTwitch(accessToken);
                            webView.loadUrl("about:blank");
                        } else if (uri.getQueryParameter("error") != null) {
                            webView.loadUrl("about:blank");
                            webView.setVisibility(View.GONE);
                            getSSILoginView().onSSIFailedToGetTwitchAccount();
                        }
                    }
                } catch (Exception ex) {
                }
            }
        });
        webView.loadUrl(url);

        return true;
    }


    public void loginWithThirdParyProvider(final String accessToken, final String provider,
                                           final HashMap<String, String> additionalParameters) {
        // ANDROID_ID and the client id are read on the calling thread before the task starts, and
        // the task then captures them.
        final String thisMachineId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String clientId = SynapseAuthenticationConfig.APP_CLIENT_ID;
        lastTask = new AsyncTask<String, Void, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getSSILoginView().onSSIStart();
            }

            @Override
            protected Object doInBackground(String... params) {
                Object o;
                try {
                    SSILoginResponse loginResponse = ModelCache.getInstance(mContext).getAuthenticationModel().loginWithThirdParty(
                            accessToken, provider, clientId, thisMachineId, additionalParameters);

                    Account account = executeLogin(loginResponse);
                    SharedPreferences pref = ConfigurationHelper.getInstance(mContext).getPreferences();
                    // A direct provider login always stores SIGNIN as the method. Only the TOS
                    // resume path can store SIGNUP.
                    pref.edit().putString("AUTHENTICATION_METHOD", AUTHENTICATION_METHOD.SIGNIN.toString()).commit();
                    o = account;
                } catch (Exception ex) {
                    o = ex;
                }
                return o;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (mContext instanceof Activity) {
                    if (((Activity) mContext).isFinishing()) {
                        return;
                    }
                }

                if (isCancelled())
                    return;

                consumeSSIResult(o);
            }
        };
        lastTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }


    /**
     * Returns the session token from the most recent RequiresTOSException, or null if there has
     * been none.
     */
    public String getLastSSiSessionToken() {
        return mTosSessionToken;
    }
}
