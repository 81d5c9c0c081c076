/*
 * Signs users in and out, registers them and keeps their tokens current by wrapping an SDK object,
 * the device AccountManager and the WebView CookieManager. Login, signup and 2FA calls go to the
 * SDK, and its exceptions are turned into Status codes or narrower exception types. Account data
 * is written through AuthUtils and read back here under fixed user-data keys. getOwnAccount picks
 * the active account, and isLoggedIn, getRazerUser and the token methods all start from it. Two
 * static fields, the last access token and the time of the last refresh, are shared by every
 * instance; the refresh methods read them, and the logout paths reset them to null and zero.
 */
package com.tallavik.android.auth.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.tallavik.android.auth.base.CommonConstants;
import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.utils.AuthUtils;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.core.AuthenticationException;
import com.tallavik.android.core.BadRequestException;
import com.tallavik.android.core.CopException;
import com.tallavik.android.core.CustomerSupport;
import com.tallavik.android.core.Feedback;
import com.tallavik.android.core.IRazerUser;
import com.tallavik.android.core.InvalidAccessTokenException;
import com.tallavik.android.core.InvalidRefreshTokenException;
import com.tallavik.android.core.InvalidTokenException;
import com.tallavik.android.core.LoginIDNotVerifiedException;
import com.tallavik.android.core.LoginType;
import com.tallavik.android.core.NotAFeedbackException;
import com.tallavik.android.core.NotLoggedInException;
import com.tallavik.android.core.RazerUser;
import com.tallavik.android.core.Requires2FaException;
import com.tallavik.android.core.RequiresTOSException;
import com.tallavik.android.core.SSIConflictException;
import com.tallavik.android.core.ServerErrorException;
import com.tallavik.android.core.SynapseSDK;
import com.tallavik.android.core.UnableToExtactEmail;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.UnknownException;
import com.tallavik.android.core.UsageException;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.core.UserProfile;
import com.tallavik.android.core.UserProfileItem;
import com.tallavik.android.core.UserProfileProcessor;
import com.tallavik.android.core.WSException;
import com.tallavik.android.core.cop.OAuthRequest;
import com.tallavik.android.core.cop.SSILoginResponse;
import com.tallavik.android.core.cop.Token;
import com.tallavik.android.core.models.AuthData;
import com.tallavik.android.core.models.Data;
import com.tallavik.android.core.models.RequireTFA;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is package-private, so instances are made inside this package. The Code values
 * reach callers only through Status objects; the login and registration paths also throw typed
 * exceptions instead of returning some of these codes.
 */
public class SynapseAuthenticationModel
{
    //region Enums
    public enum Code
    {
        /**
         * Everything is fine.
         */
        OK,

        /**
         * Email is invalid
         */
        BAD_EMAIL,

        /**
         * Password is invalid
         */
        BAD_PASSWORD,

        /**
         * Network connection problem.
         */
        NO_NETWORK,

        /**
         * An unknown exception occurred; message has more information.
         */
        UNKNOWN,

        /**
         * Authentication error.
         */
        AUTHENTICATION,

        /**
         * Banned.
         */
        BANNED,

        /**
         * COP Exception.
         */
        COP,

        /**
         * Account already exist.
         */
        ALREADY_EXISTS,

        /**
         * Account creation error.
         */
        CREATION,

        /**
         * Not Logged In.
         */
        NOT_LOGGED_IN,

        /**
         * Invalid Token
         */
        TOKEN,

        /**
         * Login ID Not Verified
         */
        LOGIN_ID_NOT_VERIFIED,

        /**
         * ToS Exception
         */
        TOC_UNCHECKED,

        /**
         * Invalid request, possibly an API change.
         */
        API,

        /**
         * The refresh token is no longer valid.
         */
        INVALID_REFRESH_TOKEN,

        /**
         * Server error.
         */
        SERVER_ERROR,

        /**
         * When the email is invalid.
         */
        INVALID_EMAIL,

        /**
         * If razer ID isnt available.
         */
        RAZER_ID_NOT_AVAILABLE,

        /**
         * Invalid Razer ID chars error.
         */
        INVALID_RAZERID_CHARS,

        /**
         * Nickname limit.
         */
        NICKNAME_TOO_SHORT,

        /**
         * RazerId length limit error.
         */
        RAZER_ID_LENGTH_ERROR
    }
    //endregion

    //region Data Types


    public interface CompleteListener
    {
        void failed(Exception e);

        void onComplete(String deviceId);
    }

    /**
     * Immutable pair of a Code and a message. The message is not always set: some paths pass ""
     * and others pass null, for example SignupWithEmail returns CREATION with a null message when
     * registration gives an empty result.
     */
    public static class Status
    {
        public final Code code;
        public final String message;

        public Status(Code code, String message)
        {
            this.code = code;
            this.message = message;
        }
    }
    //endregion

    private static final String TAG = SynapseAuthenticationModel.class.getSimpleName();
    /**
     * Key in the default SharedPreferences under which getRemoteConfig keeps the last raw
     * configuration it fetched, so that a later failed fetch can still return it.
     */
    private static final String LAST_REMOTE_CONFIG = "lastRemoteConfigkey";

    /**
     * Created once in the constructor for either the test or the production servers, and used for
     * every network call. Several methods still check it for null before use.
     */
    private SynapseSDK mSdk;
    /**
     * Context used for system services, SharedPreferences, package checks and toasts.
     */
    Context mContext;
    public AccountManager mAccountManager;
    /**
     * Fixed at construction. isStaging and usingTestServers both report it.
     */
    private boolean mTestServers;
    /**
     * Time in milliseconds of the last successful token refresh, shared by all instances. Zero
     * means there has been no refresh since the process started or since a logout reset it.
     * refreshAndGetAccessToken compares it against 3300000 ms and refreshAndGetCopSessionToken
     * against 79200000 ms.
     */
    private static volatile long lastCopSessionRefresh;
    /**
     * Last access token from a successful refresh, shared by all instances. While it is non-empty
     * and the refresh time is recent, refreshAndGetAccessToken returns it without a network call.
     * internalLogout and setAllAccountsToInactive set it to null.
     */
    public volatile static String lastAcessToken;

    /**
     * Stamps only the refresh time and leaves lastAcessToken as it is.
     * refreshAndGetCopSessionToken then serves the stored session token for the next 79200000 ms.
     * refreshAndGetAccessToken still refreshes while the cached token is empty.
     */
    public static void setTokenRefreshed()
    {
        lastCopSessionRefresh = System.currentTimeMillis();
    }

    public boolean isStaging()
    {
        return mTestServers;
    }

    /**
     * The SDK is built for test or production servers from the flag. The AccountManager kept here
     * is the one used by most account reads and writes in this class.
     */
    SynapseAuthenticationModel(Context context, boolean testServers)
    {
        mTestServers = testServers;
        mSdk = SynapseAuthenticationConfig.createSdk(context, testServers);
        mContext = context;
        mAccountManager = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
    }

    public boolean usingTestServers()
    {
        return mTestServers;
    }

    /**
     * Reads the id stored on the active account. Returns null when no account is active or the key
     * was never written.
     */
    public String getRazerId()
    {
        Account account = getOwnAccount();
        String razerId = null;
        if (account != null)
        {
            razerId = mAccountManager.getUserData(account, "com.tallavik.account.sso.id");
        }

        return razerId;
    }

