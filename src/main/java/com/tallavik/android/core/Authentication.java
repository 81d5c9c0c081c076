/*
 * Handles sign-up, password, two-factor and login calls against the account service, and keeps the
 * resulting credentials in shared preferences so later launches can log in again without a
 * password. A successful login response is stored encrypted as the session (SSO) record and then
 * exchanged through TokenRequest for an OAuth Token, which is stored with a timestamp. Auto-login
 * reads that Token back, accepts it for 45 days, asks for a session token with its access token,
 * refreshes the access token when that is rejected, and as a last step mints a new refresh token
 * from the stored session. The overloads that return AuthData build the tokens for the caller
 * instead of storing them, though requesting a session token still rewrites the stored session
 * record. All state lives in preference keys, so SynapseSDK.AppContext and the shared-preference
 * helper must be usable before any method here runs.
 */
package com.tallavik.android.core;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tallavik.android.core.cop.AccountMergeRequest;
import com.tallavik.android.core.cop.ChangePasswordRequest;
import com.tallavik.android.core.cop.CopResponse;
import com.tallavik.android.core.cop.GetBrowerCookieRequest;
import com.tallavik.android.core.cop.IdapThirdParty;
import com.tallavik.android.core.cop.LoginRequest;
import com.tallavik.android.core.cop.LoginResponse;
import com.tallavik.android.core.cop.LogoutRequest;
import com.tallavik.android.core.cop.PasswordResetRequest;
import com.tallavik.android.core.cop.RegisterRequest;
import com.tallavik.android.core.cop.RequestVerificationRequest;
import com.tallavik.android.core.cop.RevokeTokenRequest;
import com.tallavik.android.core.cop.SSILinkRequest;
import com.tallavik.android.core.cop.SSILoginRequest;
import com.tallavik.android.core.cop.SSILoginResponse;
import com.tallavik.android.core.cop.SendVerificationRequest;
import com.tallavik.android.core.cop.SessionTokenRequest;
import com.tallavik.android.core.cop.TFAAuthenticate;
import com.tallavik.android.core.cop.TFAAvailableMethodsRequest;
import com.tallavik.android.core.cop.ThirdPartyLoginRequest;
import com.tallavik.android.core.cop.Token;
import com.tallavik.android.core.cop.TokenRefreshRequest;
import com.tallavik.android.core.cop.TokenRequest;
import com.tallavik.android.core.cop.TokenResponse;
import com.tallavik.android.core.cop.UpdateLoginRequest;
import com.tallavik.android.core.models.AuthData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no per-login fields: every credential and timestamp is read from and written to preferences,
 * so each call sees what the previous call stored.
 */
class Authentication {
    private static final String TAG = "Authentication";
    /**
     * Created on the first getInstance call and reused afterwards; the private constructor keeps
     * other code from making a second one.
     */
    private static Authentication instance = null;

    /**
     * These three keys are read and removed through the raw "SynapseSDK" preferences file, and
     * they hold the encrypted username and password for password-based auto-login.
     */
    private static final String KEY_USERNAME = "Username";
    private static final String KEY_PASSWORD = "Password";
    /**
     * The OAuth save and clear methods also write and delete this key, but through
     * SynapseSharedPrefHelper rather than the raw preferences used by TryAutoLogin and
     * ClearSavedCredentials.
     */
    private static final String KEY_LOGINTYPE = "LoginType";
    /**
     * Holds the encrypted raw login response of the current session; KEY_LAST_LOGIN records when
     * it was saved and drives the one-day check in isValidSessionToken.
     */
    private static final String KEY_SSO_CREDENTIALS = "KEY_SSO_CREDENTIALS";
    private static final String KEY_LAST_LOGIN = "KEY_LAST_LOGIN";
    /**
     * Holds the encrypted JSON of the OAuth Token; KEY_LAST_OAUTH_LOGIN records when it was saved
     * and drives the 45-day check in isValidRefreshToken.
     */
    private static final String KEY_OAUTH_CREDENTIALS = "OAUTH_CREDENTIALS";
    private static final String KEY_LAST_OAUTH_LOGIN = "KEY_LAST_OAUTH_LOGIN";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; the refresh-token window is 45 of these, 3,888,000,000
     * ms.
     */
    private long dayInMills = 24 * 60 * 60 * 1000; //1 day in milliseconds.
    /**
     * Added to the saved timestamp before the elapsed time is measured, which stretches both
     * validity windows by one second.
     */
    private long offset = 1000;

    /**
     * Returns the same object on every call after the first.
     */
    public static final Authentication getInstance()
    {
        if (instance == null)
        {
            instance = new Authentication();
        }
        return instance;
    }

    private Authentication() {
    }

    /**
     * Always throws an AuthenticationException built from code 4003, so callers use it where
     * control must not continue; any statement after the call is never reached at run time.
     */
    private static void callAuthenticationFailed() throws AuthenticationException {
        CopResponse resp = new CopResponse();
        resp.Parse(Utilities.getInstance().GetFailResponse(4003, "Invalid Authentication Token"));
        throw new AuthenticationException(resp);
    }

    /**
     * Nothing is stored on success; only the registration key from the V5 response is handed back,
     * and any failure carries the server response inside the exception.
     */
    public String Register(String loginId, String loginPwd, boolean receiveNewsletter, String nickName, String realName, String tosReadToken, String tosToken, String machineId, String registerMethod) throws AuthenticationException, IOException {

        RegisterRequest request = new RegisterRequest(loginId, loginPwd, receiveNewsletter, nickName, realName,tosReadToken, tosToken, machineId, registerMethod);

        if (request.Execute()){
            return request.GetV5Response().GetRegistrationKey();
        }
        else{
            throw new AuthenticationException(request.GetResponse());
        }
    }


    /**
     * The argument order differs from the other overloads, with the names before the two password
     * fields; success returns nothing and stores nothing.
     */
    public void Register(String loginId, String nickName, String realName, String loginPwd, String confirmLoginPwd) throws AuthenticationException, IOException {

        RegisterRequest request = new RegisterRequest(loginId, nickName, realName, loginPwd, confirmLoginPwd);

        if (request.Execute())
        {
            return;
        }
        else
        {
            throw new AuthenticationException(request.GetResponse());
        }

    }

    /**
     * Same outcome as the long overload, with all fields taken from the SignupRequest object.
     */
    public String Register(SignupRequest signupData) throws AuthenticationException, IOException {
        RegisterRequest request = new RegisterRequest(signupData);

        if (request.Execute()) {
            return request.GetV5Response().GetRegistrationKey();
        } else {
            throw new AuthenticationException(request.GetResponse());
        }
    }
    /**
     * Fire-and-check: success leaves no local trace, failure throws with the server response
     * attached.
     */
    public void resetPassword(String email) throws CopException {
        PasswordResetRequest req = new PasswordResetRequest(email);
        if (!req.Execute()) {
            throw new CopException(req.GetResponse());
        }
    }

    /**
     * Password login that persists its result: the session is stored encrypted, then exchanged for
     * an OAuth Token in OAuthLogin. The result is true when that exchange succeeds or no OAuth
     * client id is set, and false when the exchange is rejected. Request failures throw instead.
     */
    public boolean Login(final String loginId, final String loginPwd, final boolean saveCredentials, int apiVersion) throws AuthenticationException, LoginIDNotVerifiedException, IOException {
        boolean success;

        // Wipes the legacy, SSO and OAuth stores so a new account does not mix with a still-valid
        // earlier session.
        if (isLoggedin()) {
            ClearSavedCredentials();
            clearSSOCredentials();
            clearOAuthCredentials();
        }

        LoginRequest request = new LoginRequest(loginId, loginPwd, LoginType.Email, apiVersion);
        if (request.Execute()) {
            IRazerUser user = new RazerUser(request.GetResponse(), loginId, null);
            // The user id is cached under "UUID" only when non-empty, so an empty id never
            // replaces a previously cached one.
            if (!TextUtils.isEmpty(user.GetId()))
                SynapseSharedPrefHelper.saveData("UUID", user.GetId());

            // OAuthLogin receives the raw response text, which it encrypts and stores as the SSO
            // record before exchanging it.
            success = OAuthLogin(request.GetResponse().GetRawResponse());
        } else {
            // A non-empty registration key in a failed response is treated as an unverified login
            // id and raised as its own exception type.
            if (!TextUtils.isEmpty(request.GetResponse().GetRegistrationKey())) {
                throw new LoginIDNotVerifiedException(request.GetResponse());
            }
            else {
                throw new AuthenticationException(request.GetResponse());
            }
        }

        return success;
    }

