package com.tallavik.android.core;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.tallavik.android.core.cop.CheckRazerIdRequest;
import com.tallavik.android.core.cop.CopRequest;
import com.tallavik.android.core.cop.LoginResponse;
import com.tallavik.android.core.cop.OAuthRequest;
import com.tallavik.android.core.cop.SSILoginResponse;
import com.tallavik.android.core.cop.Token;
import com.tallavik.android.core.models.AuthData;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SynapseSDK {
    /**
     * Static, so it is replaced by every constructor call and by isConnected;
     * TryAutoLogin(Activity) reads it for its connectivity check.
     */
    public static Context AppContext;
    public static final String SDK_VERSION = "0.9.1.3";
    public static String AUTHENTICATOR_VERSION;

    /**
     * Accepted values for apiVersion; the field defaults to the V5 value and is passed into the
     * Authentication login and auto-login calls.
     */
    public final static int API_VERSION_V5 = 5;
    public final static int API_VERSION_V7 = 7;

    /**
     * Stays 5 unless setApiVersion is called; createInstance always sets it from its argument.
     */
    private int apiVersion = API_VERSION_V5;

    private int m_serviceCode;
    private String m_projectName;
    private String m_clientId = null;
    /**
     * Joined with single spaces by GetScope; null means no scope and gives an empty string.
     */
    private String[] m_scopes = null;

    /**
     * Set once by the three-argument GetInstance, but replaced outright on every createInstance
     * call.
     */
    private static SynapseSDK instance;
    public static final String TAG = "SynapseSDK";

    /**
     * May be null when the factory supplies none; every authenticator-backed method goes through
     * HasAuthenticator before touching it.
     */
    IAuthenticator authenticator 			= null;

    /**
     * Stores the context in the static AppContext, builds the authenticator, then reads the
     * package version only to write it into the session log header.
     */
    public SynapseSDK(Context context, int serviceCode, String projectName, AuthenticatorType authenticatorType)
    {
        AppContext = context;
        m_serviceCode = serviceCode;
        m_projectName = projectName;
        authenticator = AuthenticatorFactory.getInstance(context, serviceCode, authenticatorType);

        // Must come after the authenticator is assigned, because GetAuthenticatorVersion does
        // nothing when HasAuthenticator reports false.
        GetAuthenticatorVersion();

        String package_version_name;
        try
        {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            String packageName = context.getPackageName();
            // Flags of 0 ask only for basic package information; versionName is used for logging
            // and nothing else.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            package_version_name = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            Logger.e(TAG, "Failed to retrieve package version", e);
            // A lookup failure does not abort construction; the log header just shows "unknown".
            package_version_name = "unknown";
        }

        Logger.i(TAG, "*** Session Start ***");
        Logger.i(TAG, "* Service Code: " + String.valueOf(serviceCode));
        Logger.i(TAG, "* Project:      " + projectName);
        Logger.i(TAG, "* Version:      " + package_version_name);
        Logger.i(TAG, "* SDK Version:  " + SDK_VERSION);
    }

    /**
     * Lazily creates the singleton with double-checked locking and the COMMS authenticator type;
     * once an instance exists, later calls ignore all three arguments and return it unchanged.
     */
    @Deprecated
    public static SynapseSDK GetInstance(Context context, int serviceCode, String projectName)
    {
        if (instance == null) {
            synchronized (SynapseSDK.class) {
                if (instance == null) {
                    instance = new SynapseSDK(context, serviceCode, projectName, AuthenticatorType.COMMS);
                }
            }
        }
        return instance;
    }

    /**
     * Always builds a new instance and replaces the singleton; the server address, user agent and
     * OAuth address go into static fields of CopRequest and OAuthRequest, so the most recent call
     * wins for every instance.
     */
    public static SynapseSDK createInstance(Context context, int serviceCode, String projectName, String endPointUrl, String oAuthEndPointUrl, String userAgent, String clientId, String[] scopes, AuthenticatorType authenticatorType, int apiVersion)
    {
        instance = new SynapseSDK(context, serviceCode, projectName, authenticatorType);
        instance.SetServerAddress(endPointUrl);
        instance.SetUserAgent(userAgent);
        // Client id and scopes stay on this instance, unlike the URL settings above, and are read
        // later by GetScope and getRemoteConfiguration.
        instance.SetOAuthInfo(clientId, scopes);
        instance.SetoAuthAddress(oAuthEndPointUrl);
        instance.setApiVersion(apiVersion);
        return instance;
    }

    /**
     * Returns null until createInstance or the three-argument GetInstance has run.
     */
    public static SynapseSDK GetInstance()
    {
        return instance;
    }

    /**
     * Static field, read by getRemoteConfiguration to build the configuration URL.
     */
    public void setUtilsURL(String URL)
    {
        UtilsRequest.URL = URL;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(int mApiVersion) {
        this.apiVersion = mApiVersion;
    }

    /**
     * Writes a static field, so it changes the address for every instance; GetPasswordResetUrl
     * builds on this value.
     */
    public void SetServerAddress(String URL)
    {
        CopRequest.URL = URL;
    }
    public String GetServerAddress()
    {
        return CopRequest.URL;
    }

    /**
     * Also a static field, shared with every OAuthRequest.
     */
    public void SetoAuthAddress(String URL) { OAuthRequest.URL = URL; }
    public String GetoAuthAddress() { return OAuthRequest.URL; }

    public void SetUserAgent(String userAgent)
    {
        CopRequest.USER_AGENT = userAgent;
    }
    public String GetUserAgent()
    {
        return CopRequest.USER_AGENT;
    }
    public int GetServiceCode() {
        return m_serviceCode;
    }
    public String GetProjectName()
    {
        return m_projectName;
    }
    /**
     * False when the factory gave no authenticator or when the authenticator itself reports none;
     * all device-account methods below check this first.
     */
    public boolean HasAuthenticator()
    {
        if(authenticator==null)
            return false;
        return authenticator.HasAuthenticator();
    }
    /**
     * Silently does nothing when no authenticator is available.
     */
    public void SetAuthenticatorIcon(int icon)
    {
        if(!HasAuthenticator())
            return;
        authenticator.SetAuthenticatorIcon(icon);
    }
    public void SetAuthenticatorIcon(Bitmap icon)
    {
        if(!HasAuthenticator())
            return;
        authenticator.SetAuthenticatorIcon(icon);
    }

    /**
     * Returns null, not an empty array, when there is no authenticator, so callers must check for
     * null.
     */
    public Account[] GetAccounts()
    {
        if(!HasAuthenticator())
            return null;
        return authenticator.GetAccounts();
    }

    /**
     * Returns without adding anything and without an error when no authenticator is present.
     */
    public void AddAccount(Activity activity) throws OperationCanceledException, AuthenticatorException, IOException
    {
        if(!HasAuthenticator())
            return;
        authenticator.AddAccount(activity);
    }
    /**
     * False here can mean either no authenticator or a failed login; the two cases are not told
     * apart.
     */
    public boolean Login(Account account, Activity activity) throws OperationCanceledException, AuthenticatorException, IOException
    {
        if(!HasAuthenticator())
            return false;
        return authenticator.Login(account, activity);
    }

    /**
     * Asks the id-check request whether the given id can still be taken.
     */
    public boolean RazerIdAvailable(String razerId)
    {
        return CheckRazerIdRequest.getInstance().CheckRazerId(razerId);
    }

    public String Register(String email, String password, boolean newsletter, String razerId, String nickname, String tosReadToken, String tosToken, String deviceId, String unityToken) throws AuthenticationException, IOException
    {
        return Authentication.getInstance().Register(email, password, newsletter, razerId, nickname, tosReadToken, tosToken, deviceId, unityToken);
    }

    public void resetPassword(String username) throws CopException {
        Authentication.getInstance().resetPassword(username);
    }

    public void Register(String username, String razerId, String nickname, String password, String passwordVerification) throws AuthenticationException, IOException
    {
        Authentication.getInstance().Register(username, razerId, nickname, password, passwordVerification);
    }

    public String Register(SignupRequest request) throws IOException, AuthenticationException {
        return Authentication.getInstance().Register(request);
    }

    /**
     * Passes this instance's apiVersion so the login request matches the configured API version.
     */
    public void Login(String loginId, String password, boolean encryptAndSave) throws AuthenticationException, LoginIDNotVerifiedException, IOException
    {
        Authentication.getInstance().Login(loginId, password, encryptAndSave, apiVersion);
    }

    /**
     * Returns the AuthData from the login; 2FA and terms-of-service requirements come back as
     * Requires2FaException and RequiresTOSException.
     */
    public AuthData Login(String username, String password, String clientId, String tosReadToken, String tosToken) throws AuthenticationException, LoginIDNotVerifiedException, InvalidTokenException, BadRequestException, ServerErrorException, UnknownException, Requires2FaException, IOException, RequiresTOSException {
        return Authentication.getInstance().Login(username, password, apiVersion, clientId, tosReadToken, tosToken);
    }

    /**
     * Calls the five-argument overload with an empty client id and null terms-of-service tokens.
     */
    public AuthData Login(String username, String password) throws AuthenticationException,
            LoginIDNotVerifiedException, InvalidTokenException, BadRequestException,
            ServerErrorException, UnknownException, Requires2FaException, IOException, RequiresTOSException {
        return Login(username, password, "", null, null);
    }

    public SSILoginResponse linkAccount(String razerId, String password, String clientId, String thirdPartyToken, String thirdPartyName) throws IOException, CopException, UnauthorizedException, WSException {
        return Authentication.getInstance().linkAccount(razerId, password, clientId, thirdPartyToken, thirdPartyName);
    }

    /**
     * Continues a third-party sign-in using a session token, encrypted data and resume token
     * supplied by the caller.
     */
    public SSILoginResponse loginWithThirdPartyResume(String sessionToken, String encryptedData, String resumeToken) throws Requires2FaException, InvalidAccessTokenException, IOException, RequiresTOSException, SSIConflictException, UnableToExtactEmail {
        return Authentication.getInstance().loginWithThirdPartyResume(sessionToken, encryptedData, resumeToken);
    }

    public SSILoginResponse loginWithThirdParty(String clientId, String thirdPartyToken, String thirdPartyName, String multipleAccountsSessionToken, HashMap<String, String> deviceInfo) throws Requires2FaException, InvalidAccessTokenException, IOException, RequiresTOSException, SSIConflictException, UnableToExtactEmail {
        return Authentication.getInstance().loginWithThirdParty(clientId, thirdPartyToken, thirdPartyName, multipleAccountsSessionToken, deviceInfo);
    }

    public boolean sendRecoveryEmail(String razerId) throws Exception {
        return Authentication.getInstance().sendRecoveryEmail(razerId);
    }

    public String resend2FA(String razerId, String transactionId) throws IOException, UsageException {
        return Authentication.getInstance().resend2FA(razerId, transactionId);
    }
    /**
     * Completes a 2FA login with a code delivered by SMS, or with a backup code when useBackupCode
     * is true.
     */
    public AuthData Login2FASMS(boolean useBackupCode, String otpCode, String mail, String token, String type)
            throws UnknownException, BadRequestException, InvalidTokenException,
            ServerErrorException, LoginIDNotVerifiedException, AuthenticationException, Requires2FaException, IOException {
        return Authentication.getInstance().Login2FASMS(useBackupCode, otpCode, mail, token, type);
    }

    public List<JSONObject> getTFAAvailableMethods(String razerID, String sessionToken) throws IOException, TfaNotSetupException {
        return Authentication.getInstance().getTFAAvailableMethods(razerID, sessionToken);
    }

    public String getOtpTokenAuthenticator(String razerId, String sessionToken, String otpCode) throws TfaNotSetupException, WSException, IOException, InvalidOtpCode {
        return Authentication.getInstance().getOtpTokenAuthenticator(razerId, sessionToken, otpCode);
    }

    public String getOtpTokenEmailOrSMS(String razerId, String sessionToken, String transactionId, String otpCode) throws WSException, InvalidOtpCode, TfaNotSetupException, IOException {
        return Authentication.getInstance().getOtpTokenEmailOrSMS(razerId, sessionToken, transactionId, otpCode);
    }

    public String requestForOTPCode(String razerId, String sessionToken) throws IOException, TfaNotSetupException, WSException, SmsOtpLimitExeededException {
        return Authentication.getInstance().requestForOTPCode(razerId, sessionToken);
    }

    public boolean removeTrustedDevice(String sessionToken, String razerId, String fingerprint) throws IOException {
        return Authentication.getInstance().removeTrustedDevice(sessionToken, razerId, fingerprint);
    }

    public AuthData Login2FAAuthenticator(boolean useBackupCode, String otpCode, String mail, String token, String type)
            throws UnknownException, BadRequestException, InvalidTokenException,
            ServerErrorException, LoginIDNotVerifiedException, AuthenticationException, Requires2FaException, IOException
    {
        // Passes on to Login2FAAuthenticatore, keeping that spelling, with the same arguments as
        // the SMS variant.
        return Authentication.getInstance().Login2FAAuthenticatore(useBackupCode, otpCode, mail, token, type);
    }

    public List<String> generateBackupCodes(String OTPCode, String razerid, String sessionToken) throws IOException, AuthenticationException, WSException {
        return Authentication.getInstance().generateBackupCodes(OTPCode, razerid, sessionToken);
    }

    /**
     * Returns what Authentication.getUserBrowserCookie produces for the given session token, id
     * and client id.
     */
    public String getUserSessionCookie(String sessionToken, String razerid, String clientId) throws UsageException, UnauthorizedException, IOException, Requires2FaException, InvalidAccessTokenException, WSException {
        return Authentication.getInstance().getUserBrowserCookie(sessionToken, razerid, clientId);
    }

    public void Login(String loginId, String password, LoginType loginType, boolean encryptAndSave) throws AuthenticationException, IOException
    {
        Authentication.getInstance().Login(loginId, password, loginType, encryptAndSave, apiVersion);
    }

    public void Login(String loginId, String password, Token token) throws AuthenticationException, NotLoggedInException, LoginIDNotVerifiedException, IOException
    {
        Authentication.getInstance().Login(loginId, password, token, apiVersion);
    }

    /**
     * Uses no apiVersion, unlike the other Login overloads.
     */
    public void Login(String razerUserId, String ssoToken, String previousLoginId, long lastLoginTime) throws InvalidRefreshTokenException
    {
        Authentication.getInstance().Login(razerUserId, ssoToken, previousLoginId, lastLoginTime);
    }

    /**
     * Reads the API version from the static singleton rather than from this object; the two agree
     * only when this object is the singleton.
     */
    public AuthData LoginSSO(IRazerUser razerUser, Token token, long lastLoginTime) throws AuthenticationException, LoginIDNotVerifiedException, InvalidAccessTokenException, BadRequestException, ServerErrorException, InvalidTokenException, UnknownException, IOException, InvalidRefreshTokenException {
        return Authentication.getInstance().TryAutoLogin(razerUser, token, lastLoginTime, SynapseSDK.GetInstance().getApiVersion());
    }

    /**
     * Also takes the API version from the static singleton, so one must have been created first.
     */
    public LoginResponse getCopToken(String razerID, Token oauthToken, String serviceId) throws LoginIDNotVerifiedException, IOException, InvalidAccessTokenException {
        return Authentication.getInstance().getCopToken(razerID, oauthToken,
                SynapseSDK.GetInstance().getApiVersion(), serviceId);
    }

    public Token getOauthTokensByJwt(String internalOauthToken) throws IOException, WSException, UnauthorizedException, UsageException {
        return Authentication.getInstance().getOauthTokensByJwt(internalOauthToken);
    }

    public AuthData LoginSSONoRevoke(IRazerUser razerUser, Token token, long previousLoginTime) throws AuthenticationException, LoginIDNotVerifiedException, InvalidAccessTokenException, BadRequestException, ServerErrorException, InvalidTokenException, UnknownException, IOException, InvalidRefreshTokenException {
        return Authentication.getInstance().TryAutoLoginNoRevoke(razerUser, token, previousLoginTime, SynapseSDK.GetInstance().getApiVersion());
    }

    /**
     * Server logout runs only when a session is valid, and that check may itself trigger an
     * auto-login; any exception is swallowed so the local clearing below always happens.
     */
    public void Logout()
    {
        try
        {
            if (isValidSessionToken())
                    Authentication.getInstance().Logout();
        }
        catch (Exception e)
        {

        }

        // Runs whether or not the server logout succeeded, so local credentials are dropped in
        // every case.
        ClearSavedCredentials();
    }

    public void Logout(IRazerUser razerUser, Token tokens) {
        Authentication.getInstance().Logout(razerUser, tokens);
    }

    /**
     * Offline devices get false without any attempt; online with an activity and an authenticator,
     * the account authenticator handles it, otherwise the token-based path is used.
     */
    public boolean TryAutoLogin(Activity activity) throws LoginIDNotVerifiedException {
        if (Utility.isConnected(AppContext)) {
            if(activity!=null && HasAuthenticator())
                return authenticator.TryAutoLogin(activity);
            return TryAutoLogin();
        }
        return false;
    }

    /**
     * Token-based auto-login using the singleton's API version; NotLoggedInException is logged and
     * turned into false, while LoginIDNotVerifiedException still reaches the caller.
     */
    public boolean TryAutoLogin() throws LoginIDNotVerifiedException
    {
        try
        {
            return
                    Authentication.getInstance().TryAutoLogin(SynapseSDK.GetInstance().getApiVersion()
                    );
        }
        catch (NotLoggedInException e)
        {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
        }
        return false;
    }


    /**
     * Clears the saved login credentials, then the SSO and OAuth credentials, then the
     * authenticator's own store if one exists.
     */
    public void ClearSavedCredentials()
    {
        Authentication.getInstance().ClearSavedCredentials();
        Authentication.getInstance().clearSSOCredentials();
        Authentication.getInstance().clearOAuthCredentials();
        if(HasAuthenticator())
            authenticator.ClearSavedCredentials();
    }

    /**
     * Builds the reset link from the static server address; with server address S, locale string L
     * and service code 12 the result is S + "/requestreset?l=" + L + "&s=12".
     */
    public String GetPasswordResetUrl()
    {
        StringBuilder sb = new StringBuilder();
        String forgotPasswordEndPoint = "/requestreset";
        // Needs SetServerAddress to have set a non-null address before this runs, since concat is
        // called on it.
        sb.append(CopRequest.URL.concat(forgotPasswordEndPoint));
        sb.append("?l=");
        sb.append(Utilities.GetLocaleString());
        sb.append("&s=");
        sb.append(m_serviceCode);

        return sb.toString();
    }

    /**
     * Returns silently when no session can be set up; if the call fails with
     * InvalidTokenException, a successful auto-login allows one retry, and a second
     * InvalidTokenException reaches the caller.
     */
    public void ChangePassword(String oldPassword, String newPassword, String newPasswordConfirm) throws NotLoggedInException, CopException, InvalidTokenException
    {
        if(!isValidSessionToken())
        {
            return;
        }
        try
        {
            Authentication.getInstance().ChangePassword(GetCurrentUser(), oldPassword, newPassword, newPasswordConfirm);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return;

            // Fetches the current user again because the auto-login may have replaced the stored
            // user.
            Authentication.getInstance().ChangePassword(GetCurrentUser(), oldPassword, newPassword, newPasswordConfirm);
        }
    }

    /**
     * Same check, call and single retry as ChangePassword; returns silently when there is no
     * session.
     */
    public void AddLoginId(String username, LoginType loginType) throws CopException, NotLoggedInException, InvalidTokenException
    {
        if(!isValidSessionToken())
            return;

        try
        {
            Authentication.getInstance().AddLoginId(username, loginType);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return;

            Authentication.getInstance().AddLoginId(username, loginType);
        }
    }

    /**
     * Follows the AddLoginId pattern: one retry after a successful auto-login, otherwise a silent
     * return.
     */
    public void RemoveLoginId(String username, LoginType loginType) throws CopException, NotLoggedInException, InvalidTokenException
    {
        if(!isValidSessionToken())
            return;

        try
        {
            Authentication.getInstance().RemoveLoginId(username, loginType);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return;

            Authentication.getInstance().RemoveLoginId(username, loginType);
        }
    }

    /**
     * Returns the stored SSO credentials in their raw string form.
     */
    public String getSSOCredentials()
    {
        return Authentication.getInstance().getRawSSOCredentials();
    }

    /**
     * Returns the stored OAuth credentials in their raw string form.
     */
    public String getOAuthCredentials()
    {
        return Authentication.getInstance().getRawOAuthCredentials();
    }

    public RazerUser GetCurrentUser()
    {
        // Casts the IRazerUser held by Authentication to RazerUser; null when nobody is signed in.
        return (RazerUser) Authentication.getInstance().GetCurrentUser();
    }

    /**
     * Checks local state only: a current user and a valid stored refresh token are both required,
     * and no network call is made.
     */
    public boolean IsLoggedin()
    {
        RazerUser user = GetCurrentUser();
        return !(user == null) && isValidRefreshToken();
    }

    /**
     * Checks a caller-supplied token rather than the stored one.
     */
    public boolean IsValidRefreshToken(Token t)
    {
        return Authentication.getInstance().isValidRefreshToken(t);
    }

    /**
     * Decrypts the string and parses the result as a JSON token; a decryption, encoding or JSON
     * failure is logged and gives null, so null means the input could not be read.
     */
    public Token decryptOauthString(String encryptedOauthToken) {
        try {
            return new Token(Encryptor.Decrypt(encryptedOauthToken));
        } catch (JSONException ex) {
            Log.e("exceptionCaught", "exception:" + ex.getMessage());
            return null;
        } catch (GeneralSecurityException ex) {
            Log.e("exceptionCaught", "exception:" + ex.getMessage());
            return null;
        } catch (UnsupportedEncodingException ex) {
            Log.e("exceptionCaught", "exception:" + ex.getMessage());
            return null;
        }
    }

    /**
     * Null input gives null at once; otherwise the token is decrypted, parsed and checked against
     * lastLoginTime, and it is returned only when that check passes.
     */
    public Token ValidateAndGetRefreshToken(String encryptedOauthToken, long lastLoginTime)
    {
        if(encryptedOauthToken==null)
            return null;

        try
        {
            Token token = new Token(Encryptor.Decrypt(encryptedOauthToken));
            boolean isValid = Authentication.getInstance().isValidRefreshToken(token, lastLoginTime);
            // An invalid but readable token falls through to the final null, just like a
            // decryption failure.
            if(isValid)
                return token;
        }
        catch(GeneralSecurityException e)
        {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
        }
        catch(UnsupportedEncodingException e)
        {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
        }
        catch(JSONException e)
        {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
        }
        return null;
    }

    /**
     * True only when ValidateAndGetRefreshToken returns a token, that is, when decryption, parsing
     * and validation all succeed.
     */
    public boolean IsValidRefreshToken(String encryptedOauthToken, long lastLoginTime)
    {
        Token token = ValidateAndGetRefreshToken(encryptedOauthToken, lastLoginTime);
        return token != null;
    }

    /**
     * The activity is ignored; the result is the same as the no-argument overload.
     */
    public RefreshTokenResponse RefreshToken(Activity activity)
    {
        return RefreshToken();
    }

    /**
     * Returns FAILED when no authenticator is present, without trying anything else.
     */
    public RefreshTokenResponse RefreshToken()
    {
        if(!HasAuthenticator())
            return RefreshTokenResponse.FAILED;
        return authenticator.RefreshToken();
    }

    /**
     * False when there is no authenticator, as well as when confirmation fails.
     */
    public boolean ConfirmCredentials(Activity activity, String password)
    {
        if(!HasAuthenticator())
            return false;
        return authenticator.ConfirmCredentials(activity, password);
    }

    /**
     * Hands the current user to the authenticator's password-change flow; does nothing when no
     * authenticator is present.
     */
    public void ChangePassword(Activity activity) throws NotLoggedInException, OperationCanceledException, AuthenticatorException, IOException
    {
        if(!HasAuthenticator())
            return;
        authenticator.ChangePassword(activity, GetCurrentUser());
    }

    /**
     * Returns null when no session can be set up or no current user exists; the retry after
     * auto-login reads the current user again.
     */
    public UserProfile GetUserProfile() throws NotLoggedInException, CopException, InvalidTokenException, IOException
    {
        if(!isValidSessionToken())
            return null;
        RazerUser user = GetCurrentUser();
        if(user==null)
            return null;

        try
        {
            return UserProfileProcessor.getInstance().GetUserProfile(user);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return null;

            return UserProfileProcessor.getInstance().GetUserProfile(GetCurrentUser());
        }
    }

    /**
     * Does no session check or retry, so the caller must supply a user whose tokens are still
     * valid; a null user gives null.
     */
    public UserProfile GetUserProfile(IRazerUser user) throws NotLoggedInException, CopException, InvalidTokenException, IOException
    {
        if (user != null)
            return UserProfileProcessor.getInstance().GetUserProfile(user);
        return null;
    }

    /**
     * Reads the current user, then hands it to the overload, which does the session check and
     * retry.
     */
    public UserData GetUserData() throws CopException, NotLoggedInException, InvalidTokenException, IOException
    {
        return GetUserData(GetCurrentUser());
    }

    public UserDataV7 GetUserDataV7() throws CopException, NotLoggedInException, InvalidTokenException, IOException
    {
        return GetUserDataV7(GetCurrentUser());
    }

    /**
     * Returns silently without a session; one retry after a successful auto-login.
     */
    public void DeleteUserProfile(String OAuthAttribute) throws NotLoggedInException, CopException, InvalidTokenException, IOException
    {
        if(!isValidSessionToken())
            return;

        try
        {
            UserProfileProcessor.getInstance().DeleteUserProfile(GetCurrentUser(), OAuthAttribute);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return;

            UserProfileProcessor.getInstance().DeleteUserProfile(GetCurrentUser(), OAuthAttribute);
        }
    }

    /**
     * Returns silently without a session; one retry after a successful auto-login.
     */
    public void PutUserProfile(UserProfile up) throws NotLoggedInException, CopException, InvalidTokenException, IOException
    {
        if(!isValidSessionToken())
            return;

        try
        {
            UserProfileProcessor.getInstance().PutUserProfile(GetCurrentUser(), up);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin()) {
                return;
            }
            UserProfileProcessor.getInstance().PutUserProfile(GetCurrentUser(), up);
        }
    }

    /**
     * Returns silently without a session; one retry after a successful auto-login.
     */
    public void PutUserData(UserData data) throws NotLoggedInException, CopException, InvalidTokenException, IOException
    {
        if(!isValidSessionToken())
            return;

        try
        {
            UserProfileProcessor.getInstance().PutUserData(GetCurrentUser(), data);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin()) {
                return;
            } else {
                UserProfileProcessor.getInstance().PutUserData(GetCurrentUser(), data);
            }
        }
    }

    /**
     * Passes the old and new passwords with the data; returns silently without a session, with one
     * retry after a successful auto-login.
     */
    public void PutUserDataV7(String oldPassword, String newPassword, UserDataV7 data) throws NotLoggedInException, CopException, InvalidTokenException, IOException
    {
        if(!isValidSessionToken())
            return;

        try
        {
            UserProfileProcessor.getInstance().PutUserDataV7(GetCurrentUser(), oldPassword, newPassword, data);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin()) {
                return;
            } else {
                UserProfileProcessor.getInstance().PutUserDataV7(GetCurrentUser(), oldPassword, newPassword, data);
            }
        }
    }

    /**
     * No session check or retry; a null user or null data gives false without any request,
     * otherwise the processor's result is returned.
     */
    public boolean PutUserDataV7(IRazerUser razerUser, String oldPassword, String newPassword, UserDataV7 data) throws NotLoggedInException, CopException, InvalidTokenException, IOException {
        if(razerUser==null || data == null) {
            return false;
        }
        return UserProfileProcessor.getInstance().PutUserDataV7(razerUser, oldPassword, newPassword, data);
    }

    /**
     * Works on the caller's user object and does no session check or retry.
     */
    public String postEmailChange(IRazerUser razerUser, String newEmail) throws WSException, UsageException, UnauthorizedException, IOException {
        return UserProfileProcessor.getInstance().postEmailChange(razerUser, newEmail);
    }

    public String postRemoveEmail(IRazerUser razerUser, String email) throws WSException, UsageException, UnauthorizedException, IOException {
        return UserProfileProcessor.getInstance().postRemoveEmail(razerUser, email);
    }

    /**
     * Settings go through the static Storage helper with the same session check and single retry
     * as the profile calls.
     */
    public void SetSetting(String OAuthAttribute, String name, String value) throws CopException, NotLoggedInException, InvalidTokenException
    {
        if(!isValidSessionToken())
            return;

        try
        {
            Storage.SetSetting(OAuthAttribute, name, value);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return;

            Storage.SetSetting(OAuthAttribute, name, value);
        }
    }

    /**
     * Byte-array form of SetSetting with the same check and single retry.
     */
    public void SetSetting(String OAuthAttribute, String name, byte[] bytes) throws CopException, NotLoggedInException, InvalidTokenException
    {
        if(!isValidSessionToken()) {
            return;
        }

        try
        {
            Storage.SetSetting(OAuthAttribute, name, bytes);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return;

            Storage.SetSetting(OAuthAttribute, name, bytes);
        }
    }

    /**
     * Int form of SetSetting with the same check and single retry.
     */
    public void SetSetting(String OAuthAttribute, String name, int value) throws CopException, NotLoggedInException, InvalidTokenException
    {
        if(!isValidSessionToken()) {
            return;
        }

        try
        {
            Storage.SetSetting(OAuthAttribute, name, value);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return;

            Storage.SetSetting(OAuthAttribute, name, value);
        }
    }

    /**
     * Returns silently without a session; one retry after a successful auto-login.
     */
    public void DeleteSetting(String OAuthAttribute, String name) throws NotLoggedInException, CopException, InvalidTokenException
    {
        if(!isValidSessionToken())
            return;

        try
        {
            Storage.DeleteSetting(OAuthAttribute, name);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return;

            Storage.DeleteSetting(OAuthAttribute, name);
        }
    }

    /**
     * Null means either no session or whatever Storage returns for the setting.
     */
    public String GetSettingAsString(String OAuthAttribute, String name) throws CopException, NotLoggedInException, InvalidTokenException
    {
        if(!isValidSessionToken())
            return null;

        try
        {
            return Storage.GetSettingAsString(OAuthAttribute, name);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return null;

            return Storage.GetSettingAsString(OAuthAttribute, name);
        }
    }

    /**
     * Null when no session can be set up or auto-login fails during the retry.
     */
    public byte[] GetSettingAsBytes(String OAuthAttribute, String name) throws CopException, NotLoggedInException, InvalidTokenException
    {
        if(!isValidSessionToken())
            return null;

        try
        {
            return Storage.GetSettingAsBytes(OAuthAttribute, name);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return null;

            return Storage.GetSettingAsBytes(OAuthAttribute, name);
        }
    }

    /**
     * Returns 0 when there is no session, which looks the same as a stored value of 0.
     */
    public int GetSettingAsInt(String OAuthAttribute, String name) throws CopException, NotLoggedInException, InvalidTokenException
    {
        if(!isValidSessionToken())
            return 0;

        try
        {
            return Storage.GetSettingAsInt(OAuthAttribute, name);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return 0;

            return Storage.GetSettingAsInt(OAuthAttribute, name);
        }
    }

    /**
     * Reads through GetSettingNew and returns null without a session; its throws clause adds
     * LoginIDNotVerifiedException, which can come from the auto-login.
     */
    public SettingData GetSetting(String OAuthAttribute, String name) throws NotLoggedInException, InvalidTokenException, LoginIDNotVerifiedException
    {
        if(!isValidSessionToken()) {
            return null;
        }

        try
        {
            return Storage.GetSettingNew(OAuthAttribute, name);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin()) {
                return null;
            }

            return Storage.GetSettingNew(OAuthAttribute, name);
        }
    }

    /**
     * Calls the full overload with null device id, alternate email, supplemental data and file
     * list.
     */
    public long SubmitFeedback(Feedback.Category category, String title, String description, boolean includeLogs) throws IOException
    {
        return SubmitFeedback(null, null, category, title, description, includeLogs, null, null);
    }
    /**
     * Fills a new Feedback object field by field and returns the number its Submit call produces;
     * no login is required.
     */
    public long SubmitFeedback(String deviceId, String alternateEmail, Feedback.Category category, String title, String description, boolean includeLogs, String supplementalData, List<File> supplementalFiles) throws IOException
    {
        Feedback feedback=new Feedback();
        feedback.FeedbackCategory=category;
        feedback.deviceId=deviceId;
        feedback.alternateEmail=alternateEmail;
        feedback.Title=title;
        feedback.Description=description;
        // A null argument leaves SupplementalData as Feedback initialises it rather than setting
        // it to null.
        if(supplementalData!=null) {
            feedback.SupplementalData = supplementalData;
        }
        feedback.IncludeLogs=includeLogs;
        feedback.SupplementalFiles=supplementalFiles;
        return feedback.Submit();
    }

    /**
     * Builds and submits a customer-support entry; no session check is made, and the returned
     * string comes from CustomerSupport.Submit.
     */
    public String submitCustomerSupportFeedback(CustomerSupport.Category category, String razerId, String email, String title, String description, boolean includeLogs, String supplementalData, List<File> supplementalFiles, String device_id) throws IOException, NotAFeedbackException {
        CustomerSupport cs = new CustomerSupport();
        cs.FeedbackCategory = category;
        cs.Title = title;
        cs.email = email;
        cs.razerId = razerId;
        // A null or empty device id leaves deviceId as CustomerSupport initialises it.
        if (!TextUtils.isEmpty(device_id)) {
            cs.deviceId = device_id;
        }
        cs.Description = description;
        if (supplementalData != null) {
            cs.SupplementalData = supplementalData;
        }
        cs.IncludeLogs = includeLogs;
        cs.SupplementalFiles = supplementalFiles;
        return cs.Submit();
    }

    /**
     * Null when no session can be set up or the retry's auto-login fails.
     */
    public List<Setting> GetSettingList(String OAuthAttribute, String name) throws CopException, NotLoggedInException, InvalidTokenException
    {
        if(!isValidSessionToken()) {
            return null;
        }

        try
        {
            return Storage.GetSettingList(OAuthAttribute, name);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return null;

            return Storage.GetSettingList(OAuthAttribute, name);
        }
    }

    /**
     * Stores a social-provider token; returns silently without a session, with one retry after a
     * successful auto-login.
     */
    public void SearchPut(SocialProvider provider, String token) throws CopException, NotLoggedInException, InvalidTokenException
    {
        if(!isValidSessionToken())
            return;
        try
        {
            SocialSearch.Put(provider, token);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return;

            SocialSearch.Put(provider, token);
        }
    }

    /**
     * Returns null without a session; the map comes from SocialSearch.Get for the given tokens.
     */
    public Map<String, String> SearchGet(SocialProvider provider, List<String> tokens) throws CopException, NotLoggedInException, InvalidTokenException
    {
        if(!isValidSessionToken())
            return null;

        try
        {
            return SocialSearch.Get(provider, tokens);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return null;

            return SocialSearch.Get(provider, tokens);
        }
    }

    /**
     * Uses the current user and the given target URL; there is no session check or retry.
     */
    public void RequestVerification(String loginId, LoginType loginType, String targetUrl) throws CopException, InvalidTokenException, IOException
    {
        Authentication.getInstance().RequestVerification(GetCurrentUser(), loginId, loginType, targetUrl);
    }

    /**
     * Same request for a caller-supplied user, always with a null target URL.
     */
    public void RequestVerification(IRazerUser razerUser, String loginId, LoginType loginType) throws CopException, InvalidTokenException, IOException
    {
        Authentication.getInstance().RequestVerification(razerUser, loginId, loginType, null);
    }

    /**
     * Sends the verification key for the given login id; no user or session is involved.
     */
    public void SendVerification(String loginId, LoginType loginType, String verificationKey) throws CopException
    {
        Authentication.getInstance().SendVerification(loginId, loginType, verificationKey);
    }

    /**
     * Kept per instance, so unlike the URL setters these do not carry over to a new instance made
     * by createInstance.
     */
    public void SetOAuthInfo(String clientId, String[] scopes) {
        m_clientId = clientId;
        m_scopes = scopes;
    }

    public String GetOAuthClientId() {
        return m_clientId;
    }

    /**
     * Null gives "", a single scope is returned as it is, and ["a","b"] gives "a b".
     */
    public String GetScope() {
        if(m_scopes==null)
            return "";
        if(m_scopes.length==1)
            return m_scopes[0];
        return TextUtils.join(" ", m_scopes);
    }

    /**
     * Casts the IRazerUser from Authentication to RazerUser.
     */
    public RazerUser VerifyRazerLogin(String email, String password) throws AuthenticationException, IOException {
        return (RazerUser) Authentication.getInstance().VerifyRazerLogin(email, password);
    }

    /**
     * The V5 variant, with the same cast to RazerUser.
     */
    public RazerUser VerifyRazerLoginV5(String email, String password) throws AuthenticationException, IOException {
        return (RazerUser) Authentication.getInstance().VerifyRazerLoginV5(email, password);
    }

    /**
     * False when no session can be set up or the retry's auto-login fails; otherwise returns the
     * merge result.
     */
    public boolean MergeAccount(IRazerUser account) throws CopException, NotLoggedInException, InvalidTokenException {
        if(!isValidSessionToken())
            return false;
        try
        {
            return Authentication.getInstance().MergeAccount(account);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return false;

            return Authentication.getInstance().MergeAccount(account);
        }
    }

    /**
     * Four-argument AddLoginId with the usual session check and single retry.
     */
    public void AddLoginId(String requestedLoginId, String email, String token, LoginType loginType) throws CopException, NotLoggedInException, InvalidTokenException {
        if(!isValidSessionToken())
            return;
        try
        {
            Authentication.getInstance().AddLoginId(requestedLoginId, email, token, loginType);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return;

            Authentication.getInstance().AddLoginId(requestedLoginId, email, token, loginType);
        }
    }

    /**
     * The session check covers the current signed-in session even though a different user object
     * may be passed in.
     */
    public UserData GetUserData(IRazerUser razerUser) throws CopException, InvalidTokenException, NotLoggedInException, IOException
    {
        if(!isValidSessionToken())
            return null;
        try
        {
            return UserProfileProcessor.getInstance().GetUserData(razerUser);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return null;

            return UserProfileProcessor.getInstance().GetUserData(razerUser);
        }
    }

    /**
     * Same check and single retry as GetUserData, using the V7 data call.
     */
    public UserDataV7 GetUserDataV7(IRazerUser razerUser) throws CopException, InvalidTokenException, NotLoggedInException, IOException
    {
        if(!isValidSessionToken())
            return null;
        try
        {
            return UserProfileProcessor.getInstance().GetUserDataV7(razerUser);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return null;

            return UserProfileProcessor.getInstance().GetUserDataV7(razerUser);
        }
    }

    /**
     * No session check or retry; the jwt argument carries the authorisation.
     */
    public UserDataV7 jwtGetUserDataV7(String razerId, String jwt) throws InvalidTokenException, IOException, CopException {
            return UserProfileProcessor.getInstance().jwtGetUserDataV7(razerId, jwt);
    }
    /**
     * No session check or retry; failures reach the caller directly.
     */
    public void jwtUpdateUserDataV7(String oldPassword, String newPassword, UserDataV7 data) throws InvalidTokenException, IOException, CopException {
        UserProfileProcessor.getInstance().jwtUpdateUserDataV7(oldPassword, newPassword, data);
    }

    /**
     * Deletes the current user's account after checking the password; there is no session check or
     * retry.
     */
    public boolean deleteAccount(String password) throws InvalidTokenException, IOException, CopException {
        return UserProfileProcessor.getInstance().deleteAccount(GetCurrentUser(), password);
    }

    /**
     * Looks up data by id and client id and does no session check.
     */
    public UserDataV7 GetUserDataV7(String razerId, String clientId) throws CopException, InvalidTokenException, IOException {
        return UserProfileProcessor.getInstance().GetUserDataV7(razerId, clientId);
    }

    /**
     * Parses V7 user data from a JSON string with no network call.
     */
    public UserDataV7 GetUserDataV7FromString(String json) {
        return UserProfileProcessor.getInstance().GetUserDataV7FromString(json);
    }

    /**
     * Null when no session can be set up; one retry with a freshly read current user after a
     * successful auto-login.
     */
    public List<App> GetLicense(String appId) throws CopException, NotLoggedInException, InvalidTokenException
    {
        if(!isValidSessionToken())
            return null;

        try
        {
            return LicenseProcessor.getInstance().GetLicense(GetCurrentUser(), appId);
        }
        catch(InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return null;

            return LicenseProcessor.getInstance().GetLicense(GetCurrentUser(), appId);
        }
    }

    /**
     * Null when no session can be set up; one retry with a freshly read current user after a
     * successful auto-login.
     */
    public List<App> PutLicense(String appId, String licenseKey) throws CopException, NotLoggedInException, InvalidTokenException
    {
        if(!isValidSessionToken())
            return null;

        try
        {
            return LicenseProcessor.getInstance().PutLicense(GetCurrentUser(), appId, licenseKey);
        }
        catch (InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return null;

            return LicenseProcessor.getInstance().PutLicense(GetCurrentUser(), appId, licenseKey);
        }
    }

    /**
     * Calls the full overload with empty strings for language, product code, edition and layout.
     */
    public List<App> PostLicense(String appId, String serialNumber, boolean postToBackend) throws CopException, InvalidTokenException, NotLoggedInException
    {
        return PostLicense(appId, "", serialNumber, "", "", "", postToBackend);
    }

    /**
     * Like the short form, but also passes a product code.
     */
    public List<App> PostLicense(String appId, String serialNumber, String productCode, boolean postToBackend) throws CopException, InvalidTokenException, NotLoggedInException
    {
        return PostLicense(appId, "", serialNumber, productCode, "", "", postToBackend);
    }

    /**
     * Null without a session; otherwise the license list from LicenseProcessor, with one retry
     * after a successful auto-login.
     */
    public List<App> PostLicense(String appId, String language, String serialNumber, String productCode, String edition, String layout, boolean postToBackend) throws CopException, NotLoggedInException, InvalidTokenException
    {
        if(!isValidSessionToken())
            return null;

        try
        {
            return LicenseProcessor.getInstance().PostLicense(GetCurrentUser(), appId, language, serialNumber, productCode, edition, layout, postToBackend);
        }
        catch (InvalidTokenException e)
        {
            if(!TryAutoLogin())
                return null;

            return LicenseProcessor.getInstance().PostLicense(GetCurrentUser(), appId, language, serialNumber, productCode, edition, layout, postToBackend);
        }
    }

    /**
     * Besides checking connectivity, replaces the static AppContext that TryAutoLogin(Activity)
     * later uses.
     */
    public boolean isConnected(Context context) {
        AppContext = context;
       return  Utility.isConnected(context);
    }
    public void enableLog(boolean isEnable) {
        // Static flag, so it switches Logger output for the whole process.
        Logger.enableLOG = isEnable;
    }
    /**
     * Returns an empty string when Authentication holds no token; otherwise the stored token's
     * refresh token as it is.
     */
    public String getRefreshToken()
    {
        String refreshToken = "";
        Token token = Authentication.getInstance().getToken();
        if (token != null) {
            refreshToken = token.refreshToken;
        }
        return refreshToken;
    }

    /**
     * Checks the encrypted credentials against lastLoginTime before writing; a null user or a
     * failed check throws InvalidTokenException.
     */
    public void SetNickname(IRazerUser razerUser, String encryptedOAuthCredentials, long lastLoginTime, String nickname) throws CopException, InvalidTokenException, NotLoggedInException, IOException
    {
        if(razerUser==null || !IsValidRefreshToken(encryptedOAuthCredentials, lastLoginTime))
            throw new InvalidTokenException();

        // The write holds only the nickname and passes null old and new passwords.
        UserDataV7 data = new UserDataV7();
        data.SetNickname(nickname);
        UserProfileProcessor.getInstance().PutUserDataV7(razerUser, null, null, data);
    }

    /**
     * Passes on to Authentication.RetrieveLegacyAccount and returns its AuthData.
     */
    public AuthData RetrieveLegacyAccountData() throws IOException, AuthenticationException, InvalidRefreshTokenException, BadRequestException, InvalidTokenException, UnknownException, InvalidAccessTokenException, ServerErrorException, LoginIDNotVerifiedException {
    return Authentication.getInstance().RetrieveLegacyAccount();
    }

    /**
     * Converts a refresh token issued for the original service, client and scope, all passed
     * through unchanged.
     */
    public Token ConvertOAuthCredentials(IRazerUser razerUser, Token refreshToken, String origServiceId, String origClientID, String origScope) throws InvalidRefreshTokenException, BadRequestException, InvalidTokenException, UnknownException, ServerErrorException, InvalidAccessTokenException, LoginIDNotVerifiedException, AuthenticationException, IOException {
      return Authentication.getInstance().ConvertOAuthCredentials(razerUser, refreshToken, origServiceId, origClientID, origScope);
    }

    public String getThirdPartyTokens(String refreshToken, String clientId, String[] scopes, String clientSecret) throws IOException {
        return Authentication.getInstance().getThirdPartyTokens(refreshToken, clientId, scopes, clientSecret);
    }

    public String getThirdPartyClientInfo(String clientId, String[] scopes, String clientSecret, String appPackage, String hash) throws IOException {
        return Authentication.getInstance().getThirdPartyClientInfo(clientId, scopes, clientSecret, appPackage, hash);
    }

    /**
     * Makes a RazerUser from the refresh token, email and account the current user locally,
     * without any server call.
     */
    public void setAccount(Account acc, String email, String refreshToken) {
        Authentication.getInstance().SetCurrentUser(new RazerUser(refreshToken, email, acc));
    }

    public String getRemoteConfiguration() throws WSException, UsageException, UnauthorizedException, IOException {
        // With utils URL B and client id c1 the request goes to B/c1.json; both values must be set
        // first or the text "null" ends up in the URL.
        String url = UtilsRequest.URL + "/" + m_clientId + ".json";
        String response = ApiRequestHelper.rawGet(url, 200, null, null);
        return response;
    }
    /**
     * Asks the authenticator to read its version; a no-op without one.
     */
    private void GetAuthenticatorVersion()
    {
        if(!HasAuthenticator())
            return;
        authenticator.GetAuthenticatorVersion();
    }

    /**
     * Checks the refresh token Authentication holds at the moment, not one passed in.
     */
    private boolean isValidRefreshToken() {
        Token t = Authentication.getInstance().getToken();
        return Authentication.getInstance().isValidRefreshToken(t);
    }

    /**
     * True at once when local state shows a login; otherwise an auto-login is tried, so this guard
     * can make network calls and can let LoginIDNotVerifiedException through to every guarded
     * method.
     */
    private boolean isValidSessionToken() throws NotLoggedInException, LoginIDNotVerifiedException {
        if (IsLoggedin()) {
            return true;
        } else {
            return TryAutoLogin();
        }
    }
}