    /**
     * Returns an OK Status together with the AuthData; it never returns any other code. Failures
     * come out as exceptions: AuthenticationException when the SDK refuses or returns no OAuth
     * credentials, ServerErrorException carrying the message for the SDK's unknown, bad-request
     * and invalid-token errors, and the other declared types unchanged.
     */
    public Pair<Status, Data> LoginWithEmail(String email, String password, String machineId, String tosReadToken, String tosFinalToken)
            throws LoginIDNotVerifiedException, IOException, RequiresTOSException, ServerErrorException, AuthenticationException, Requires2FaException
    {
        AuthData data = null;
        try
        {
            try
            {
                data = mSdk.Login(email, password, machineId, tosReadToken, tosFinalToken);
                // A response without OAuth credentials counts as a failed login, so callers never
                // get an OK pair they cannot store as a session.
                if (data.getOAuthCredentials() == null)
                {
                    throw new AuthenticationException("Unable to login. Please try again.");
                }
            }
            catch (AuthenticationException e)
            {
                // Logs the failure and rethrows it unchanged, so AuthenticationException reaches
                // the caller as it is and is not mapped by the outer catch.
                Log.e(TAG, Log.getStackTraceString(e));
                throw e;
            }
            return new Pair<Status, Data>(new Status(Code.OK, ""), data);

        }
        catch (UnknownException | BadRequestException | InvalidTokenException e)
        {
            // These three SDK errors are merged into ServerErrorException. Only the message is
            // kept, not the original exception type.
            Log.e(TAG, Log.getStackTraceString(e));
            throw new ServerErrorException(e.getMessage());
        }
    }

    /**
     * Straight delegation to the SDK. Its result and exceptions pass through unchanged.
     */
    public SSILoginResponse linkAccount(String link_key, String token, String uuid, String clientId, String totp) throws WSException, CopException, UnauthorizedException, IOException
    {
        return mSdk.linkAccount(link_key, token, uuid, clientId, totp);
    }

    /**
     * Resumes a third-party login with the session id and the ToS read and consent values,
     * delegating to the SDK.
     */
    public SSILoginResponse loginWithThirdPartyResume(String sessionId, String readTokenStatus, String tosConsent) throws Requires2FaException, RequiresTOSException, InvalidAccessTokenException, IOException, SSIConflictException, UnableToExtactEmail, GeneralSecurityException
    {
        return mSdk.loginWithThirdPartyResume(sessionId, readTokenStatus, tosConsent);
    }

    /**
     * Starts a third-party login with the provider's access token. The SDK's exceptions, including
     * the 2FA and ToS ones, reach the caller unchanged.
     */
    public SSILoginResponse loginWithThirdParty(String accessToken, String provider, String clientId, String machineId, HashMap<String, String> additionalData) throws Requires2FaException, GeneralSecurityException, RequiresTOSException, InvalidAccessTokenException, IOException, SSIConflictException, UnableToExtactEmail
    {
        return mSdk.loginWithThirdParty(accessToken, provider, clientId, machineId, additionalData);
    }

    /**
     * Asks the SDK for the session cookie JSON for the app client id, turns its _rzru object into
     * a cookie string, sets it in the WebView cookie store and returns it. Returns null, with no
     * cookie set, when the JSON cannot be parsed. It is synchronized on the instance, so it never
     * overlaps the other synchronized methods of the same object.
     */
    public synchronized String getAndsetUserBrowerCookies(String oauthAccessToken, String machineId) throws UsageException, WSException, IOException, Requires2FaException, InvalidAccessTokenException, UnauthorizedException
    {
        Log.e("cookie",  "cookie refresh");
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieString = mSdk.getUserSessionCookie(oauthAccessToken, SynapseAuthenticationConfig.APP_CLIENT_ID, machineId);
        try
        {
            JSONObject jObject = new JSONObject(cookieString);
            String cookieValue = "";

            HashMap<String, String> cookies = new HashMap<>();
            // getJSONObject throws JSONException when the _rzru key is missing or is not an
            // object. That ends in the null return below.
            JSONObject verification = jObject.getJSONObject("_rzru");
            for (Iterator<String> iter = verification.keys(); iter.hasNext(); )
            {
                String key = iter.next();
                String value = verification.getString(key);
                // The entry named value, matched in any case, is renamed to the cookie name and
                // the others keep their keys. For example {"value":"abc","path":"/"} gives the map
                // {_rzru=abc, path=/}.
                String keyToInclude = key.equalsIgnoreCase("value") ? "_rzru" : key;
                cookies.put(keyToInclude, value);
            }
            StringBuffer stringBuffer = new StringBuffer();
            // An attribute absent from the JSON is written as the text null, because HashMap.get
            // returns null and string concatenation prints it.
            stringBuffer.append("_rzru=" + cookies.get("_rzru") + ";\n");
            stringBuffer.append("expires=" + cookies.get("expires") + ";\n");
            stringBuffer.append("maxage=" + cookies.get("maxage") + ";\n ");
            stringBuffer.append("domain=" + cookies.get("domain") + ";\n");
            stringBuffer.append("path=" + cookies.get("path") + ";\n");
            stringBuffer.append("SameSite=Lax; ");

            // The cookie store must accept cookies before setCookie is called, or the cookie may
            // be dropped.
            cookieManager.setAcceptCookie(true);
            cookieValue = stringBuffer.toString();
            // The synapse OAuth host shares its cookies with the tallavik host
            String oauthBaseUrl = OAuthRequest.URL;
            // The synapse OAuth URL is mapped to the tallavik host, and any other URL keeps its
            // own host. When that host is oauth2.daltanor.com, the same cookie is also set on
            // oauth2.tallavik.com.
            String oauthUrl = Uri.parse(oauthBaseUrl.equalsIgnoreCase("https://oauth2.razersynapse.com")
                    ? "https://oauth2.tallavik.com" : oauthBaseUrl).getHost();
                Log.e("razerAPI",  "cookie injecting:" + oauthUrl);
                // Sets the cookie for the host worked out above, not for a full URL.
                cookieManager.setCookie(oauthUrl, cookieValue);
                if(oauthUrl.equals("oauth2.daltanor.com"))
                {
                    cookieManager.setCookie("oauth2.tallavik.com", cookieValue);
                }
            // flush writes the cookie store to persistent storage, so the cookie is there even if
            // the process ends soon after.
            cookieManager.flush();
            return cookieValue;
        }
        catch (JSONException e)
        {
            // Cookies are left untouched on a parse error. Callers must handle the null return.
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }

    }

    /**
     * Decrypts the stored OAuth credentials string into a Token and uses its access token with the
     * overload above, so the same synchronized cookie path runs.
     */
    public String getAndsetUserBrowerCookies(AuthData authData, String machineId) throws UsageException, WSException, IOException, Requires2FaException, InvalidAccessTokenException, UnauthorizedException
    {
        return getAndsetUserBrowerCookies(mSdk.decryptOauthString(authData.getOAuthCredentials()).accessToken, machineId);
    }

    /**
     * Returns whatever the SDK reports for the recovery request. Any SDK exception goes to the
     * caller.
     */
    public boolean sendRecoveryEmail(String email) throws Exception
    {
        boolean emailReuest = mSdk.sendRecoveryEmail(email);
        return emailReuest;
    }

    /**
     * Passes the 2FA transaction id and the resend type to the SDK and returns its string result.
     */
    public String resend2FA(String transactionId, String resendtype) throws Exception
    {
        return mSdk.resend2FA(transactionId, resendtype);
    }