    /**
     * Variant that stores nothing and returns AuthData for the caller to keep. A two-factor prompt
     * is detected before any token exchange; otherwise the session id and token are exchanged for
     * a refresh Token whose JSON is encrypted into the AuthData together with the current time.
     * Token errors other than the two converted below propagate with their own types.
     */
    public AuthData Login(final String loginId, final String loginPwd, final int clientId, String deviceId, String tosTokenRead, String tosTokenFinal) throws AuthenticationException,LoginIDNotVerifiedException,InvalidTokenException,BadRequestException,ServerErrorException,UnknownException,Requires2FaException,IOException,RequiresTOSException {
        LoginRequest request = new LoginRequest(loginId, loginPwd, LoginType.Email, clientId, deviceId, tosTokenRead, tosTokenFinal);
        if (request.Execute()) {
            String razerId = request.GetResponse().GetServerId();
            String sessionToken = request.GetResponse().GetToken();
            LoginResponse loginResponse = request.GetResponse();

            if (loginResponse != null) {
                String response = loginResponse.GetRawResponse();
                // The presence of "auth-opts" in the raw text is the only sign checked for a
                // second-factor requirement; the login id travels in the exception so the caller
                // can continue the flow.
                if (response != null && response.contains("auth-opts")) {
                    throw new Requires2FaException(response, loginId);
                }
            }

            try {
                // getRefreshToken either returns a Token or throws, because its failure path ends
                // in parseTokenResponseError, which always throws.
                Token token = getRefreshToken(razerId, sessionToken);
                return new AuthData(razerId, sessionToken, request.GetResponse().GetRegistrationKey(), request.GetResponse().GetRawResponse(), Encryptor.Encrypt(token.getJsonString()), LoginType.OAUTH.name(), System.currentTimeMillis());
            } catch (InvalidRefreshTokenException irte) {
                irte.printStackTrace();
                CopResponse resp = new CopResponse();
                resp.Parse(Utilities.getInstance().GetFailResponse(-1, "Failed to get refresh token."));
                throw new AuthenticationException(resp);
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
                CopResponse resp = new CopResponse();
                resp.Parse(Utilities.getInstance().GetFailResponse(-1, "Failed to encript OAuth credentials (UnsupportedEncodingException."));
                throw new AuthenticationException(resp);
            }
        } else {
            // Checked in order: registration key first, then the "4598" code in the raw text for a
            // terms-of-service prompt, and anything else becomes a plain AuthenticationException.
            if (!TextUtils.isEmpty(request.GetResponse().GetRegistrationKey())) {
                throw new LoginIDNotVerifiedException(request.GetResponse());
            } else if (request.GetResponse() != null && request.GetResponse().GetRawResponse() != null) {
                String rawResponse = request.GetResponse().GetRawResponse();
                if (rawResponse.contains("4598") ) {
                    throw new RequiresTOSException(rawResponse);
                }
            }
            throw new AuthenticationException(request.GetResponse());
        }
    }

    /**
     * Pure delegation; no credentials are read or stored here.
     */
    public String getUserBrowserCookie(String accessToken, String tosToken, String clientId) throws WSException, UnauthorizedException, IOException, InvalidAccessTokenException, UsageException, Requires2FaException {
        GetBrowerCookieRequest req = new GetBrowerCookieRequest(accessToken, tosToken, clientId);
        return req.execute();
    }

    /**
     * On success the response is returned as is; on failure only the status message is kept in the
     * exception.
     */
    public SSILoginResponse linkAccount(String link_key, String razerId, String thirdPartyAccessToken, String oauthSecret, String lang) throws WSException,
            UnauthorizedException, IOException, CopException {
        SSILinkRequest request = new SSILinkRequest(link_key,
                razerId, thirdPartyAccessToken, oauthSecret, lang);

        boolean success = request.Execute();
        if (!success)  {
            throw new CopException(request.getResponse().GetStatus().Message);
        }

        return request.getResponse();
    }

    /**
     * Shared tail of both third-party logins. A missing access token is treated as an account
     * conflict. Otherwise AuthData is attached with the bare refresh_token string encrypted,
     * whereas the other AuthData builders here encrypt the whole Token JSON, and with no
     * registration key or login type.
     */
    private SSILoginResponse processSSILoginResponse(SSILoginResponse resp) throws SSIConflictException, UnsupportedEncodingException {
        if (resp.access_token == null)
            throw new SSIConflictException(resp.getRawResponse());
        resp.authData = new AuthData(resp.razer_id, resp.access_token, null, resp.getRawResponse(), Encryptor.Encrypt(resp.refresh_token), null, System.currentTimeMillis());
        // The only stored side effect of a third-party login is the cached user id.
        SynapseSharedPrefHelper.saveData("UUID", resp.razer_id);
        return resp;
    }

    /**
     * Any failed Execute is reported as an invalid access token carrying the raw response,
     * whatever the server's actual reason.
     */
    public SSILoginResponse loginWithThirdPartyResume(String accessToken, String lang, String thirdparty_info) throws Requires2FaException, RequiresTOSException, InvalidAccessTokenException, IOException, SSIConflictException, UnableToExtactEmail {
        SSILoginRequest req = new SSILoginRequest(accessToken, lang, thirdparty_info);

        if (!req.Execute()) {
            String rawresponse = req.getResponse().getRawResponse();
            throw new InvalidAccessTokenException(rawresponse);
        }
        return processSSILoginResponse(req.getResponse());
    }
    /**
     * Same handling as the resume variant; the third-party name and the pass-through properties
     * only shape the request.
     */
    public SSILoginResponse loginWithThirdParty(String accessToken, String thirdParty, String lang, String thirdparty_info, HashMap<String, String> propertiesPassThrough) throws Requires2FaException, IOException, InvalidAccessTokenException, RequiresTOSException, SSIConflictException, UnableToExtactEmail {
        SSILoginRequest req = new SSILoginRequest(accessToken, thirdParty, lang, thirdparty_info, propertiesPassThrough);

        if (!req.Execute()) {
            String rawresponse = req.getResponse().getRawResponse();
            throw new InvalidAccessTokenException(rawresponse);
        }
        return processSSILoginResponse(req.getResponse());

    }

    /**
     * Never returns false: success gives true and failure throws a plain Exception holding the
     * status message.
     */
    public boolean sendRecoveryEmail(String recoveryEmail) throws Exception {
        TFAAuthenticate request =  TFAAuthenticate.createRecoveryEmailRequest(recoveryEmail);
        if (request.Execute()) {
            return true;
        } else {
            throw new Exception(request.GetResponse().GetStatus().Message);
        }
    }

    /**
     * Returns the transaction id from the resend request, which callers are expected to use in
     * place of the one they passed in.
     */
    public  String resend2FA(String purpose, String transactionId) throws IOException, UsageException {
        TFAAuthenticate request =  TFAAuthenticate.createResendSMSRequest(purpose, transactionId);
        if (request.Execute()) {
            return request.getTransactionId();
        } else {
            throw new UsageException(request.GetResponse().GetStatus().Message);
        }
    }

    /**
     * Routes to Login2FA with the SMS request builder.
     */
    public AuthData Login2FASMS(boolean magicCodeOrPin, String clientId, String authId, String deviceId, String transactionId) throws UnknownException,BadRequestException,InvalidTokenException,ServerErrorException,LoginIDNotVerifiedException,AuthenticationException,Requires2FaException,IOException {
        return Login2FA(true, magicCodeOrPin, clientId, authId, deviceId, transactionId);
    }

    /**
     * Routes to Login2FA with the authenticator-app request builder.
     */
    public AuthData Login2FAAuthenticatore(boolean magicCodeOrPin, String clientId, String authId, String deviceId, String transactionId) throws UnknownException, BadRequestException, InvalidTokenException, ServerErrorException, LoginIDNotVerifiedException, AuthenticationException, Requires2FaException, IOException {
        return Login2FA(false, magicCodeOrPin, clientId, authId, deviceId, transactionId);
    }

    /**
     * Failure is reported only through the false result; nothing is thrown for a rejected request.
     */
    public boolean removeTrustedDevice(String machineId, String cookie, String lang) throws  IOException {
        TFAAuthenticate req = TFAAuthenticate.createRemoveTrustedDeviceRequest(machineId, cookie, lang);
        return req.Execute();

    }

    /**
     * Delegates to the request object, which both builds and runs the backup-code call.
     */
    public List<String> generateBackupCodes(String razer_id, String access_token, String lang) throws  IOException, AuthenticationException, WSException {
        TFAAuthenticate req = TFAAuthenticate.generateBackupCodes(razer_id,access_token, lang);
        return req.executeGenerateBackupCode();
    }

    /**
     * Completes a two-factor login and, like the six-argument Login, stores nothing locally. On
     * success the session is exchanged for a refresh Token and the OTP token from the response is
     * added to the returned AuthData. On failure a further "auth-opts" prompt is checked first,
     * before the registration-key check.
     */
    private AuthData Login2FA(boolean isSMS, boolean magicCodeOrPin, String clientId, String authId, String deviceId, String transactionId) throws AuthenticationException, LoginIDNotVerifiedException, InvalidTokenException, BadRequestException, ServerErrorException, UnknownException, Requires2FaException, IOException {

        TFAAuthenticate request;
        if (isSMS) {
            request = TFAAuthenticate.createSMSAuthenticatorReqest(magicCodeOrPin, clientId, authId, deviceId, transactionId);
        } else {
            request = TFAAuthenticate.createAuthenticatorReqest(magicCodeOrPin, clientId, authId, deviceId, transactionId);
        }

        if (request.Execute()) {
            String razerId = request.GetResponse().GetServerId();
            String sessionToken = request.GetResponse().GetToken();
            String otpToken = request.GetResponse().getOTPToken();

            Log.e("TFA","getting refreshToken");
            Log.e("TFA","razerID:"+razerId );

            try {
                Token token = getRefreshToken(razerId, sessionToken);
                return new AuthData(razerId, sessionToken, request.GetResponse().GetRegistrationKey(), request.GetResponse().GetRawResponse(), Encryptor.Encrypt(token.getJsonString()), LoginType.OAUTH.name(), System.currentTimeMillis(),otpToken);
            } catch (InvalidRefreshTokenException irte) {
                irte.printStackTrace();
                CopResponse resp = new CopResponse();
                resp.Parse(Utilities.getInstance().GetFailResponse(-1, "Failed to get refresh token."));
                throw new AuthenticationException(resp);
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
                CopResponse resp = new CopResponse();
                resp.Parse(Utilities.getInstance().GetFailResponse(-1, "Failed to encript OAuth credentials (UnsupportedEncodingException."));
                throw new AuthenticationException(resp);
            }
        }
        else {
            LoginResponse resp = request.GetResponse();
            if (resp != null) {
                String rawResponse = resp.GetRawResponse();
                if (rawResponse != null  && rawResponse.contains("auth-opts")) {
                    // The login id is not known at this step, so the exception carries null in its
                    // place.
                    throw new Requires2FaException(rawResponse, null);
                }
            }

            if (!TextUtils.isEmpty(request.GetResponse().GetRegistrationKey())) {
                throw new LoginIDNotVerifiedException(request.GetResponse());
            }
            throw new AuthenticationException(request.GetResponse());
        }
    }

    /**
     * The following four methods only forward to TFAAvailableMethodsRequest and keep no state
     * here.
     */
    public List<JSONObject> getTFAAvailableMethods (String razerId, String accessToken) throws IOException, TfaNotSetupException {
        return TFAAvailableMethodsRequest.getTFAAvailableMethods(razerId, accessToken);
    }

    public String getOtpTokenAuthenticator(String razerId, String accessToken, String otpCode) throws TfaNotSetupException, WSException, IOException, InvalidOtpCode  {
        return TFAAvailableMethodsRequest.getOtpTokenAuthenticator(razerId,accessToken,otpCode);
    }

    public String getOtpTokenEmailOrSMS(String razerId, String accessToken, String otpCode, String alternateAuthId) throws WSException, InvalidOtpCode, TfaNotSetupException, IOException {
        return TFAAvailableMethodsRequest.getOtpTokenEmailOrSMS(razerId,accessToken,otpCode,alternateAuthId);
    }

    public String requestForOTPCode(String razerId, String accessToken) throws IOException, TfaNotSetupException, WSException, SmsOtpLimitExeededException {
        return TFAAvailableMethodsRequest.requestForOTPCode(razerId,accessToken);
    }

    /**
     * Same flow as the email login but with the caller's login type, and every failure becomes an
     * AuthenticationException, with no separate unverified-id case.
     */
    public boolean Login(String loginId, String loginPwd, LoginType loginType, boolean saveCredentials, int apiVersion) throws AuthenticationException, IOException {
        boolean success;

        if (isLoggedin()) {
            ClearSavedCredentials();
            clearSSOCredentials();
            clearOAuthCredentials();
        }

        LoginRequest request = new LoginRequest(loginId, loginPwd, loginType, apiVersion);
        if (request.Execute()) {
            IRazerUser user = new RazerUser(request.GetResponse(), loginId, null);
            if (!TextUtils.isEmpty(user.GetId()))
                SynapseSharedPrefHelper.saveData("UUID", user.GetId());
            success = OAuthLogin(request.GetResponse().GetRawResponse());
        } else {
            throw new AuthenticationException(request.GetResponse());
        }
        return success;
    }

    /**
     * Rebuilds local state from a known user id and Token. All stores are wiped first, then the
     * Token and a session record with an empty session token are saved. Next the stored refresh
     * token obtains a fresh access token, which is then used to request a real session token.
     */
    public boolean Login(String razerUUID, String sessionToken, Token refreshToken, int apiVersion) throws AuthenticationException, NotLoggedInException, LoginIDNotVerifiedException, IOException {
        LoginResponse loginResp = new LoginResponse();
        // The login JSON is built with an empty token; a real session token only arrives through
        // the getSessionToken call below.
        loginResp.Parse(Utilities.getInstance().getLogin(razerUUID, ""));
        IRazerUser user = new RazerUser(loginResp, "", refreshToken);
        ClearSavedCredentials();
        clearSSOCredentials();
        clearOAuthCredentials();
        // Saving the Token also stamps KEY_LAST_OAUTH_LOGIN with the current time, so getToken
        // accepts it in the next step as long as its refresh token string is non-empty; an empty
        // one makes getToken clear everything and leads to the 4003 failure.
        saveOAuthCredentials(user.GetOAuthToken());
        saveSSOCredentials(Utilities.getInstance().getLogin(razerUUID, ""));
        if (!TextUtils.isEmpty(user.GetId()))
            SynapseSharedPrefHelper.saveData("UUID", user.GetId());
        try {
            // getAccessToken returns true or throws, so a normal return always continues into the
            // session-token request.
            if (getAccessToken()) {
                try {
                    return getSessionToken(apiVersion);
                } catch (InvalidAccessTokenException iate) {
                    // Both token failures surface as the same 4003 AuthenticationException.
                    callAuthenticationFailed();
                }
            }
        } catch (InvalidRefreshTokenException irte) {
            callAuthenticationFailed();
        }

        return false;
    }

    public boolean Login(String tokenType, String idToken, String accessToken, String deviceId, String json) throws AuthenticationException, IOException {
        boolean success;

        if (isLoggedin()) {
            ClearSavedCredentials();
            clearSSOCredentials();
            clearOAuthCredentials();
        }

        ThirdPartyLoginRequest request = new ThirdPartyLoginRequest(tokenType, idToken, accessToken, deviceId, json);
        if (request.Execute()) {
            IRazerUser user = new RazerUser(request.GetResponse(), "", null);
            if (!TextUtils.isEmpty(user.GetId()))
                SynapseSharedPrefHelper.saveData("UUID", user.GetId());
            success = OAuthLogin(request.GetRawResponse());
        } else {
            throw new AuthenticationException(request.GetResponse());
        }
        return success;
    }

    /**
     * Seeds the stores from values the caller already holds, then runs TryAutoLogin. Both strings
     * are stored exactly as given, and getSSOCredentials and getToken decrypt what they read, so
     * callers must pass the encrypted forms. For example, a lastLoginTime 46 days old makes
     * getToken clear all stores, and the call returns false.
     */
    public boolean Login(String userId, String ssoToken, String refreshToken, long lastLoginTime)
    {
        if (isLoggedin()) {
            ClearSavedCredentials();
            clearSSOCredentials();
            clearOAuthCredentials();
        }
        
        // The user id is cached before the stores are filled, so it is present even if auto-login
        // then fails.
        SynapseSharedPrefHelper.saveData("UUID", userId);
        saveSSOCredentialsDirect(ssoToken, lastLoginTime);
        saveOAuthCredentialsDirect(refreshToken, lastLoginTime);

        try {
            // If legacy username and password entries are still present, TryAutoLogin uses them
            // rather than the tokens just saved.
            return TryAutoLogin(SynapseSDK.GetInstance().getApiVersion());
        } catch (NotLoggedInException | LoginIDNotVerifiedException e) {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
            return false;
        }
    }