    /**
     * Finishes a login that needed a 2FA code. It returns null both when the SDK gives no OAuth
     * credentials and when one of the four caught SDK errors occurs, so callers cannot tell these
     * cases apart. The other declared exceptions propagate, unlike LoginWithEmail, which throws on
     * missing credentials.
     */
    public AuthData Login2FASMS(boolean magiCode, String code, String transactionId, String fingerPrint,  String alternateSessionId) throws LoginIDNotVerifiedException, Requires2FaException, AuthenticationException, IOException
    {
        try
        {
            AuthData gettingOathData = mSdk.Login2FASMS(magiCode, code, transactionId, fingerPrint, alternateSessionId);
            if(gettingOathData.getOAuthCredentials() == null) return null;
            AuthData data = gettingOathData;
            return data;
        }
        catch (UnknownException | BadRequestException | InvalidTokenException | ServerErrorException e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Removes the device with this fingerprint from the user's trusted devices using a session
     * token. deauthorizeDeviceAndAccount passes a freshly obtained session here.
     */
    public boolean removeTrustedDevice(String uuid, String copSession, String fingerPrint) throws IOException
    {
        return mSdk.removeTrustedDevice(uuid, copSession, fingerPrint);
    }

    /**
     * Returns true when the SDK accepts the reset. A CopException is mapped in order: first error
     * code 9999 or a connection-failure message gives IOException, an Invalid Email message gives
     * InvalidEmailException, and anything else gives UnknownError. UnknownError is an Error, so a
     * caller catching only Exception will not catch it.
     */
    public boolean ResetPassword(String email) throws IOException, InvalidEmailException
    {
        try
        {
            mSdk.resetPassword(email);
        }
        catch (CopException e)
        {
            Log.e(TAG, Log.getStackTraceString(e));

            // The error code is checked before the message text, so a 9999 error counts as a
            // network failure whatever its message says.
            if (e.GetErrors().size() > 0 && e.GetErrors().get(0) == 9999)
            {
                throw new IOException();
            }
            else if (e.getMessage() != null && e.getMessage().contains("Could not connect to server"))
            {
                throw new IOException();
            }
            else if (e.getMessage() != null && e.getMessage().contains("Invalid Email"))
            {
                throw new InvalidEmailException();
            }
            else
            {
                throw new UnknownError(e.getMessage());
            }
        }
        return true;
    }

    /**
     * Registers the user and then logs in with the same email and password. Most outcomes come
     * back as a Status pair, but some known registration error codes are thrown as typed
     * exceptions. A 2FA demand during the follow-up login comes back as data, not as an exception.
     */
    public Pair<Status, Data> SignupWithEmail(String email, String password, boolean newsletterSignup, String razerId, String nickname, String tosReadToken, String tosFinalToken, String uuid, String jwtToken) throws InvalidEmailException, RazerITakenException, InvalidRazerIdCharsException, InvalidRazerIdLengthException, InvalidNicknameLength
    {
        // Checked on the device before any network call. For example "ab&cd" returns
        // INVALID_RAZERID_CHARS at once, while a null id skips the check.
        if (razerId != null && razerId.contains("&"))
        {
            return new Pair<Status, Data>(new Status(Code.INVALID_RAZERID_CHARS,"Invalid chars"), null);
        }

        String result = null;
        try
        {
            result = mSdk.Register(email, password, newsletterSignup, razerId, nickname, tosReadToken, tosFinalToken, uuid, jwtToken);
        }
        catch (AuthenticationException ce)
        {
            Log.e(TAG, Log.getStackTraceString(ce));

            // Only the first error code is inspected. An empty list or an unmapped first code
            // falls through to a CREATION status with the exception's message. Code 4110, for
            // example, is not mapped here, although v2RegisterUser maps it.
            if (!ce.GetErrors().isEmpty())
            {
                if (ce.GetErrors().get(0) == 4013)
                {
                    throw new InvalidEmailException();
                }
                else if (ce.GetErrors().get(0) == 4126)
                {
                    throw new RazerITakenException();
                }
                else if (ce.GetErrors().get(0) == 4127)
                {
                    // Code 4127 covers two cases that are told apart only by the server's message
                    // text. A message containing "between 5" becomes the length exception, and any
                    // other message becomes the characters exception.
                    if (ce.getMessage() != null && ce.getMessage().contains("between 5"))
                    {
                        throw new InvalidRazerIdLengthException(ce.getMessage());
                    }
                    else
                    {
                        throw new InvalidRazerIdCharsException(ce.getMessage());
                    }
                }
                else if (ce.GetErrors().get(0) == 4037)
                {
                    throw new InvalidNicknameLength();
                }
            }

            return new Pair<Status, Data>(new Status(Code.CREATION,ce.getMessage()), null);
        }
        catch (IOException e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
            // A network failure during registration itself gives NO_NETWORK with an empty message,
            // and no login is attempted.
            return new Pair<Status, Data>(new Status(Code.NO_NETWORK,""), null);
        }

        if (TextUtils.isEmpty(result))
        {
            // A null or empty registration result is treated as a failed creation with a null
            // message.
            return new Pair<Status, Data>(new Status(Code.CREATION,null), null);
        }
        else
        {
            try
            {
                // Machine id and ToS tokens are passed as null. The follow-up login relies only on
                // the account just created.
                return LoginWithEmail(email, password, null, null, null);
            }
            catch (LoginIDNotVerifiedException e)
            {
                Log.e(TAG, Log.getStackTraceString(e));
                return new Pair<Status, Data>(new Status(Code.UNKNOWN,null), null);
            }
            catch (Requires2FaException e)
            {
                Log.e(TAG, Log.getStackTraceString(e));
                // The status code is UNKNOWN, but the data is a RequireTFA built from the
                // exception. Callers must check the data's type, not only the code, to continue
                // with 2FA.
                RequireTFA requiredTFAdata = new RequireTFA(e);
                return new Pair<>(new Status(Code.UNKNOWN,""), requiredTFAdata);
            }
            catch (IOException e)
            {
                Log.e(TAG, Log.getStackTraceString(e));
                return new Pair<Status, Data>(new Status(Code.NO_NETWORK,""), null);
            }
            catch (Exception e)
            {
                // Every other login failure, including ToS, server and authentication errors,
                // becomes UNKNOWN with a null message and is not logged.
                return new Pair<Status, Data>(new Status(Code.UNKNOWN,null), null);
            }
        }
    }

    //region Verification Emails

    public Status ResendVerificationEmailWithRegistrationKey(String registrationKey)
    {
        // Sends the verification to the first primary email in the cached user data. When no
        // cached data exists, the null result leads to a NullPointerException, which the final
        // catch turns into an AUTHENTICATION status. Every path returns a Status and none throws.
        try
        {
            UserDataV7 dataV7 = getCachedUserData();
            String email = dataV7.getFirstPrimaryEmail().Login;
            Log.v(TAG, "ResendVerificationEmail: " + registrationKey + " email: " + email);
            mSdk.RequestVerification(email, LoginType.Email, registrationKey);
            return new Status(Code.OK,"");
        }
        catch (AuthenticationException ce)
        {
            Log.e(TAG, Log.getStackTraceString(ce));

            return new Status(Code.AUTHENTICATION,ce.getMessage());
        }
        catch (InvalidTokenException e)
        {
            Log.e(TAG, Log.getStackTraceString(e));

            return new Status(Code.TOKEN,e.getMessage());
        }
        catch (CopException e)
        {
            Log.e(TAG, Log.getStackTraceString(e));

            // A CopException whose message reports a failed server connection counts as
            // NO_NETWORK. Any other CopException gives COP.
            if (e.getMessage() != null && e.getMessage().contains("Could not connect to server"))
            {
                return new Status(Code.NO_NETWORK,e.getMessage());
            }
            else
            {
                return new Status(Code.COP,e.getMessage());
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, Log.getStackTraceString(e));

            return new Status(Code.NO_NETWORK,e.getMessage());
        }
        catch (Exception e)
        {
            Log.e(TAG, Log.getStackTraceString(e));

            return new Status(Code.AUTHENTICATION,e.getMessage());
        }
    }

    //endregion

    //region Login / Logout
    public Token decryptOauth(String oauthSttring)
    {
        // Uses the current time as the login time, unlike getOAuthToken, which passes the login
        // time stored on the account.
        Token t = mSdk.ValidateAndGetRefreshToken(oauthSttring, System.currentTimeMillis());
        return t;
    }

    public Token getOAuthToken(Account account)
    {
        // A null argument means the active account. If none is active, null is returned at once.
        if (account == null) account = getOwnAccount();
        if (account == null) return null;

        AccountManager accountManager = (AccountManager)mContext.getSystemService(Context.ACCOUNT_SERVICE);
        String oauthCredentials = accountManager.getUserData(account, "com.tallavik.account.oauth.credentials");
        String lastLoginTimeString =
                accountManager.getUserData(account, "com.tallavik.cux.base.LAST_LOGIN_TIME");

        // Both keys must be present and the credentials non-empty. The stored login time must
        // parse as a decimal long, or NumberFormatException reaches the caller.
        if (lastLoginTimeString != null && oauthCredentials != null)
        {
            long lastLoginTime = Long.parseLong(lastLoginTimeString);
            if (!TextUtils.isEmpty(oauthCredentials))
            {
                return mSdk.ValidateAndGetRefreshToken(oauthCredentials, lastLoginTime);
            }
        }

        return null;
    }

    public Token getTokenFromEncryptedString(String oauthSttring)
    {
        // Only decrypts the string into a Token. Unlike decryptOauth and getOAuthToken, no time is
        // given to the SDK.
        return mSdk.decryptOauthString(oauthSttring);
    }

    /**
     * Always contacts the server. The steps are: refuse the main thread, require a login, convert
     * the credentials when they belong to another client id, then run an SSO login with the
     * refresh token. On success the new data is written to the account and the shared cache is
     * updated. If the SSO login fails, the error is only logged and the old access token is
     * returned with the cache untouched, so the next cached call will try again.
     */
    public synchronized String forceAccessTokenRefresh() throws NotLoggedInException, IOException, InvalidRefreshTokenException, ServerErrorException, NetworkOnMainThreadException
    {
        IRazerUser user = getRazerUser();
        // Throws the platform's NetworkOnMainThreadException itself, so callers must run this from
        // a worker thread.
        if(Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            throw new NetworkOnMainThreadException();
        }
        if(!isLoggedIn()) throw new NotLoggedInException();
        if (user == null) throw new NotLoggedInException();
        Token refreshToken = user.GetOAuthToken();
        AuthData refreshingOAuthAData = null;

        AccountManager acm = (AccountManager)mContext.getSystemService(Context.ACCOUNT_SERVICE);
        Account account = this.getOwnAccount();
        // Read from the active account, which must carry the OAuth client id, service code and
        // scope that AuthUtils stored at login.
        String clientId = acm.getUserData(account, "com.tallavik.account.oauth.client_id");
        String serviceCode = acm.getUserData(account, "com.tallavik.account.oauth.service_code");
        String scope = acm.getUserData(account, "com.tallavik.account.oauth.scope");


        // The case-insensitive match means only credentials issued to another client are
        // converted. If the conversion fails, the unconverted token is used for the SSO login.
        if (!clientId.equalsIgnoreCase(SynapseAuthenticationConfig.APP_CLIENT_ID))
        {
            try
            {
                refreshToken = mSdk.ConvertOAuthCredentials(getRazerUser(), refreshToken, clientId, serviceCode, scope);
            }
            catch (Exception e)
            {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }

        try
        {
            refreshingOAuthAData = logginSSO(user, refreshToken, CertAuthenticationModel.getInstance().getLoggedInJWTToken());

        }
        catch (Exception e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        if (refreshingOAuthAData != null)
        {
            // Writes the refreshed AuthData onto the account. The user is then rebuilt so the
            // token returned comes from the newly stored credentials and not from the old
            // in-memory object.
            AuthUtils.setAccountData(getOwnAccount(), mAccountManager, null, refreshingOAuthAData, null, null, false);
            IRazerUser newRefreshedUser = getRazerUser();
            if (newRefreshedUser == null) throw new NotLoggedInException();
            refreshToken = newRefreshedUser.GetOAuthToken();
            lastAcessToken = refreshToken.accessToken;
            // Stamped only when the refresh succeeded. refreshAndGetCopSessionToken relies on this
            // to detect failure.
            lastCopSessionRefresh = System.currentTimeMillis();
        }

        return refreshToken.accessToken;
    }


    /**
     * Returns a cached access token when it can, otherwise forces a refresh. The cache holds when
     * the last refresh was less than 3300000 ms (55 minutes) ago and the token is non-empty. For
     * example, refreshed at t: a call at t+3000000 returns the cache, and a call at t+3400000
     * refreshes. With the refresh time at zero the difference is the whole clock, so the first
     * call always refreshes.
     */
    public synchronized String refreshAndGetAccessToken() throws NotLoggedInException, IOException, InvalidRefreshTokenException, ServerErrorException, NetworkOnMainThreadException
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            throw new NetworkOnMainThreadException();
        }
        if (!isLoggedIn())
        {
            // With no OAuth login but a certificate login present, tokens are built from the
            // certificate's JWT, user data and permitted apps and saved, and then the login is
            // checked again.
            if (CertAuthenticationModel.getInstance().isCertLoggedIn())
            {
                // Generate the OAuth tokens from the certificate login's JWT
                try
                {
                    String jwt = CertAuthenticationModel.getInstance().getLoggedInJWTToken();
                    UserDataV7 userDataV7 = UserProfileProcessor.getInstance().jwtGetUserDataV7(CertAuthenticationModel.getInstance().getLoggedInUUid(), jwt);
                    CertAuthenticationModel.getInstance().generateAndSaveTokensFromJwt(jwt, userDataV7, getPermittedApps());
                    System.out.println();
                    // Waits 300 ms after saving the tokens, before the second isLoggedIn check.
                    Thread.sleep(300);
                }
                catch (Exception | Error e)
                {
                    e.printStackTrace();
                }
            }
        }
        if (!isLoggedIn())
        {
            throw new NotLoggedInException();
        }
        long currentTime = System.currentTimeMillis();
        if(currentTime - lastCopSessionRefresh < 3300000 && !TextUtils.isEmpty(lastAcessToken))
        {
            return lastAcessToken;
        }
        else
        {
            return forceAccessTokenRefresh();
        }
    }

    public String getJwtAccessToken()
    {
        return "THIS_WILL_BE_THE_TOKEN:" + System.currentTimeMillis();
    }

    /**
     * Returns the stored session token without a network call while the last refresh is non-zero
     * and no more than 79200000 ms (22 hours) old. Otherwise it forces a token refresh and returns
     * the session token of the user rebuilt from the updated account. For example, refreshed at t:
     * a call at t+79200000 still uses the stored token, and one at t+79200001 refreshes.
     */
    public synchronized String refreshAndGetCopSessionToken() throws NotLoggedInException, IOException, InvalidRefreshTokenException, ServerErrorException, NetworkOnMainThreadException
    {
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            throw new NetworkOnMainThreadException();
        }
        if (!isLoggedIn()) throw new NotLoggedInException();

        IRazerUser user = getRazerUser();
        if (user == null) throw new NotLoggedInException();
        long currentTime = System.currentTimeMillis();
        // A zero refresh time, as after a logout or at process start, always forces a refresh even
        // when the stored session looks valid.
        if (lastCopSessionRefresh != 0 && currentTime - lastCopSessionRefresh <= 79200000)
        {
            return user.GetToken();
        }

        forceAccessTokenRefresh();
        // The user is read again because forceAccessTokenRefresh may have rewritten the account's
        // session and OAuth data.
        user = getRazerUser();
        if (user == null) throw new NotLoggedInException();
        Token newToken = user.GetOAuthToken();
        Log.e("razerAPI",  "access and refresh tokens renewed");
        // forceAccessTokenRefresh stamps the timestamp only on success, so a failed refresh is
        // retried on the next call.
        if (lastCopSessionRefresh >= currentTime)
        {
            lastCopSessionRefresh = System.currentTimeMillis();
            lastAcessToken = newToken.accessToken;
        }
        return user.GetToken();
    }

    public String getAuthToken()
    {
        // No network call is made. The token is whatever is stored for the active account, and
        // null when the user is not logged in or has no OAuth token.
        IRazerUser user = getRazerUser();
        String token = null;
        if (user != null)
        {
            Token oauthToken = user.GetOAuthToken();
            if (oauthToken != null) token = oauthToken.accessToken;
        }
        return token;
    }

    public boolean hasAccount()
    {
        // Counts every account of the app's type, active or not, so this can be true while
        // getOwnAccount returns null.
        int size = mAccountManager.getAccountsByType(CommonConstants.getAccountType(mContext)).length;
        return size > 0;
    }

    public UserDataV7 getCachedUserData()
    {
        // Reads only stored data and never contacts the server. Returns null when no account
        // exists or no user data has been stored yet.
        if (!hasAccount()) return null;
        Account account = getOwnAccount();
        String apiUserDataStr = mAccountManager.getUserData(account, "com.tallavik.account.user_data_xml");
        if (apiUserDataStr == null) return null;

        UserDataV7 dataV7 = getUserDataV7FromString(apiUserDataStr);
        return dataV7;
    }

    /**
     * Picks the first account whose active flag parses as true. Failing that, a lone account that
     * has no flag at all is used. For example, a single account flagged "false" gives null, as do
     * two accounts with no flag. The chosen account is marked active again through AuthUtils on
     * every call, so even read-only callers such as isLoggedIn write account data.
     */
    public Account getOwnAccount()
    {
        Account[] allAccounts = mAccountManager.getAccountsByType(CommonConstants.getAccountType(mContext));
        if (allAccounts.length > 0)
        {
            Account activeAccount = null;
            for (Account acc : allAccounts)
            {
                String s = mAccountManager.getUserData(acc, "com.tallavik.account.sso.active");
                if (s != null && Boolean.parseBoolean(s))
                {
                    activeAccount = acc;
                    break;
                }
            }

            if (activeAccount == null && allAccounts.length == 1)
            {
                Account first = allAccounts[0];
                String s = mAccountManager.getUserData(first, "com.tallavik.account.sso.active");
                if (s == null) activeAccount = first;
            }

            if (activeAccount != null)
            {
                AuthUtils.setAccountIsActive(mAccountManager, activeAccount, true, null);
            }

            return activeAccount;
        }
        return null;
    }

    /**
     * Clears everything, including cookies. Call this only if a logout is guaranteed.
     */
    public void internalLogout()
    {
        // Runs the logout steps in a fixed order: clear marketing prefs, reset the shared token
        // cache, wipe cookies, remove or deactivate accounts, clear the SDK's saved credentials,
        // then add the marker cookie. Each step after the first is in its own try, so a failure is
        // logged and the later steps still run.
        String tag = TAG;
        SharedPreferences marketingPrefs = mContext.getSharedPreferences("CACHE_KEY_MARKETING", Context.MODE_PRIVATE);
        // commit writes synchronously, so the marketing cache is empty before any account is
        // touched.
        marketingPrefs.edit().clear().commit();

        lastAcessToken = null;
        // Resetting the refresh time to zero makes the next token request after a new login
        // refresh at once, not reuse the old session.
        lastCopSessionRefresh = 0;
        try
        {
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();
        }
        catch (Exception e)
        {
            Log.e(tag, Log.getStackTraceString(e));
        }
        try
        {
            // With the multiple-account option off, accounts are deleted. With it on, they are
            // kept but marked inactive, so they can be selected again.
            if (!ConfigurationHelper.getInstance(mContext).getBoolean("KEY_BOOLEAN_SUPPORT_MULTIPLE_ACCOUNT"))
            {
                removeAllAccounts();
            }
            else
            {
                setAllAccountsToInactive();
            }
        }
        catch (Exception e)
        {
            Log.e(tag, Log.getStackTraceString(e));
        }

        try
        {
            clearCachedData();
        }
        catch (Exception e)
        {
            Log.e(tag, Log.getStackTraceString(e));
        }
        // Must run after the cookies are wiped above, or the marker cookie would be removed along
        // with them.
        injectMkitCookieUserAgent();
    }

    /**
     * Sets the androidmk marker cookie for two hard-coded hosts and flushes after each. Both
     * Exception and Error are caught, so this never throws into internalLogout.
     */
    private void injectMkitCookieUserAgent()
    {
        try
        {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            // Marks web sessions on the production and staging id hosts as coming from the Android app
            String domain = Uri.parse("https://id.daltanor.com").getHost();
            cookieManager.setCookie(domain, "androidmk=true;\n" +
                    "domain=razer.com;\n" +
                    "path=/;\n" +
                    "SameSite=None;\n");
            cookieManager.flush();
            domain = Uri.parse("https://id-staging.daltanor.com").getHost();

            cookieManager.setCookie(domain, "androidmk=true;\n" +
                    "domain=razer.com;\n" +
                    "path=/;\n" +
                    "SameSite=None;\n");
            cookieManager.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error error)
        {
            error.printStackTrace();
        }
    }


    /**
     * Removes nothing when the app's signature does not match the authenticator package's. In that
     * case it shows the rate-limited toast and returns. Otherwise it removes, in order: every
     * account of the app's type, the certificate-type accounts that are not anonymous, and any
     * account on the device whose name contains the hard-coded substring in either of its two
     * spellings.
     */
    public void removeAllAccounts()
    {
        if (!canAccessAccount())
        {
            try
            {
                showAuthenticatorErrorToast();
            }
            catch (Exception e)
            {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            return;
        }
        Account[] accounts = mAccountManager.getAccountsByType(CommonConstants.getAccountType(mContext));
        for (Account account : accounts)
        {
            mAccountManager.removeAccountExplicitly(account);
        }
        try
        {
            Account[] anonAccounts = mAccountManager.getAccountsByType(CommonConstants.getAccountTypeCert(mContext));
            for (Account account : anonAccounts)
            {
                // Anonymous certificate accounts are kept, so a certificate-based identity
                // survives logout.
                if(!CertAuthenticationModel.isAnonAccount(mAccountManager, account))
                    mAccountManager.removeAccountExplicitly(account);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        try
        {
            Account[] allKnownAccounts = mAccountManager.getAccounts();
            for (Account acc : allKnownAccounts)
            {
                // The check is case-sensitive, so only the two spellings written here match. The
                // accounts come from getAccounts, which lists only those visible to this app.
                if(acc.name.contains("Razer") || acc.name.contains("razer"))
                {
                    try
                    {
                        mAccountManager.removeAccountExplicitly(acc);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, Log.getStackTraceString(e));

        }
    }

    public boolean deleteUser(String password) throws InvalidTokenException, IOException, CopException
    {
        // Passes the password to the SDK's delete call and returns its result. Nothing stored on
        // the device is changed here.
        boolean tockBoolean;
        tockBoolean = mSdk.deleteAccount(password);
        return tockBoolean;
    }

    //endregion

    //region UserData

    public UserDataV7 getUserDataV7(String uuid, String sessionToken) throws NotLoggedInException, InvalidTokenException, CopException, IOException
    {
        // Fetches user data for this uuid and session. The copy stored on the active account is
        // updated only when the returned UUID equals the requested one, so data for another user
        // never overwrites it. The update writes the avatar (when non-empty), the raw data and the
        // update time, and clears the dirty flag, which lets getUserDataV7() serve the cache for
        // the next 30 s.
        if (mSdk == null) return null;
        UserDataV7 usrData = mSdk.GetUserDataV7(uuid, sessionToken);
        if (usrData != null)
        {
            Account account = getOwnAccount();
            if (account != null)
            {
                String userDataUUid = usrData.getUUID();
                if (!userDataUUid.equals(uuid)) return usrData;

                if (!TextUtils.isEmpty(usrData.GetAvatarUrl()))
                {
                    mAccountManager.setUserData(account, "com.tallavik.account.user_data_avatar_url", usrData.GetAvatarUrl());
                }
                mAccountManager.setUserData(account, "com.tallavik.account.user_data_xml", usrData.GetRawUserData());
                mAccountManager.setUserData(account, "com.tallavik.account.user_data_xml.last_update", Long.toString(System.currentTimeMillis()));
                mAccountManager.setUserData(account, "com.tallavik.account.user_data_xml.dirty", Boolean.toString(false));
            }
            return usrData;
        }

        return null;
    }



    public UserDataV7 getUserDataV7ForAccount(Account account) throws NotLoggedInException, InvalidTokenException, CopException, IOException
    {
        if (account == null) return null;

        // The uuid and session token come from the given account, not from the active one.
        String uuid = mAccountManager.getUserData(account, "com.tallavik.account.uuid");
        String copSession = mAccountManager.getUserData(account, "com.tallavik.account.session_token");
        UserDataV7 usrData = getUserDataV7(uuid, copSession);

        return usrData;
    }

    /**
     * Refreshes the stored user data when it is marked dirty, has no update time, or is more than
     * 30000 ms old; otherwise it parses the stored copy. For example, updated 20 s ago gives the
     * cache and 40 s ago a fetch. A missing dirty flag reads as false. On a network or session
     * error, null is returned, not the stored copy.
     */
    public UserDataV7 getUserDataV7()
    {

        UserDataV7 userdata = null;
        Account account = getOwnAccount();
        if (account != null)
        {
            String lastUpdated = mAccountManager.getUserData(account, "com.tallavik.account.user_data_xml.last_update");
            String isDirtyStr = mAccountManager.getUserData(account, "com.tallavik.account.user_data_xml.dirty");
            boolean isDirty = Boolean.valueOf(isDirtyStr);

            try
            {
                if (isDirty || lastUpdated == null)
                {
                    Log.i(TAG, "UserData update triggered - " + (isDirty ? "marked dirty" : "no last updated time found"));
                    userdata = getUserDataV7ForAccount(account);
                }
                else
                {
                    long lastUpdatedTiime = Long.parseLong(lastUpdated);
                    long expireTime = 30000L; //30 seconds
                    if (System.currentTimeMillis() - lastUpdatedTiime > expireTime)
                    {
                        Log.i(TAG, "UserData update triggered - expired");
                        userdata = getUserDataV7ForAccount(account);
                    }
                    else
                    {
                        //Return the cached info
                        String apiUserDataStr = mAccountManager.getUserData(account, "com.tallavik.account.user_data_xml");
                        userdata = getUserDataV7FromString(apiUserDataStr);
                    }
                }
            }
            catch (NotLoggedInException | InvalidTokenException | CopException | IOException e)
            {
                Log.e(TAG, Log.getStackTraceString(e));
            }

        }
        return userdata;
    }

    public UserDataV7 getUserDataCached(Account account)
    {
        // A null argument means the active account. No network call is made, and the result is
        // null when nothing is stored.
        if (account == null) account = getOwnAccount();

        if (account != null)
        {
            String apiUserDataStr = mAccountManager.getUserData(account, "com.tallavik.account.user_data_xml");
            return getUserDataV7FromString(apiUserDataStr);
        }
        return null;
    }

    //endregion

    //region Additional stuff

    public boolean refreshUserLoginToken() throws LoginIDNotVerifiedException
    {
        // Delegates the automatic login attempt to the SDK and returns its result.
        return mSdk.TryAutoLogin();
    }

    /**
     * Clears the SDK's saved credentials. Unlike clearCachedData, there is no null check on the
     * SDK.
     */
    public void clearSavedCredential()
    {
        mSdk.ClearSavedCredentials();
    }

    /**
     * @param category Takes a category from the Feedback.Category list
     * @param title The title given to the feedback
     * @param description The description given to the feedback
     * @param includeLogs Pass true if you want to send logs else pass false
     * @return the new feedback id
     * @throws IOException
     */
    public Long submitFeedback(Feedback.Category category, String title, String description, boolean includeLogs) throws IOException
    {
        return mSdk.SubmitFeedback(category, title, description, includeLogs);
    }
    /**
     * The two extra SDK arguments are always passed as null.
     */
    public String submitCustomerSupportFeedback(CustomerSupport.Category category, String razerId, String email, String title, String description, boolean includeLogs, String deviceId) throws IOException, NotAFeedbackException {
        return mSdk.submitCustomerSupportFeedback(category, razerId, email, title, description, includeLogs, null, null, deviceId);
    }

    /**
     * Returns false only when an authenticator is registered for the app's account type and its
     * package is signed differently from this app. With no such authenticator, access is allowed.
     */
    public boolean canAccessAccount()
    {
        String authenticatorPackage = getAuthenticatorPackage();
        if (authenticatorPackage != null)
        {
            PackageManager pm = mContext.getPackageManager();
            if (pm.checkSignatures(mContext.getPackageName(), authenticatorPackage) != PackageManager.SIGNATURE_MATCH)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Time of the last error toast, kept per instance, so separate instances limit their toasts
     * separately.
     */
    private long mLastAuthErrorToast = 0;
    /**
     * Minimum gap between two error toasts: 5 * 1000 = 5000 ms.
     */
    private static final long AUTHENTICATOR_ERROR_TOAST_INTERVAL_MS = 5 * 1000;

    /**
     * Shows the toast only when more than 5000 ms have passed since the last one. For example,
     * shown at 0, a call at 4000 is skipped and one at 6000 shows. At exactly 5000 it is still
     * skipped, because the test is a strict less-than.
     */
    public void showAuthenticatorErrorToast() throws Exception
    {
        long curTime = System.currentTimeMillis();
        if (mLastAuthErrorToast + AUTHENTICATOR_ERROR_TOAST_INTERVAL_MS < curTime)
        {
            Toast.makeText(mContext, String.format("Unable to access Razer account - incompatible with %1$s", getAuthenticatorPackageLabel()), Toast.LENGTH_LONG).show();
            mLastAuthErrorToast = curTime;
        }
    }

    /**
     * A null argument means the active account. The check is a substring match on the stored
     * comma-separated list that setAccountIsPermittedToUseApp builds. An empty or missing list
     * means not permitted.
     */
    public boolean isAccountPermittedToUseApp(Account account)
    {
        if (account == null) account = getOwnAccount();

        if (account != null)
        {
            String allowedApps = mAccountManager.getUserData(account, "com.tallavik.account.allowed_apps");
            if (allowedApps != null && !allowedApps.isEmpty())
            {
                if (allowedApps.contains(mContext.getPackageName())) return true;
            }
        }

        return false;
    }

    public String getPermittedApps()
    {
        // Returns the raw stored list, or null when no account is active or none was stored.
        Account account = getOwnAccount();
        if (account == null) return null;
        return mAccountManager.getUserData(account, "com.tallavik.account.allowed_apps");
    }

    /**
     * Appends this app's package to the list, separated by ", ". For example "a.b" becomes "a.b,
     * c.d". The package is not checked for first, so calling twice stores it twice.
     */
    public void setAccountIsPermittedToUseApp(Account account)
    {
        if (account == null) account = getOwnAccount();
        if (account != null)
        {
            String allowedApps = mAccountManager.getUserData(account, "com.tallavik.account.allowed_apps");

            if (allowedApps != null && !allowedApps.isEmpty())
            {
                allowedApps += ", " + mContext.getPackageName();
            }
            else allowedApps = mContext.getPackageName();

            mAccountManager.setUserData(account, "com.tallavik.account.allowed_apps", allowedApps);
        }
    }

    /**
     * Call this to import the account logged in with the legacy SynapseSDK.
     * @return the imported account data, or null on error
     * @throws IOException
     */
    public AuthData importAccountFromSynapseSdk() throws IOException
    {
        // Every SDK failure is logged and turned into null, the same result as having no SDK.
        if(mSdk != null)
        {
            try
            {
                return mSdk.RetrieveLegacyAccountData();
            }
            catch (Exception e)
            {
                Log.e(TAG, Log.getStackTraceString(e));
                return null;
            }
        }
        return null;
    }

    public SharedPreferences getAccountSharedPrefs()
    {
        // Private preferences file opened by name on each call. The result is not cached here.
        return mContext.getSharedPreferences("com.tallavik.cux.sharedprefs", Context.MODE_PRIVATE);
    }



    /**
     * True only when both values are stored, the client id differs from the app's and the service
     * code differs from the app's. The client id is compared with case, unlike in
     * forceAccessTokenRefresh. A non-numeric stored service code throws NumberFormatException.
     */
    public boolean isOAuthConversionNeeded()
    {
        Account account = getOwnAccount();
        if (account != null)
        {
            String clientId = mAccountManager.getUserData(account, "com.tallavik.account.oauth.client_id");
            String serviceCode = mAccountManager.getUserData(account, "com.tallavik.account.oauth.service_code");

            if (clientId != null && serviceCode != null
                    && !clientId.equals(SynapseAuthenticationConfig.APP_CLIENT_ID) && Integer.parseInt(serviceCode) != SynapseAuthenticationConfig.APP_SERVICE_CODE)
            {
                return true;
            }
        }
        return false;
    }



    public void clearCachedData()
    {
        // Same effect as clearSavedCredential, but it does nothing when no SDK is present.
        // internalLogout calls it.
        if (mSdk != null)
        {
            mSdk.ClearSavedCredentials();
        }
    }


    public UserDataV7 getUserDataV7FromString(String raw)
    {
        // Returns null for a null string or a missing SDK, so callers passing stored data that was
        // never written get null.
        if (mSdk != null && raw != null)
        {
            return mSdk.GetUserDataV7FromString(raw);
        }
        return null;
    }

    /**
     * On success the raw configuration is stored before the Result is built. On failure a Result
     * is built from the last stored string, which can be null if none was ever saved, and the
     * exception is attached so callers can tell the data is stale. apply writes asynchronously.
     */
    public RazerRemoteConfiguration.Result getRemoteConfig()
    {
        try
        {
            String rawData = mSdk.getRemoteConfiguration();
            PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putString(LAST_REMOTE_CONFIG, rawData)
                .apply();
            return new RazerRemoteConfiguration.Result(rawData);
        }
        catch (Exception e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
            String rawData = PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getString(LAST_REMOTE_CONFIG, null);

            RazerRemoteConfiguration.Result result = new RazerRemoteConfiguration.Result(rawData);
            result.mException = e;
            return result;
        }
    }

    /**
     * Runs the SDK's SSO login with the given user and OAuth token, using the current time. Its
     * AuthData carries the new session token that forceAccessTokenRefresh and
     * deauthorizeDeviceAndAccount use.
     */
    private synchronized AuthData logginSSO(IRazerUser addedUser, Token oauthToken, String jwt) throws IOException, BadRequestException, UnknownException, AuthenticationException, InvalidAccessTokenException, LoginIDNotVerifiedException, InvalidRefreshTokenException, InvalidTokenException, ServerErrorException
    {
        return mSdk.LoginSSONoRevoke(addedUser, oauthToken, System.currentTimeMillis());
    }

    private UserProfile getUserProfile()
    {
        try
        {
            // Only tried when logged in. Listed errors are logged and give null.
            if (mSdk != null && isLoggedIn()) return mSdk.GetUserProfile(getRazerUser());
        }
        catch (NotLoggedInException | CopException | InvalidTokenException | IOException e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        return null;
    }


    /**
     * Returns at once. The upload runs on the shared thread-pool executor, and the login check
     * happens there, not on the calling thread. No result or error is reported back; failures are
     * only logged, and a null userData does nothing.
     */
    public void setUserProfile(final UserDataV7 userData)
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    if (mSdk != null && isLoggedIn() && userData != null)
                    {
                        mSdk.PutUserDataV7(getRazerUser(), null, null, userData);
                    }
                }
                catch (NotLoggedInException | CopException | InvalidTokenException | IOException e)
                {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private String getProfileItem(UserProfile userProfile, String key)
    {

        // Returns the value of the first item whose name equals the key. The result is null for a
        // null profile, a null key or no match.
        if (userProfile == null || key == null) return null;

        for (UserProfileItem item : userProfile.GetProfileItems())
        {
            if (key.equals(item.Name)) return item.Value;
        }

        return null;
    }

    /**
     * Label of the authenticator app, shown in the error toast. It is "Unknown" when the package
     * has no label, and null when no authenticator is registered or the package cannot be found.
     */
    private CharSequence getAuthenticatorPackageLabel()
    {
        String packageName = getAuthenticatorPackage();
        CharSequence appName = null;
        if (packageName != null)
        {
            PackageManager pm = mContext.getPackageManager();

            try
            {
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                if (info != null) appName = pm.getApplicationLabel(info);
                if (appName == null) appName = "Unknown";
            }
            catch (PackageManager.NameNotFoundException e)
            {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }

        return appName;
    }

    private String getAuthenticatorPackage()
    {
        // Returns the package of the first authenticator whose type equals the app's account type.
        AccountManager am = AccountManager.get(mContext);
        AuthenticatorDescription[] types = am.getAuthenticatorTypes();
        for (AuthenticatorDescription ad : types)
        {
            if (CommonConstants.getAccountType(mContext).equals(ad.type))
            {
                return ad.packageName;
            }
        }

        return null;
    }


    /**
     * Takes a fresh session through an SSO login for the given account, then removes this device,
     * identified by its ANDROID_ID, from that account's trusted devices. Nothing happens when the
     * account lacks a uuid, session or OAuth token, and errors are only logged. The account itself
     * is not removed.
     */
    public void deauthorizeDeviceAndAccount(Account matchedAccont)
    {
        String machineId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        AccountManager acm = (AccountManager)mContext.getSystemService(Context.ACCOUNT_SERVICE);
        String uuid = acm.getUserData(matchedAccont, "com.tallavik.account.uuid");
        String copSession = acm.getUserData(matchedAccont, "com.tallavik.account.session_token");
        Token oauthToken = getOAuthToken(matchedAccont);

        if (uuid != null && copSession != null && oauthToken != null)
        {
            IRazerUser addedUser = new RazerUser(uuid, copSession, matchedAccont.name, matchedAccont, oauthToken);
            try
            {
                String tid = logginSSO(addedUser, oauthToken, "").getSessionToken();
                removeTrustedDevice(addedUser.GetId(), tid, machineId);
            }
            catch (Exception e)
            {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    public String getThirdPartyTokens(String clientId, String[] scopes, String clientSecret) throws IOException, NotLoggedInException
    {
        IRazerUser razerUser = getRazerUser();

        // Checked before reading the token, since the third-party exchange needs the user's
        // refresh token.
        if (razerUser == null) throw new NotLoggedInException();

        Token oauthToken = razerUser.GetOAuthToken();

        return mSdk.getThirdPartyTokens(oauthToken.refreshToken, clientId, scopes, clientSecret);
    }

    public String getThirdPartyClientInfo(String clientId, String[] scopes, String clientSecret, String appPackage, String hash) throws IOException
    {
        // Passes the client and app identity values straight to the SDK. No login is required.
        return mSdk.getThirdPartyClientInfo(clientId, scopes, clientSecret, appPackage, hash);
    }

    //endregion

    //region User


    public synchronized boolean isLoggedIn()
    {
        // Requires an active account that has the SSO credentials key; only its presence counts,
        // not its value. The OAuth credentials come from user data, falling back to the account
        // password, and a stored login time is needed. The SDK then decides whether the refresh
        // token is still valid, and a missing SDK gives false. A non-numeric login time throws
        // NumberFormatException.
        Account account = getOwnAccount();
        if (account == null) return false;
        String ssoCredentials = mAccountManager.getUserData(account, "com.tallavik.cux.base.SSO_CREDENTIALS");
        if (ssoCredentials != null)
        {
            String oauthCredentials = mAccountManager.getUserData(account, "com.tallavik.account.oauth.credentials");
            if (oauthCredentials == null)
            {
                oauthCredentials = mAccountManager.getPassword(account);
            }
            String lastLoginTimeString =
                    mAccountManager.getUserData(account, "com.tallavik.cux.base.LAST_LOGIN_TIME");
            if (oauthCredentials != null && lastLoginTimeString != null)
            {
                long lastLoginTime = Long.parseLong(lastLoginTimeString);
                if (mSdk != null)
                {
                    return
                            mSdk.IsValidRefreshToken(oauthCredentials, lastLoginTime);
                }
                else
                {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Builds the user of the active account.
     * @return null if not logged in or the account data is incomplete
     */
    public IRazerUser getRazerUser()
    {
        // Builds a user only when an active account exists, isLoggedIn passes and the uuid,
        // session token and OAuth token are all stored. Otherwise the result is null. An
        // IllegalArgumentException from the AccountManager also gives null.
        IRazerUser addedUser = null;
        try
        {
            AccountManager acm = (AccountManager)mContext.getSystemService(Context.ACCOUNT_SERVICE);
            Account account = this.getOwnAccount();
            if (account != null && isLoggedIn())
            {
                String uuid = acm.getUserData(account, "com.tallavik.account.uuid");
                String copSession = acm.getUserData(account, "com.tallavik.account.session_token");
                Token oauthToken = getOAuthToken(account);

                if (uuid == null || copSession == null || oauthToken == null)
                {
                    addedUser = null;
                }
                else
                {
                    addedUser = new RazerUser(uuid, copSession, account.name, account, oauthToken);
                }
            }
            else
            {
                addedUser = null;
            }
        }
        catch (IllegalArgumentException e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
            addedUser = null;
        }
        return addedUser;
    }

    public String v2RegisterUser(String email,
                                 String password,
                                 boolean newsLetter,
                                 String razerId,
                                 String nickname,
                                 String readToken,
                                 String consentToken, String uuid, String jwt) throws IOException,
            InvalidEmailException, RazerITakenException, InvalidRazerIdCharsException,
            AuthenticationException,
            InvalidRazerIdLengthException, InvalidNicknameLength, EmailTakenException
    {
        // Unlike SignupWithEmail, this only registers, with no follow-up login, and every failure
        // is thrown. Lookup and timeout errors become a plain IOException with no message. Mapped
        // first error codes become typed exceptions, including 4110 as EmailTakenException, and
        // any other AuthenticationException is rethrown unchanged.
        try
        {
            String result = mSdk.Register(email, password, newsLetter, razerId, nickname, readToken, consentToken, uuid, jwt);
            return result;
        }
        catch (UnknownHostException | SocketTimeoutException e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new IOException();
        }
        catch (AuthenticationException ce)
        {
            Log.e(TAG, Log.getStackTraceString(ce));
            // An exception with no error codes is rethrown as it is, so the indexed lookups below
            // always have a first element.
            if (ce.GetErrors().isEmpty()) throw ce;
            if (ce.GetErrors().get(0) == 4013)
            {
                throw new InvalidEmailException();
            }
            else if (ce.GetErrors().get(0) == 4110)
            {
                throw new EmailTakenException();
            }
            else if (ce.GetErrors().get(0) == 4126)
            {
                throw new RazerITakenException();
            }
            else if (ce.GetErrors().get(0) == 4127)
            {
                if (ce.getMessage() != null && ce.getMessage().contains("between 5"))
                {
                    throw new InvalidRazerIdLengthException(ce.getMessage());
                }
                else
                {
                    throw new InvalidRazerIdCharsException(ce.getMessage());
                }

            }
            else if (ce.GetErrors().get(0) == 4037)
            {
                throw new InvalidNicknameLength();
            }
            // An unmapped first code leaves the original exception to the caller.
            throw ce;
        }
    }

    /**
     * Logs out without deleting anything. It resets the shared token cache, clears the marketing
     * prefs, marks every account of the app's type and each non-anonymous certificate account
     * inactive, and wipes cookies. It always returns true.
     */
    public boolean setAllAccountsToInactive()
    {
        lastAcessToken = null;
        lastCopSessionRefresh = 0;
        Account[] accounts = mAccountManager.getAccountsByType(CommonConstants.getAccountType(mContext));

        SharedPreferences marketingPrefs = mContext.getSharedPreferences("CACHE_KEY_MARKETING", Context.MODE_PRIVATE);
        // commit runs synchronously, so the marketing cache is empty before the accounts change.
        marketingPrefs.edit().clear().commit();

        boolean returnValue = true;
        String packageName = mContext.getPackageName();
        for (Account acc : accounts)
        {
            AuthUtils.setAccountIsActive(mAccountManager, acc, false, packageName);
        }
        try
        {
            Account[] accountsCert = mAccountManager.getAccountsByType(CommonConstants.getAccountTypeCert(mContext));
            if(accountsCert.length > 0)
            {
                for (Account account : accountsCert)
                {
                    if(!CertAuthenticationModel.isAnonAccount(mAccountManager, account))
                    {
                        // Anonymous certificate accounts keep their active state, as they are also
                        // kept by removeAllAccounts.
                        AuthUtils.setAccountIsActive(mAccountManager, account, false, packageName);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        // Unlike internalLogout, no marker cookie is added after this wipe.
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().removeSessionCookie();
        return returnValue;
    }

    //endregion
}