    /**
     * Entry point for restoring a login at start-up. Stored username and password win when both
     * are present, otherwise the stored OAuth Token path runs. An unverified id is rethrown
     * unchanged; any other exception, including network, decryption or an unknown login-type name,
     * becomes NotLoggedInException.
     */
    public boolean TryAutoLogin(int apiVersion) throws NotLoggedInException, LoginIDNotVerifiedException {
        try {
            SharedPreferences prefs = SynapseSDK.AppContext.getSharedPreferences("SynapseSDK", 0);
            String usernameEnc = prefs.getString(KEY_USERNAME, null);
            String passwordEnc = prefs.getString(KEY_PASSWORD, null);
            String loginTypeStr = prefs.getString(KEY_LOGINTYPE, null);
            if (!TextUtils.isEmpty(usernameEnc) && !TextUtils.isEmpty(passwordEnc)) {
                String username = Encryptor.Decrypt(usernameEnc);
                String password = Encryptor.Decrypt(passwordEnc);
                // A successful password login ends in getRefreshToken, which removes the stored
                // username and password, so later auto-logins normally take the token path.
                boolean success = loginTypeStr == null ? Login(username, password, true, apiVersion) : Login(username, password, LoginType.valueOf(loginTypeStr), true, apiVersion);

                return success;
            } else {
                // Returns false when the token path fails without throwing.
                return tryAutoLogin(apiVersion);
            }
        } catch (LoginIDNotVerifiedException lvEx) {
            Logger.e(TAG, "Login Id not verified", lvEx);
            throw lvEx;
        } catch (Exception ex) {
            Logger.e(TAG, "Autologin failed", ex);
            throw new NotLoggedInException();
        }
    }

    /**
     * Removes only the legacy username, password and login-type entries; commit writes
     * synchronously before returning.
     */
    public void ClearSavedCredentials() {

        Logger.i(TAG, "Clearing saved login data");

        SharedPreferences prefs = SynapseSDK.AppContext.getSharedPreferences("SynapseSDK", 0);
        SharedPreferences.Editor prefsEd = prefs.edit();
        prefsEd.remove(KEY_USERNAME);
        prefsEd.remove(KEY_PASSWORD);
        prefsEd.remove(KEY_LOGINTYPE);
        prefsEd.commit();

    }

    /**
     * Ends the session on the server with the stored user and revokes the stored refresh token;
     * failures are only logged. No stored entry is removed here, apart from what getToken itself
     * clears when it finds an expired Token.
     */
    public void Logout() {
        LogoutRequest request = new LogoutRequest(getSSOCredentials());
        if (!request.Execute()) {
            Logger.d(TAG, "Logout failed: " + request.GetResponse().GetStatus().Message);
        }
        if (getToken() != null) {
            RevokeTokenRequest revokeRequest = new RevokeTokenRequest(getToken());
            if (!revokeRequest.Execute()) {
                Logger.d(TAG, "Revoke Token failed: " + revokeRequest.toString());
            }
        }

    }

    /**
     * The LogoutRequest is built even for a null user but is run only when the user is non-null;
     * the revoke is likewise skipped for a null Token.
     */
    public void Logout(IRazerUser razerUser, Token refreshToken) {
        LogoutRequest request = new LogoutRequest(razerUser);
        if (razerUser != null && !request.Execute()) {
            Logger.d(TAG, "Logout failed: " + request.GetResponse().GetStatus().Message);
        }
        if (refreshToken != null) {
            RevokeTokenRequest revokeRequest = new RevokeTokenRequest(refreshToken);
            if (!revokeRequest.Execute()) {
                Logger.d(TAG, "Revoke Token failed: " + revokeRequest.toString());
            }
        }

    }

    /**
     * Returns null when no session record is stored or it cannot be decrypted.
     */
    public IRazerUser GetCurrentUser() {
        return getSSOCredentials();
    }

    /**
     * Re-stores the session built from the user's id and token, which also resets KEY_LAST_LOGIN
     * to now and so restarts the one-day session window.
     */
    public void SetCurrentUser(IRazerUser razerUser) {
        saveSSOCredentials(Utilities.getInstance().getLogin(razerUser.GetId(), razerUser.GetToken()));
    }

    /**
     * Updates the stored password only when one is already stored, so accounts that never saved a
     * password keep none.
     */
    private void UpdatePassword(String newPassword) {
        try {
            SharedPreferences prefs = SynapseSDK.AppContext.getSharedPreferences("SynapseSDK", 0);
            String existingEnc = prefs.getString(KEY_PASSWORD, null);
            if (existingEnc != null) {

                Logger.i(TAG, "Updating encrypted login data");

                String encData = Encryptor.Encrypt(newPassword);
                SharedPreferences.Editor prefsEd = prefs.edit();
                prefsEd.putString(KEY_PASSWORD, encData);
                prefsEd.commit();
            }
        } catch (Exception ex) {
            Logger.e(TAG, "Failed to save updated password", ex);
        }
    }

    /**
     * Stores the session, then reads it back through getSSOCredentials for the token exchange. If
     * the save failed, that read yields null and the exchange fails with false. No configured
     * OAuth client id means no exchange at all, and the result is true.
     */
    private boolean OAuthLogin(final String razerUser) throws IOException {
        try {
            saveSSOCredentials(razerUser);

            String clientId = SynapseSDK.GetInstance().GetOAuthClientId();
            if (TextUtils.isEmpty(clientId))
                return true;

            return getRefreshToken(getSSOCredentials());
        } catch (InvalidRefreshTokenException | InvalidTokenException e) {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * Same as OAuthLogin except that the session string and its timestamp are stored exactly as
     * given.
     */
    private boolean OAuthLoginDirect(String sso, long lastLogin) throws IOException {
        try {
            saveSSOCredentialsDirect(sso, lastLogin);

            String clientId = SynapseSDK.GetInstance().GetOAuthClientId();
            if (TextUtils.isEmpty(clientId))
                return true;

            return getRefreshToken(getSSOCredentials());
        } catch (InvalidRefreshTokenException | InvalidTokenException e) {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * Gives the session-token request one more attempt after a refresh, turning a rejected access
     * token into false; other exceptions still propagate.
     */
    private boolean retrySessionToken(int apiVersion) throws AuthenticationException, LoginIDNotVerifiedException, IOException {
        try {
            return getSessionToken(apiVersion);
        } catch (InvalidAccessTokenException iate) {
            Log.e(TAG, Log.getStackTraceString(iate));
            return false;
        }
    }

    /**
     * Token-based auto-login with three fallbacks. First, the stored access token is tried for a
     * session token. If it is expired or rejected, the access token is refreshed and the request
     * retried once. If the refresh token itself is rejected, a brand-new refresh token is minted
     * from the stored session and the request retried again. Without a valid stored Token, all
     * stores are wiped and the result is false.
     */
    private boolean tryAutoLogin(int apiVersion) throws LoginIDNotVerifiedException,IOException {
        boolean success = false;

        if (isValidRefreshToken(getToken())) {
            try {
                try {
                    // A successful session-token request also rewrites the stored session record
                    // and removes the legacy password entries.
                    return getSessionToken(apiVersion);
                } catch (InvalidAccessTokenException iate) {
                    Log.e(TAG, Log.getStackTraceString(iate));
                    try {
                        // On success the new access token, expiry and scope are merged into the
                        // stored Token.
                        success = getAccessToken();
                        if (success) {
                            success = retrySessionToken(apiVersion);
                        }
                    } catch (InvalidRefreshTokenException irte) {
                        Log.e(TAG, Log.getStackTraceString(irte));
                        try {
                            // Last resort: it only works while the stored session token is still
                            // accepted by the token endpoint.
                            success = getRefreshToken(getSSOCredentials());
                            if (success)
                                success = retrySessionToken(apiVersion);
                        } catch (InvalidRefreshTokenException | InvalidTokenException e) {
                            e.printStackTrace();
                            Log.e(TAG, Log.getStackTraceString(e));
                        }
                    }
                }
            } catch (AuthenticationException ae) {
                Log.e("exceptionCaught", "exception:" + ae.getMessage());
            }
        } else {
            ClearSavedCredentials();
            clearSSOCredentials();
            clearOAuthCredentials();
        }

        return success;
    }

    /**
     * Caller-held credentials are refreshed into a new AuthData. Missing inputs throw, and a
     * refresh token older than 45 days gives null. A working access token yields a new session,
     * the old refresh token is revoked, and a new refresh token is minted. The session step still
     * rewrites the stored session record.
     */
    public AuthData TryAutoLogin(IRazerUser sso, Token refreshToken, long lastLogin, int apiVersion)
            throws LoginIDNotVerifiedException, AuthenticationException, BadRequestException, ServerErrorException, UnknownException, InvalidTokenException, IOException, InvalidRefreshTokenException {
        // A zero timestamp is treated the same as a missing Token, because isValidRefreshToken
        // could never accept it.
        if (sso == null || refreshToken == null || lastLogin == 0) {
            CopResponse resp = new CopResponse();
            resp.Parse(Utilities.getInstance().GetFailResponse(-1, "Failed to retrieve existing credentials. Please try logging in again."));

            throw new AuthenticationException(resp);
        }
        if (isValidRefreshToken(refreshToken, lastLogin)) {
            try {
                LoginResponse res = getSessionToken(sso, refreshToken, apiVersion, null);

                String razerId = res.GetServerId();
                String sessionToken = res.GetToken();

                RevokeTokenRequest revokeRequest = new RevokeTokenRequest(refreshToken);
                // The revoke result is ignored; the new refresh token is requested whether or not
                // the old one was revoked.
                revokeRequest.Execute();

                Token token = getRefreshToken(razerId, sessionToken);
                return new AuthData(razerId, res.GetToken(), res.GetRegistrationKey(), res.GetRawResponse(), Encryptor.Encrypt(token.getJsonString()), LoginType.OAUTH.name(), System.currentTimeMillis());

            } catch (IOException ie) {
                Log.e(TAG, Log.getStackTraceString(ie));
                throw ie;
            } catch (InvalidRefreshTokenException irte) {
                Log.e("exceptionCaught", "exception:" + irte.getMessage());
                Log.e(TAG, Log.getStackTraceString(irte));

            } catch (InvalidAccessTokenException iate) {
                Log.e(TAG, Log.getStackTraceString(iate));
                Log.e(TAG, "InvalidAccessToken - trying to get new refresh token");
                // Exceptions from this refresh call, such as a rejected refresh token, propagate
                // to the caller rather than turning into null.
                Token newtoken = getAccessToken(refreshToken);
                if (newtoken != null) {
                    // Only the access token string is copied onto the caller's Token object,
                    // changing it in place.
                    refreshToken.accessToken = newtoken.accessToken;
                    return this.RetryAutoLogin(sso, refreshToken, lastLogin, apiVersion, true);
                }
            }
        }

        return null;
    }

    /**
     * Same flow as TryAutoLogin but without revoking the old refresh token, in either the first
     * attempt or the retry, so the caller's earlier token stays usable on the server.
     */
    public AuthData TryAutoLoginNoRevoke(IRazerUser sso, Token refreshToken, long lastLogin, int apiVersion)
            throws LoginIDNotVerifiedException, AuthenticationException, BadRequestException, ServerErrorException, UnknownException, InvalidTokenException, IOException, InvalidRefreshTokenException {
        if (sso == null || refreshToken == null || lastLogin == 0) {
            CopResponse resp = new CopResponse();
            resp.Parse(Utilities.getInstance().GetFailResponse(-1, "Failed to retrieve existing credentials. Please try logging in again."));

            throw new AuthenticationException(resp);
        }
        if (isValidRefreshToken(refreshToken, lastLogin)) {
            try {
                LoginResponse res = getSessionToken(sso, refreshToken, apiVersion, null);

                String razerId = res.GetServerId();

                Token token = getRefreshToken(razerId, res.GetToken());
                return new AuthData(razerId, res.GetToken(), res.GetRegistrationKey(), res.GetRawResponse(), Encryptor.Encrypt(token.getJsonString()), LoginType.OAUTH.name(), System.currentTimeMillis());

            } catch (IOException ie) {
                Log.e(TAG, Log.getStackTraceString(ie));
                throw ie;
            } catch (InvalidRefreshTokenException irte) {
                Log.e(TAG, Log.getStackTraceString(irte));
                Log.e(TAG, "exception:" + irte.getMessage());
            } catch (InvalidAccessTokenException iate) {
                Log.e(TAG, Log.getStackTraceString(iate));
                Log.e(TAG, "InvalidAccessToken - trying to get new refresh token");
                Token newtoken = getAccessToken(refreshToken);
                if (newtoken != null) {
                    refreshToken.accessToken = newtoken.accessToken;
                    return this.RetryAutoLogin(sso, refreshToken, lastLogin, apiVersion, false);
                }
            }
        }

        return null;
    }

    /**
     * Second and last attempt after an access-token refresh. Every token failure is logged and
     * turned into null, so the caller has to send the user back to a full login. The old refresh
     * token is revoked only when revoke is set.
     */
    private AuthData RetryAutoLogin(IRazerUser sso, Token refreshToken, long lastLogin, int apiVersion, boolean revoke) throws LoginIDNotVerifiedException, AuthenticationException, InvalidTokenException, BadRequestException, ServerErrorException, UnknownException, IOException {

        // Unlike the first attempt, no further refresh is tried here, so a second rejected access
        // token ends the chain.
        if (isValidRefreshToken(refreshToken, lastLogin)) {
            try {
                LoginResponse res = getSessionToken(sso, refreshToken, apiVersion, null);

                String razerId = res.GetServerId();
                String sessionToken = res.GetToken();

                if (revoke) {
                    RevokeTokenRequest revokeRequest = new RevokeTokenRequest(refreshToken);
                    revokeRequest.Execute();
                }

                Token token = getRefreshToken(razerId, sessionToken);
                return new AuthData(razerId, res.GetToken(), res.GetRegistrationKey(), res.GetRawResponse(), Encryptor.Encrypt(token.getJsonString()), LoginType.OAUTH.name(), System.currentTimeMillis());
            } catch (UnsupportedEncodingException | InvalidRefreshTokenException exp) {
                Log.e(TAG, Log.getStackTraceString(exp));
                Log.e("exceptionCaught", "exception:" + exp.getMessage());
            } catch (InvalidAccessTokenException iate) {
                Log.e(TAG, Log.getStackTraceString(iate));
                Log.e(TAG, "InvalidAccessToken - second access token invalid, user must login again.");
            }
        }

        return null;
    }

    /**
     * Rebuilds a login from the stored raw OAuth record, its timestamp and the cached user id,
     * delegating the Token parsing and checks to SynapseSDK. A zero timestamp or a missing value
     * gives null without any network call.
     */
    public AuthData RetrieveLegacyAccount() throws IOException, InvalidRefreshTokenException, UnknownException, BadRequestException, InvalidTokenException, ServerErrorException, InvalidAccessTokenException, LoginIDNotVerifiedException, AuthenticationException {
        String rawOAuth = Authentication.getInstance().getRawOAuthCredentials();
        Long ts = SynapseSharedPrefHelper.getLongData(Authentication.KEY_LAST_OAUTH_LOGIN);
        String tmp = SynapseSharedPrefHelper.getStringData("UUID");
        if (rawOAuth != null && ts != 0 && tmp != null) {
            RazerUser loginUser = new RazerUser(tmp, null, null, null, null);
            Token refreshToken = SynapseSDK.GetInstance().ValidateAndGetRefreshToken(rawOAuth, ts);
            return Authentication.getInstance().TryAutoLogin(loginUser, refreshToken, ts, SynapseSDK.GetInstance().getApiVersion());
        }
        return null;
    }

    /**
     * Turns caller-held OAuth credentials into a new Token bound to a service code: a session
     * token is requested for that service and then exchanged for a refresh token. A rejected
     * access token is refreshed with the given client id and scopes, copied into the caller's
     * Token in place, and retried once.
     */
    Token ConvertOAuthCredentials(IRazerUser userInfo, Token refreshToken, String clientId, String serviceCode, String scopes)
            throws InvalidAccessTokenException, LoginIDNotVerifiedException, AuthenticationException, BadRequestException, InvalidRefreshTokenException, ServerErrorException,
            UnknownException, InvalidTokenException, IOException {
        try
        {
            LoginResponse res = getSessionToken(userInfo, refreshToken, SynapseSDK.GetInstance().getApiVersion(), serviceCode);

            if (res != null) {
                return ConvertOAuthCredentialsInternal(res);
            }
        }
        catch (InvalidAccessTokenException iate)
        {
            Log.e(TAG, "InvalidAccessToken during conversion - trying to get new refresh token");
            Token newtoken = getAccessToken(refreshToken, clientId, scopes);
            if (newtoken != null)
            {
                refreshToken.accessToken = newtoken.accessToken;
                return this.RetryConvertOAuthCredentials(userInfo, refreshToken, serviceCode);
            }
        }

        return null;
    }

    /**
     * Single retry after an access-token refresh; a second rejection propagates as
     * InvalidAccessTokenException.
     */
    private Token RetryConvertOAuthCredentials(IRazerUser userInfo, Token refreshToken, String serviceCode)
            throws InvalidAccessTokenException, LoginIDNotVerifiedException, AuthenticationException, InvalidTokenException, BadRequestException, ServerErrorException,
            UnknownException, InvalidRefreshTokenException, IOException {
        LoginResponse res = getSessionToken(userInfo, refreshToken, SynapseSDK.GetInstance().getApiVersion(), serviceCode);

        if (res != null) {
            return ConvertOAuthCredentialsInternal(res);
        }

        return null;
    }

    /**
     * The returned Token is not stored; only the session-token step before it touches the stores.
     */
    Token ConvertOAuthCredentialsInternal(LoginResponse res) throws InvalidTokenException, BadRequestException, ServerErrorException, UnknownException, InvalidRefreshTokenException, IOException {
        String razerId = res.GetServerId();
        String sessionToken = res.GetToken();

        return getRefreshToken(razerId, sessionToken);
    }

    /**
     * Both third-party lookups below delegate directly and keep no state here.
     */
    public String getThirdPartyTokens(String refreshToken, String clientId, String[] scope, String clientSecret) throws IOException {

        return TokenRequest.getThirdPartyTokens(refreshToken, clientId, scope, clientSecret);

    }

    public String getThirdPartyClientInfo(String clientId, String[] scope, String lang, String internalClientId, String secret) throws IOException {
        return IdapThirdParty.getThirdPartyClientInfo(clientId, scope, lang, internalClientId, secret);

    }

    /**
     * Exchanges a stored session for an OAuth Token and keeps it. Success saves the Token, marks
     * the login type OAUTH and stamps the time, then removes the legacy username and password.
     * Failure throws InvalidRefreshTokenException without inspecting the error body. It returns
     * true whenever it returns at all.
     */
    private boolean getRefreshToken(IRazerUser userInfo) throws InvalidRefreshTokenException, InvalidTokenException, IOException {
        if (userInfo == null)
            throw new InvalidRefreshTokenException();

        TokenRequest request = new TokenRequest(userInfo.GetId(), userInfo.GetToken());
        if (request.Execute()) {
            saveOAuthCredentials(request.GetResponse().GetToken());
        } else {
            throw new InvalidRefreshTokenException();
        }

        ClearSavedCredentials();

        return true;
    }

    /**
     * Non-storing exchange used by the AuthData paths: a missing response means an invalid refresh
     * token, and any other failure is mapped by parseTokenResponseError.
     */
    private Token getRefreshToken(String razerId, String sessionToken) throws InvalidTokenException, BadRequestException, ServerErrorException, UnknownException, InvalidRefreshTokenException, IOException {
        TokenRequest request = new TokenRequest(razerId, sessionToken);
        if (request.Execute())
            return request.GetResponse().GetToken();
        else {
            if (request.GetResponse() == null) {
                throw new InvalidRefreshTokenException();
            }
            parseTokenResponseError(request.GetResponse());
        }
        // parseTokenResponseError always throws, so this null is never reached after a failed
        // request.
        return null;
    }

    /**
     * Delegates the JWT exchange; the Token returned is not stored.
     */
    public Token getOauthTokensByJwt(String jwt) throws IOException, UnauthorizedException, WSException, UsageException {
        return TokenRequest.getOauthToken(jwt);
    }

    /**
     * Maps a failed token response to an exception and never returns normally. For example, an
     * empty error string and a COP status Errno of "401" with at least one error code give
     * InvalidRefreshTokenException, while Errno "500" falls through to UnknownException.
     */
    private void parseTokenResponseError(TokenResponse resp) throws BadRequestException, ServerErrorException, InvalidRefreshTokenException, UnknownException {
        if (resp == null) {
            throw new ServerErrorException();
        } else {
            // An empty OAuth error string means the body is in COP form, which carries its status
            // in the request-status object instead.
            if (resp.GetError() == null || resp.GetError().isEmpty()) { //COP style errors
                if (resp.GetCopError() != null && resp.GetCopError().GetRequestStatus() != null && resp.GetCopError().GetRequestStatus().ErrorCodes.size() > 0) {
                    switch (resp.GetCopError().GetRequestStatus().Errno) {
                        case "400":
                            Log.e(TAG, "GetAccessToken - 400 Bad Request");
                            throw new BadRequestException();
                        case "401":
                            Log.e(TAG, "GetAccessToken - 401 Unauthorized");
                            throw new InvalidRefreshTokenException();
                    }
                }
            }
            else { //oauth style errors
                // OAuth-style codes: 1 means refresh token invalid, 6 and 7 mean server error, and
                // 0, 2 and 3 mean client error; any other code drops to UnknownException.
                switch (resp.GetErrorCode()) {
                    case 1:
                        throw new InvalidRefreshTokenException();
                    case 6:
                    case 7:
                        Log.e(TAG, "GetAccessToken - Server Error");
                        throw new ServerErrorException();
                    case 0:
                    case 2:
                    case 3:
                        Log.e(TAG, "GetAccessToken - Client/Request Error");
                        // Client errors whose description mentions an invalid or expired refresh
                        // token are reclassified, so callers can send the user to a full login
                        // instead of retrying.
                        if (resp != null && resp.GetErrorDescription() != null && (resp.GetErrorDescription().contains("Invalid refresh token") || resp.GetErrorDescription().contains("Refresh token has expired"))) {
                            throw new InvalidRefreshTokenException();
                        } else
                        {
                            throw new BadRequestException();
                        }
                }
            }
        }
        throw new UnknownException("Unknown error occurred during token request.");
    }

    /**
     * Refreshes the access token for a caller-held Token without storing the result; a null Token
     * fails before any request.
     */
    private Token getAccessToken(Token refreshToken) throws InvalidRefreshTokenException, UnknownException, BadRequestException, ServerErrorException {
        if (refreshToken == null) {
            throw new InvalidRefreshTokenException();
        }

        TokenRefreshRequest request = new TokenRefreshRequest(refreshToken.refreshToken, null, null);
        if (request.Execute()) {
            return request.GetResponse().GetToken();
        } else {
            parseTokenResponseError(request.GetResponse());
        }
        return null;

    }

    /**
     * Same as the two-argument version but passes the client id and scope through to the refresh
     * request.
     */
    private Token getAccessToken(Token refreshToken, String clientId, String scope) throws InvalidRefreshTokenException, ServerErrorException, BadRequestException, UnknownException {
        if (refreshToken == null) {
            throw new InvalidRefreshTokenException();
        }

        TokenRefreshRequest request = new TokenRefreshRequest(refreshToken.refreshToken, clientId, scope);
        if (request.Execute()) {
            return request.GetResponse().GetToken();
        } else {
            parseTokenResponseError(request.GetResponse());
        }
        return null;
    }

    /**
     * Refreshes the access token of the stored Token and writes it back. KEY_LAST_OAUTH_LOGIN is
     * not touched, so a refresh does not extend the 45-day window. Any failure is reported as
     * InvalidRefreshTokenException without reading the error body.
     */
    private boolean getAccessToken() throws AuthenticationException, InvalidRefreshTokenException {
        Token refreshToken = getToken();
        if (refreshToken == null) {
            throw new InvalidRefreshTokenException();
        }

        TokenRefreshRequest request = new TokenRefreshRequest(refreshToken.refreshToken, null, null);
        if (request.Execute()) {
            updateOAuthCredentials(request.GetResponse().GetToken());
        } else {
            throw new InvalidRefreshTokenException();
        }
        return true;
    }

    /**
     * Uses the stored Token and session; when getToken returns null, the expiry check inside fails
     * and throws InvalidAccessTokenException.
     */
    private boolean getSessionToken(int apiVersion) throws AuthenticationException, InvalidAccessTokenException, LoginIDNotVerifiedException,IOException {
        Token refreshToken = getToken();
        LoginResponse resp = getSessionToken(getSSOCredentials(), refreshToken, apiVersion, null);
        return resp != null;
    }

    /**
     * Public variant that neither checks expiry nor stores anything; the Token must be non-null.
     */
    public LoginResponse getCopToken(String razerId, Token refreshToken, int apiVersion, String serviceCode) throws IOException, LoginIDNotVerifiedException, InvalidAccessTokenException {
        SessionTokenRequest request = new SessionTokenRequest(razerId, refreshToken.accessToken, apiVersion, serviceCode);
        if (request.Execute()) {
            String resp = request.GetRawResponse();
            // Copies the raw text onto the parsed response so callers can read both.
            request.GetResponse().SetRawResponse(resp);
            return request.GetResponse();
        } else {
            if (!TextUtils.isEmpty(request.GetResponse().GetRegistrationKey())) {
                throw new LoginIDNotVerifiedException(request.GetResponse());
            } else {
                throw new InvalidAccessTokenException();
            }
        }
    }

    /**
     * Central session-token request. The expiry is checked locally first, so an expired access
     * token never reaches the network. A missing user gives the 4003 failure. On success the raw
     * response replaces the stored session record and its timestamp.
     */
    private LoginResponse getSessionToken(IRazerUser userInfo, Token refreshToken, int apiVersion, String serviceCode) throws AuthenticationException, InvalidAccessTokenException, LoginIDNotVerifiedException, IOException {
        if (!isValidAccessToken(refreshToken)) {
            throw new InvalidAccessTokenException();
        }

        if (userInfo != null) {
            SessionTokenRequest request = new SessionTokenRequest(userInfo.GetId(), refreshToken.accessToken, apiVersion, serviceCode);
            if (request.Execute()) {
                String resp = request.GetRawResponse();
                // Storing the response restarts the one-day session window, and the legacy
                // password entries are dropped right after.
                saveSSOCredentials(resp);
                ClearSavedCredentials();
                return request.GetResponse();
            } else {
                if (!TextUtils.isEmpty(request.GetResponse().GetRegistrationKey())) {
                    throw new LoginIDNotVerifiedException(request.GetResponse());
                } else {
                    throw new InvalidAccessTokenException();
                }
            }
        } else {
            callAuthenticationFailed();
        }
        return null;
    }

    /**
     * Checks a session against the server and builds a user from the reply with an empty login id
     * and no Token; nothing is stored.
     */
    public IRazerUser VerifyRazerLogin(String razerId, String sessionToken) throws AuthenticationException, IOException {
        LoginRequest request = new LoginRequest(razerId, sessionToken);
        if (request.Execute()) {
            IRazerUser userInfo = new RazerUser(request.GetResponse(), "", null);
            return userInfo;
        } else {
            throw new AuthenticationException(request.GetResponse());
        }
    }

    /**
     * Same request and result as VerifyRazerLogin.
     */
    public IRazerUser VerifyRazerLoginV5(String razerId, String sessionToken) throws AuthenticationException, IOException {
        LoginRequest request = new LoginRequest(razerId, sessionToken);
        if (request.Execute()) {
            IRazerUser userInfo = new RazerUser(request.GetResponse(), "", null);
            return userInfo;
        } else {
            throw new AuthenticationException(request.GetResponse());
        }
    }

    /**
     * Merges the requesting account into the stored session's account. It returns true only when
     * the server's reply names the requesting user's id, and false when nobody is logged in. The
     * requesting user must be non-null.
     */
    public boolean MergeAccount(IRazerUser requestingUser) throws CopException, InvalidTokenException {
        if (isLoggedin()) {
            IRazerUser userInfo = getSSOCredentials();
            AccountMergeRequest request = new AccountMergeRequest(userInfo.GetId(), userInfo.GetToken(), requestingUser.GetId(), requestingUser.GetToken());
            if (request.Execute()) {
                return TextUtils.equals(request.GetResponse().GetServerId(), requestingUser.GetId());
            } else {
                // A still-valid token means the server refused for another reason, so its response
                // is passed on; an invalid token is reported separately so callers can log in
                // again.
                if (request.GetResponse().IsTokenValid()) {
                    throw new CopException(request.GetResponse());
                } else {
                    throw new InvalidTokenException();
                }

            }

        }
        return false;
    }

    /**
     * After a successful change the stored password is replaced, but only if one was stored
     * before.
     */
    void ChangePassword(IRazerUser iruser, String oldPassword, String newPassword, String confirmNewPassword) throws CopException, InvalidTokenException {
        ChangePasswordRequest req = new ChangePasswordRequest(iruser.GetId(), iruser.GetToken(), oldPassword, newPassword, confirmNewPassword);
        if (req.Execute()) {
            getInstance().UpdatePassword(newPassword);
        } else {
            if (req.GetResponse().IsTokenValid()) {
                throw new CopException(req.GetResponse());
            } else {
                throw new InvalidTokenException();
            }
        }
    }

    public void RequestVerification(IRazerUser user, String oldLoginId, LoginType loginType, String registrationKey) throws CopException, InvalidTokenException, IOException {
        RequestVerificationRequest req;
        // A null registration key selects the request built from the logged-in user; otherwise the
        // key identifies the account.
        if (registrationKey == null) {
            req = new RequestVerificationRequest(user, oldLoginId, loginType);
        } else {
            req = new RequestVerificationRequest(registrationKey, oldLoginId, loginType);
        }
        if (!req.Execute()) {
            if (req.GetResponse().IsTokenValid()) {
                throw new CopException(req.GetResponse());
            } else {
                throw new InvalidTokenException();
            }
        }
    }

    /**
     * Acts on the user returned by GetCurrentUser, which is null when no session record is stored.
     */
    public void AddLoginId(String newLoginId, LoginType loginType) throws CopException, NotLoggedInException, InvalidTokenException {
        UpdateLoginRequest req = new UpdateLoginRequest(this.GetCurrentUser(), newLoginId, loginType, UpdateLoginRequest.UpdateType.Add);
        if (!req.Execute()) {
            if (req.GetResponse().IsTokenValid()) {
                throw new CopException(req.GetResponse());
            } else {
                throw new InvalidTokenException();
            }
        }

    }

    public void RemoveLoginId(String loginId, LoginType loginType) throws CopException, InvalidTokenException, NotLoggedInException {
        UpdateLoginRequest req = new UpdateLoginRequest(this.GetCurrentUser(), loginId, loginType, UpdateLoginRequest.UpdateType.Remove);
        if (!req.Execute()) {
            if (req.GetResponse().IsTokenValid()) {
                throw new CopException(req.GetResponse());
            } else {
                throw new InvalidTokenException();
            }

        }

    }

    /**
     * Any failure becomes a CopException; unlike the login-id updates, no token-validity check is
     * made.
     */
    public void SendVerification(String loginId, LoginType loginType, String registrationKey) throws CopException {
        SendVerificationRequest request = new SendVerificationRequest(registrationKey, loginId, loginType);
        if (!request.Execute()) {
            throw new CopException(request.GetResponse());
        }

    }

    /**
     * Variant that also sends a password and its confirmation with the new login id.
     */
    void AddLoginId(String newLoginId, String password, String confirmPassword, LoginType loginType) throws CopException, InvalidTokenException, NotLoggedInException {
        UpdateLoginRequest req = new UpdateLoginRequest(this.GetCurrentUser(), newLoginId, password, confirmPassword, loginType, UpdateLoginRequest.UpdateType.Add);
        if (!req.Execute()) {
            if (req.GetResponse().IsTokenValid()) {
                throw new CopException(req.GetResponse());
            } else {
                throw new InvalidTokenException();
            }
        }

    }

    /**
     * Stores the session record encrypted and stamps the time. The old entry is deleted before
     * encrypting, so if encryption throws, the key is left empty and KEY_LAST_LOGIN keeps its
     * earlier value; the error is only logged.
     */
    private void saveSSOCredentials(String loginData) {
        try {

            Logger.i(TAG, "Saving encrypted sso login data");

            SynapseSharedPrefHelper.deleteData(KEY_SSO_CREDENTIALS);
            SynapseSharedPrefHelper.saveData(KEY_SSO_CREDENTIALS, Encryptor.Encrypt(loginData));
            SynapseSharedPrefHelper.saveData(KEY_LAST_LOGIN, System.currentTimeMillis());

        } catch (Exception ex) {
            Logger.e(TAG, "Failed to save credentials", ex);
        }
    }

    /**
     * Stores the string exactly as given, with the caller's timestamp instead of the current time.
     */
    private void saveSSOCredentialsDirect(String loginData, long lastLogin) {
        try {

            Logger.i(TAG, "Saving encrypted SSO login data");

            SynapseSharedPrefHelper.deleteData(KEY_SSO_CREDENTIALS);
            SynapseSharedPrefHelper.saveData(KEY_SSO_CREDENTIALS, loginData);
            SynapseSharedPrefHelper.saveData(KEY_LAST_LOGIN, lastLogin);
        } catch (Exception ex) {
            Logger.e(TAG, "Failed to save credentials", ex);
        }
    }

    /**
     * Removing the timestamp too makes isValidSessionToken see zero and report no session.
     */
    void clearSSOCredentials() {
        try {

            Logger.i(TAG, "Clearing encrypted sso login data");
            SynapseSharedPrefHelper.deleteData(KEY_SSO_CREDENTIALS);
            SynapseSharedPrefHelper.deleteData(KEY_LAST_LOGIN);
        } catch (Exception ex) {
            Logger.e(TAG, "Failed to save credentials", ex);
        }
    }


    /**
     * Encrypts before deleting, so a failed encryption, or a null Token, leaves the previous OAuth
     * record in place. A successful save starts a new 45-day window from now.
     */
    private void saveOAuthCredentials(Token oauthCred) {
        try {

            Logger.i(TAG, "Saving encrypted oauth login data");
            String refreshTkData = Encryptor.Encrypt(oauthCred.getJsonString());

            SynapseSharedPrefHelper.deleteData(KEY_OAUTH_CREDENTIALS);
            SynapseSharedPrefHelper.saveData(KEY_OAUTH_CREDENTIALS, refreshTkData);
            SynapseSharedPrefHelper.saveData(KEY_LOGINTYPE, LoginType.OAUTH.name());
            SynapseSharedPrefHelper.saveData(KEY_LAST_OAUTH_LOGIN, System.currentTimeMillis());

        } catch (Exception ex) {
            Logger.e(TAG, "Failed to save credentials", ex);
        }
    }

    /**
     * Stores the string exactly as given; the 45-day window starts at the caller's timestamp.
     */
    private void saveOAuthCredentialsDirect(String oauthCred, long lastLogin) {
        try {

            Logger.i(TAG, "Saving encrypted oauth login data");

            SynapseSharedPrefHelper.deleteData(KEY_OAUTH_CREDENTIALS);
            SynapseSharedPrefHelper.saveData(KEY_OAUTH_CREDENTIALS, oauthCred);
            SynapseSharedPrefHelper.saveData(KEY_LOGINTYPE, LoginType.OAUTH.name());
            SynapseSharedPrefHelper.saveData(KEY_LAST_OAUTH_LOGIN, lastLogin);

        } catch (Exception ex) {
            Logger.e(TAG, "Failed to save credentials", ex);
        }
    }

    /**
     * Merges a refreshed access token into the stored Token, keeping its refresh token and
     * timestamp; nothing happens when no Token is stored.
     */
    private void updateOAuthCredentials(Token oAuth) {
        try {

            Logger.i(TAG, "Updating encrypted oauth login data");

            String loginStr = SynapseSharedPrefHelper.getStringData(KEY_OAUTH_CREDENTIALS);
            if (!TextUtils.isEmpty(loginStr)) {
                Token res = new Token(Encryptor.Decrypt(loginStr));
                res.accessToken = oAuth.accessToken;
                res.expiry = oAuth.expiry;
                res.scope = oAuth.scope;
                SynapseSharedPrefHelper.saveData(KEY_OAUTH_CREDENTIALS, Encryptor.Encrypt(res.getJsonString()));
            }

        } catch (Exception ex) {
            Logger.e(TAG, "Failed to save credentials", ex);
        }
    }

    /**
     * Removing the timestamp makes every later isValidRefreshToken check on stored data fail.
     */
    void clearOAuthCredentials() {
        try {

            Logger.i(TAG, "Clearing encrypted oauth login data");
            SynapseSharedPrefHelper.deleteData(KEY_OAUTH_CREDENTIALS);
            SynapseSharedPrefHelper.deleteData(KEY_LOGINTYPE);
            SynapseSharedPrefHelper.deleteData(KEY_LAST_OAUTH_LOGIN);
        } catch (Exception ex) {
            Logger.e(TAG, "Failed to Clearing OAuth credentials", ex);
        }
    }

    /**
     * Reads and decrypts the stored Token. One past its 45-day window, or with an empty refresh
     * token, causes all three stores to be wiped, so merely reading an expired Token logs the user
     * out locally. A JSON or decryption failure gives null without clearing anything.
     */
    protected Token getToken() {
        String res;
        try {
            res = SynapseSharedPrefHelper.getStringData(KEY_OAUTH_CREDENTIALS);
            if (!TextUtils.isEmpty(res)) {
                try {
                    Token resp = new Token(Encryptor.Decrypt(res));
                    if (isValidRefreshToken(resp))
                        return resp;
                    else {
                        clearOAuthCredentials();
                        clearSSOCredentials();
                        ClearSavedCredentials();
                    }

                } catch (JSONException je) {
                    Log.e("exceptionCaught", "exception:" + je.getMessage());
                }
            }
        } catch (UnsupportedEncodingException | GeneralSecurityException exp) {
            Log.e("exceptionCaught", "exception:" + exp.getMessage());
        }
        return null;
    }

    /**
     * Falls back to "0" when no id is cached or reading fails.
     */
    public String cachedRazerId() {
        String razerID = "0";

        try {

            String loginStr = SynapseSharedPrefHelper.getStringData("UUID");

            if (!TextUtils.isEmpty(loginStr))
                razerID = loginStr;
        } catch (Exception ex) {

        }
        return razerID;
    }

    /**
     * Builds the current user from the stored session and attaches the current Token from
     * getToken. That call may wipe the stores as a side effect, but the user returned here is
     * still built from the data already read.
     */
    private IRazerUser getSSOCredentials() {

        String res;
        IRazerUser sso = null;
        try {

            res = SynapseSharedPrefHelper.getStringData(KEY_SSO_CREDENTIALS);
            if (!TextUtils.isEmpty(res)) {
                LoginResponse resp = new LoginResponse();
                resp.Parse(Encryptor.Decrypt(res));
                sso = new RazerUser(resp, "", getToken());
            }

        } catch (UnsupportedEncodingException | GeneralSecurityException ex) {
            Log.e("exceptionCaught", "exception:" + ex.getMessage());
        }

        return sso;
    }

    /**
     * Returns the value as stored, normally still encrypted.
     */
    public String getRawSSOCredentials() {
        String res;
        res = SynapseSharedPrefHelper.getStringData(KEY_SSO_CREDENTIALS);
        return res;
    }

    /**
     * Returns the value as stored, normally still encrypted.
     */
    public String getRawOAuthCredentials() {
        String res;
        res = SynapseSharedPrefHelper.getStringData(KEY_OAUTH_CREDENTIALS);
        return res;
    }

    /**
     * Uses the timestamp of the last stored Token, so it only fits Tokens that came from the
     * store.
     */
    public boolean isValidRefreshToken(Token refreshToken) {
        long lastLogin = SynapseSharedPrefHelper.getLongData(KEY_LAST_OAUTH_LOGIN);
        return isValidRefreshToken(refreshToken, lastLogin);
    }

    /**
     * Checks only the age and presence of the refresh token, not the access-token expiry. With
     * offset 1000, a token is valid while now − (lastLogin + 1000) < 3,888,000,000 ms. For
     * example, a token saved 44 days ago gives 3,801,599,000 and is valid, while one saved 46 days
     * ago gives 3,974,399,000 and is not.
     */
    public boolean isValidRefreshToken(Token refreshToken, long lastLogin) {
        if (refreshToken != null) {
            if (TextUtils.isEmpty(refreshToken.refreshToken))
                return false;
            if (lastLogin == 0)
                return false;
            if ((System.currentTimeMillis() - (lastLogin + offset)) < (dayInMills * 45))
                return true;
        }
        return false;
    }

    /**
     * The expiry is compared against the current time as epoch milliseconds.
     */
    private boolean isValidAccessToken(Token accessToken) {
        return accessToken != null && accessToken.expiry > System.currentTimeMillis();
    }

    /**
     * A purely local check. The stored session needs both an id and a token, and must have been
     * saved less than one day plus one second ago. For example, a session saved 23 hours ago
     * counts as valid, while one saved 25 hours ago does not.
     */
    private boolean isValidSessionToken() {
        IRazerUser sso = getSSOCredentials();
        if (sso != null && !TextUtils.isEmpty(sso.GetId()) && !TextUtils.isEmpty(sso.GetToken())) {
            long lastLogin = SynapseSharedPrefHelper.getLongData(KEY_LAST_LOGIN);
            if (lastLogin == 0)
                return false;
            if ((System.currentTimeMillis() - (lastLogin + offset)) < dayInMills) {
                return true;
            }

            return false;
        }
        return false;
    }

    /**
     * With no OAuth client id configured only the session check counts; otherwise a valid stored
     * Token is also required. Calling getToken here may wipe expired stores.
     */
    private boolean isLoggedin() {
        String clientId = SynapseSDK.GetInstance().GetOAuthClientId();
        if (TextUtils.isEmpty(clientId) || isValidRefreshToken(getToken()))
            return isValidSessionToken();
        else
            return false;
    }
}
