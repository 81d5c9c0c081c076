package com.tallavik.android.auth.certificate;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.login.LoginManager;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.ECDSASigner;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.util.Base64;
import com.tallavik.android.auth.Constants;
import com.tallavik.android.auth.R;
import com.tallavik.android.auth.base.CommonConstants;
import com.tallavik.android.auth.certificate.exceptions.CustomRuntimeException;
import com.tallavik.android.auth.model.InvalidEmailException;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.SynapseAuthenticationConfig;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.core.AuthenticationException;
import com.tallavik.android.core.BadRequestException;
import com.tallavik.android.core.CopException;
import com.tallavik.android.core.Encryptor;
import com.tallavik.android.core.InvalidAccessTokenException;
import com.tallavik.android.core.InvalidOtpCode;
import com.tallavik.android.core.InvalidTokenException;
import com.tallavik.android.core.LoginIDNotVerifiedException;
import com.tallavik.android.core.LoginType;
import com.tallavik.android.core.NotLoggedInException;
import com.tallavik.android.core.RazerUser;
import com.tallavik.android.core.Requires2FaException;
import com.tallavik.android.core.RequiresTOSException;
import com.tallavik.android.core.ServerErrorException;
import com.tallavik.android.core.SmsOtpLimitExeededException;
import com.tallavik.android.core.SynapseSDK;
import com.tallavik.android.core.TFAFailed;
import com.tallavik.android.core.TfaNotSetupException;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.UnknownException;
import com.tallavik.android.core.UsageException;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.core.UserProfileProcessor;
import com.tallavik.android.core.WSException;
import com.tallavik.android.core.cert.CertAuthentication;
import com.tallavik.android.core.cop.OAuthRequest;
import com.tallavik.android.core.cop.SSILoginResponse;
import com.tallavik.android.core.cop.Token;
import com.tallavik.android.core.models.AuthData;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CertAuthenticationModel {
    private static final String TAG = "CertAuthenticationModel";
    public static final int ALGO_EC = 0;
    public static final int ALGO_RSA = 1;
    private static CertAuthenticationModel instance;
    private static volatile UserDataV7 mUserDataV7;
    private SynapseSDK synapseSDK;
    private String cachedJWT = null;
    private long lastJWTGenerate;
    private String cachedJWTCert = null;
    private int algorithmToUse = ALGO_EC;
    private Context mContext;
    private String tlas = "rzr";
    boolean isStaging = false;
    private String mUuid;

    private AccountManager accountManager;


    private CertAuthenticationModel(Context context, int algorithmToUse, boolean isStaging) {
        // The application context is kept so the singleton does not hold on to an Activity.
        this.mContext = context.getApplicationContext();
        accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        CertAuthentication.initialize(isStaging, null, null, SynapseAuthenticationConfig.getFormattedServiceCode());
        this.algorithmToUse = algorithmToUse;
        synapseSDK = SynapseAuthenticationConfig.createSdk(context, isStaging);
        this.isStaging = isStaging;

    }

    /**
     * Throws until initialize has been called once.
     */
    public static CertAuthenticationModel getInstance() {
        if (instance == null)
            throw new CustomRuntimeException("please call initialize");
        return instance;
    }


    /**
     * Initialize CAM
     * @param algorithmtoUse ALGO_EC or ALGO_RSA, the algorithm used for new key pairs
     * @param isStaging true to use the staging environment
     */
    public static void  initialize(Context context,int algorithmtoUse,boolean isStaging) {
        // Each call replaces the singleton; references taken earlier keep the old instance.
        instance =  new CertAuthenticationModel(context,algorithmtoUse,isStaging);


    }


    /**
     *
     * @param accountManager
     * @param account
     * @return true if its an anon user,
     */
    public static boolean isAnonAccount(AccountManager accountManager, Account account) {
        // A missing flag reads as false, because Boolean.parseBoolean(null) is false.
        return Boolean.parseBoolean(accountManager.getUserData(account, "com.tallavik.account.sso.cert.anon"));
    }

    private static boolean isActiveAccount(AccountManager accountManager, Account account) {
        return Boolean.parseBoolean(accountManager.getUserData(account, "com.tallavik.account.sso.active"));
    }

    public AUTHENTICATION_METHOD getAuthenticationMethod() {
        String key = ConfigurationHelper.getInstance(mContext).getString("AUTHENTICATION_METHOD");
        // An anon login counts as NONE whatever is stored.
        if (isCertLoggedInAnon() || TextUtils.isEmpty(key)) return AUTHENTICATION_METHOD.NONE;

        // Case is ignored; any other non-empty value maps to SIGNUP.
        if (key.equalsIgnoreCase(AUTHENTICATION_METHOD.SIGNIN.toString())) {
            return AUTHENTICATION_METHOD.SIGNIN;
        } else return AUTHENTICATION_METHOD.SIGNUP;

    }

    /**
     * get an intent that restarts the app from its launcher activity.
     */
    public Intent getApplicationSplashIntent() {
        // getLaunchIntentForPackage returns null when the package has no launcher activity, so one
        // is required here.
        return Intent.makeRestartActivityTask(mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()).getComponent());
    }

    /**
     *
     * @return true, if there is an active certificate that is not anon
     */
    public boolean hasActiveAuthenticatedCert(){
        Account[] accts=getAccountsWithCert();
        if (accts.length==0) return false;

        for (Account a : accts) {
            if (Boolean.parseBoolean(accountManager.getUserData(a, "com.tallavik.account.sso.active")) && !isAnonAccount(accountManager, a))
                return true;
        }

        return false;
    }

    public boolean hasAuthenticatedCert() {
        Account[] accts = getAccountsWithCert();
        int accounts = accts.length;
        if (accounts == 0) return false;
        if (accts.length == 1) {
            if (!isAnonAccount(accountManager, accts[0])) {
                return true;
            } else return false;
        }
        // With two or more cert accounts this returns true without checking whether they are anon.
        return true;
    }

    public boolean isCertEmailVerified() {
        CertModel cf = getLoggedInAccountCertModel();
        if (cf == null) return false;
        return cf.isEmailVerifiedCert();
    }

    public String getLoggedInJWTToken(boolean includeDeviceId) throws NetworkOnMainThreadException, IOException,
            UsageException, UnauthorizedException, WSException {
        return getLoggedInJWTToken(includeDeviceId, null);
    }

    /**
     * Get jwt token for the logged in user. if current user is Anon, then retrieve jwt using anon certificate
     *
     * @return jwt. null if nothing's there.
     * @throws NetworkOnMainThreadException
     */
    public String getLoggedInJWTToken(boolean includeDeviceId, HashMap<String, String> additionalToteminfo) throws NetworkOnMainThreadException,
            IOException, UsageException, UnauthorizedException, WSException {
        // Without an active cert account an anon cert is fetched from the server first, so this
        // path refuses to run on the main thread.
        if (!isCertLoggedIn()) {
            if (Looper.getMainLooper().getThread().equals(Thread.currentThread()))
                // If the main thread is this thread then throw the exception
                throw new NetworkOnMainThreadException();

            try {
                generateAonCertAndSave();
            } catch (JSONException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                // A response without the expected "cert" field is reported as a UsageException.
                throw new UsageException("invalid response format");
            }
        }


        // After the anon cert is saved it is the only cert account, so getCertLoggedInAccount
        // returns it and marks it active.
        return getJWTToken(getCertLoggedInAccount(), includeDeviceId, additionalToteminfo);
    }

    public String getLoggedInJWTToken() throws NetworkOnMainThreadException, IOException,
            UsageException, UnauthorizedException, WSException {
        return getLoggedInJWTToken(false);
    }

    public String signedInCertTificateInformation() {
        return new CertModel(accountManager, getCertLoggedInAccount()).toString();
    }

    /**
     * @return MD5 hex of the salted android id, or the salted android id itself if hashing fails
     */
    public String getHashedDeviceId() {
        try {
            byte[] input = (Constants.salt + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID) + tlas).getBytes("UTF-8");
            byte[] digest = MessageDigest.getInstance("MD5").digest(input);
            // BigInteger drops leading zeros, so a digest whose first byte is 0x0f prints 31 hex
            // digits and gets one "0" in front.
            String hash = new BigInteger(1, digest).toString(16);
            // left pad to the full 32 hex characters
            while (hash.length() < 32) {
                hash = "0" + hash;
            }
            return hash;
        } catch (Exception e) {
            // The fallback is the salted id without hashing, so callers get a different format if
            // MD5 or UTF-8 is unavailable.
            return Constants.salt + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID) + tlas;
        }
    }


    /**
     * build a jwt signed with the cert's private key
     *
     * @param certModel
     * @return null if failed to build
     */
    public synchronized String buildJwtFromCert(CertModel certModel, boolean forceRefresh, boolean includeDeviceId, Map<String, String> totemfeild) {
        // Times here are in milliseconds. A fresh token claims 23 hours (82800000) of validity,
        // while the cache is rebuilt after 22 hours (79200000), so a cached token handed out still
        // has at least an hour left.
        long cur = System.currentTimeMillis();
        long hrs23 = 82800000; // 23 * 60 * 60 * 1000

        // Dropping the cache makes the next build use the current cert; if that build then fails,
        // null is returned rather than an older token.
        if (forceRefresh) {
            cachedJWT = null;
        }
        // the cached jwt is reused for 22 hours
        if (cachedJWT == null || !TextUtils.equals(cachedJWTCert, certModel.getSignedCert()) ||
                (cur - lastJWTGenerate) >= 79200000L || includeDeviceId || totemfeild != null) {
            // Tokens with a device id or extra fields are always rebuilt and then replace the
            // cache, so a later plain call within 22 hours can get back a token that carries those
            // claims.
            try {
                JSONObject payLoad = new JSONObject();
                String augmentedScope = SynapseAuthenticationConfig.APP_SCOPE;

                if (SynapseAuthenticationConfig.APP_SCOPE != null) {
                    // Comma separated scopes become space separated, e.g. "openid, profile"
                    // becomes "openid profile".
                    String[] scopeArr = SynapseAuthenticationConfig.APP_SCOPE.split(",");
                    StringBuilder sb = new StringBuilder();
                    for (String s : scopeArr) {
                        sb.append(s.trim()).append(" ");
                    }

                    augmentedScope = sb.toString().trim();
                }


                // exp is in seconds. At cur = 1000000000000 ms it is (1000000000000 + 82800000) /
                // 1000 = 1000082800.
                long expiry = (cur + hrs23) /1000;

                payLoad.put("scope", augmentedScope);
                payLoad.put("client_id", SynapseAuthenticationConfig.APP_CLIENT_ID);
                payLoad.put("service_code", SynapseAuthenticationConfig.getFormattedServiceCode());
                payLoad.put("exp", expiry);
                payLoad.put("typ", "JWT");
                payLoad.put("isQA", ConfigurationHelper.getInstance(mContext).getBoolean("KEY_BOOLEAN_USE_TEST_SERVER"));
                payLoad.put("uuid", certModel.getUUid());
                if (includeDeviceId) {
                    try {
                        String deviceId = getHashedDeviceId();
                        payLoad.put("device_id", deviceId);
                    } catch (Exception e) {

                    }
                }

                // Extra fields are written last, so a key such as "exp" or "uuid" given here
                // replaces the value set above.
                if (totemfeild != null) {
                    for (String s : totemfeild.keySet()) {
                        payLoad.put(s, totemfeild.get(s));
                    }
                }

                ECDSASigner signer = null;
                JWSObject jwsObj = null;
                JWSHeader.Builder headerBuilder = new JWSHeader.Builder(JWSAlgorithm.ES256);


                List<Base64> certs = new ArrayList<>();

                certs.add(new Base64(certModel.getSignedCert()));
                // The signed cert goes into the registered "x5c" header, with a string copy of exp
                // next to it.
                JWSHeader header = headerBuilder.
                        x509CertChain(certs).
                        customParam("exp", Long.toString(expiry)).
                        build();

                jwsObj = new JWSObject(header, new Payload(payLoad.toString()));

                // signer with the cert's private key
                signer = new ECDSASigner(certModel.getKeyPair().getPrivate(), Curve.P_256);

                //sign
                jwsObj.sign(signer);

                cachedJWT = jwsObj.serialize();
                cachedJWTCert = certModel.getSignedCert();


            } catch (Exception e) {
                cachedJWT = null;
                Log.e(TAG, Log.getStackTraceString(e));
                Log.e(TAG, String.valueOf(e.getMessage()));
            }

            // The timestamp moves on even when signing failed; cachedJWT is then null, so null is
            // returned and the next call rebuilds.
            lastJWTGenerate = cur;

        }
        return cachedJWT;
    }

    public synchronized String getJWTToken(Account account) {
        if (account == null) {
            return null;
        }
        // Uses the token cache only; this overload never renews the cert.
        return buildJwtFromCert(new CertModel(accountManager, account), false, false, null);

    }

    /**
     * builds a jwt for the account, renewing its cert first if it has expired
     */
    public synchronized String getJWTToken(Account account, boolean includeDeviceId, HashMap<String, String> additionaltotenjson) throws UnauthorizedException {
        if (account == null) {
            return null;
        }
        CertModel cm = null;
        AccountManager accountmgr = (AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);
        // The stored expiry is a millisecond time string. The account must hold it, because
        // Long.parseLong throws NumberFormatException on null.
        long cachedCert = Long.parseLong(accountmgr.getUserData(account, "com.tallavik.cux.base.LONG_LAST_CERT_EXPIRY"));
        //we need to check if we should re new the cert before generating the token
        long curtime = System.currentTimeMillis();

        // Read with 0 as the default, so the first staging call finds more than an hour passed and
        // renews.
        long stagingRenewTime = PreferenceManager.getDefaultSharedPreferences(mContext).getLong("lastStagingCertRenew", 0);
        //for staging, renew the cert every hour
        if (curtime > cachedCert || (isStaging && curtime - stagingRenewTime > 1000 * 60 * 60)) {

            cm = new CertModel(accountmgr, account);

            try {
                // The renewal request is authenticated with a JWT signed by the current cert.
                // 30758400 is 356 * 86400, i.e. 356 days when counted in seconds.
                String newcert = updateCert(buildJwtFromCert(new CertModel(accountmgr, account), false, includeDeviceId, additionaltotenjson), 30758400L, true, true, false, null);
                if (isStaging) {
                    Log.e("cert","renewed Cert:"+newcert);
                }
                // The response is JSON whose "cert" field holds the new signed cert.
                String signedcert = new JSONObject(newcert).getString("cert");
                cm.setSignedCert(signedcert);
                //save the new signed cert
                accountmgr.setUserData(account, "com.tallavik.account.sso.cert.signedcert", cm.getSignedCert());
                // Expiry and refresh time are stored in the same string form that is parsed above.
                accountmgr.setUserData(account, "com.tallavik.cux.base.LONG_LAST_CERT_EXPIRY", String.valueOf(cm.getPaddedExpiry()));
                accountmgr.setUserData(account, "com.tallavik.cux.base.LONG_LAST_CERT_REFRESH", String.valueOf(System.currentTimeMillis()));

                // Written for production as well; only the staging check above reads it.
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putLong("lastStagingCertRenew", System.currentTimeMillis()).commit();

                try {
                    // Pauses 1.5 seconds after a successful renewal before the final token is
                    // built.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (WSException | JSONException | IOException e) {
                // Network or parse failures don't end the call: the token below is built from the
                // stored, older cert.
                Log.e(TAG, Log.getStackTraceString(e));
                Log.e(TAG, "continue with the old cert");
            } catch (UsageException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                throw new CustomRuntimeException("Taronga dong");
            } catch (UnauthorizedException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                throw e;
            }

        }

        // A new CertModel is read here so that a cert saved above, if any, is the one used.
        String ret = buildJwtFromCert(new CertModel(accountmgr, account), false, includeDeviceId, additionaltotenjson);
        if (isStaging) {
            Log.e("cert","jwt generated");
        }

        return ret;

    }


    /**
     * get a new csr
     *
     * @return the new key pair and its CSR
     */
    public CertModel getnewCSR() {
        KeyPair pair = generateNewKeyPair();
        //now we generate the CSR
        return new CertModel(pair, getCSRFromKeypair(pair));
    }


    public boolean hasAnon() {
        Account[] accountsWithCert = getAccountsWithCert();

        if (accountsWithCert.length == 0) return false;
        for (Account a : accountsWithCert) {
            if (isAnonAccount(accountManager, a)) return true;
        }
        return false;


    }

    public Account getAnonAccount() {
        for (Account a : getCertAcounts()) {
            if (isAnonAccount(accountManager, a)) return a;
        }
        return null;
    }

    public boolean saveAnonCert(CertModel certModel) throws SecurityException {
        // The anon account always has the name "Anon".
        Account account = new Account("Anon", CommonConstants.getAccountTypeCert(mContext));
        Bundle bundle = certModel.toBundle();
        bundle.putString("com.tallavik.account.sso.cert.anon", Boolean.toString(true));
        bundle = setBundleData(bundle, true);
        accountManager.addAccountExplicitly(account, null, bundle);
        // Returns true whatever addAccountExplicitly reports.
        return true;
    }


    /**
     * Save the cert as a new cert account, replacing any cert account with the same uuid
     *
     * @param certModel
     */
    public Account saveAuthenticatedCert(CertModel certModel, boolean isActive, UserDataV7 userData) {
        Account[] accounts = getAccountsWithCert();
        if (accounts.length > 0) {
            for (Account a : accounts) {
                String uuid = accountManager.getUserData(a, "com.tallavik.account.uuid");
                // The uuid match ignores case; each match is removed before the new account is
                // added.
                if (certModel.getUUid().compareToIgnoreCase(uuid) == 0) {
                    //OK, we will delete the existing. as in both the cases, we need to rewrite it
                    accountManager.removeAccountExplicitly(a);
                }
            }
        }

        // The name is computed after the removals above, so the replaced account is not counted.
        Account account = new Account(generatCertAcountName(), CommonConstants.getAccountTypeCert(mContext));
        Bundle bundle = certModel.toBundle();

        bundle = setBundleData(bundle, isActive);

        if (userData != null) {
            bundle.putString("com.tallavik.account.sso.cert.userdata", userData.GetRawUserData());
            bundle.putString("com.tallavik.account.sso.cert.userdata.savetime", Long.toString(System.currentTimeMillis()));
            if (userData.getFirstPrimaryEmail() != null && !TextUtils.isEmpty(userData.getFirstPrimaryEmail().Login)) {
                bundle.putString("com.tallavik.account.sso.cert.user_email", userData.getFirstPrimaryEmail().Login);
            }
        }

        accountManager.addAccountExplicitly(account, null, bundle);

        return account;
    }



    /**
     * Clean these certs from the cert manager!
     */
    public boolean logout() {

        mUuid = null;

        cachedJWT = null;
        lastJWTGenerate = 0L;
        // Logout does blocking work below, so it refuses to run on the UI thread.
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new CustomRuntimeException("Please call outside the ui thread. don't be a noob.");
        }
        try {
            // A failed Facebook logout is ignored so the remaining cleanup still runs.
            LoginManager.getInstance().logOut();
        }catch (Exception e){

        }
        ModelCache.getInstance(mContext).getAuthenticationModel().internalLogout();

        // Removes only non-anon cert accounts; the anon cert stays.
        removeAllCerts();

        mContext.getSharedPreferences("CACHE_KEY_MARKETING", Context.MODE_PRIVATE).edit().clear().commit();

        //remove authentication method saved in pref
        ConfigurationHelper.getInstance(mContext).getPreferences().edit().putString("AUTHENTICATION_METHOD",AUTHENTICATION_METHOD.NONE.toString()).commit();

        return true;
    }

    /**
     * @return true if the anon cert is removed.
     */
    public boolean removeAnonCert() {
        for (Account a : getAccountsWithCert()) {
            if (isAnonAccount(accountManager, a)) {
                accountManager.removeAccountExplicitly(a);
            }
        }
        return true;
    }

    /**
     * gets a anon cert if it exists.
     *
     * @return the anon cert
     */
    public CertModel getAnonCert() {
        Account a = getAnonAccount();
        if (a == null) return null;
        return new CertModel(accountManager, a);
    }

    /**
     * Get CSR
     */
    public String getCSr() {
        return getCSRFromKeypair(getNewOrExistingGuestKeypair());
    }

    /**
     * Returns the first account marked active, anon included.
     */
    public Account getActiveAccountWithCert() {
        for (Account a : getAccountsWithCert()) {
            String active = accountManager.getUserData(a, "com.tallavik.account.sso.active");
            if (active != null) {
                if (Boolean.valueOf(active)) {
                    return a;
                }
            }
        }
        return null;
    }


    public String login(String email, String password, String token, String uuid, String csr,
                        long secondsValidity, boolean endorseAccountStatus, boolean endorseRazerId, boolean endorsePhoneNumber, String[] otherFieldsEndorsement, String readToken,String consentToken)
            throws WSException, UsageException, UnauthorizedException, IOException, Requires2FaException, RequiresTOSException,TFAFailed {
        return CertAuthentication.getInstance().login(email, password, token, uuid, csr,
                secondsValidity, endorseAccountStatus, endorseRazerId,
                endorsePhoneNumber, otherFieldsEndorsement, readToken,consentToken);
    }


    // use to get anon cert
    public String anonLogin(String csr, long endorsementTtl) throws IOException, UsageException, UnauthorizedException,
            WSException, Requires2FaException {
        return CertAuthentication.getInstance().anonLogin(csr, endorsementTtl);
    }


    public String updateCert(String jwt, long endorsementTtl, boolean isStatusRequested, boolean endorseRazerIdValidity,
                             boolean endorsePhoneNumber, String[] toBeEndorsed) throws UsageException, WSException,
            UnauthorizedException, IOException {
        return CertAuthentication.getInstance().updateCert(jwt, endorsementTtl,
                isStatusRequested, endorseRazerIdValidity,
                endorsePhoneNumber, toBeEndorsed);
    }


    /**
     * there's an option to allow apps to use the same cert. Use this for setting the app to be allowed
     */
    public void allowAccountToUseThisApp(Account acc) {
        String existing = accountManager.getUserData(acc, "com.tallavik.account.allowed_apps");
        if (existing == null) {
            existing = "";
        }
        // Entries are appended as "package, ", so calling twice adds the package twice.
        String newString = existing + mContext.getPackageName() + ", ";
        accountManager.setUserData(acc, "com.tallavik.account.allowed_apps", newString);
    }

    /**
     * convenience method for allowing active user to use this app
     */
    public void allowToUseThisApp() {
        allowAccountToUseThisApp(getCertLoggedInAccount());
    }

    /**
     * @return true if the package name of this app is allowed for the logged in account
     */
    public boolean isAppAllowedToUseThisApp() {
        return isAppAllowedToUseThisApp(getCertLoggedInAccount());
    }


    /**
     * @param account
     * @return true if the package name of this app is allowed for the specified account
     */
    public boolean isAppAllowedToUseThisApp(Account account) {
        if (account == null) return false;
        String allowedApps = accountManager.getUserData(account, "com.tallavik.account.allowed_apps");
        if (allowedApps == null) return false;
        // Matching ignores case and checks for the package name anywhere in the stored list.
        return allowedApps.toLowerCase().contains(mContext.getPackageName().toLowerCase());
    }

    public boolean isCertLoggedIn() {
        Account[] accountsWithCert = getAccountsWithCert();
        if (accountsWithCert.length == 0) return false;

        for (Account a : accountsWithCert) {
            // An active anon account counts as logged in here, unlike isLoggedIn.
            if (isActiveAccount(accountManager, a)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return true if there is an active cert account that is not anon
     */
    public boolean isLoggedIn() {
        Account[] accountsWithCert = getAccountsWithCert();

        if (accountsWithCert.length == 0) return false;

        for (Account a : accountsWithCert) {
            if (isActiveAccount(accountManager, a) && !isAnonAccount(accountManager, a)) {
                return true;
            }
        }
        return false;
    }

    public boolean isCertLoggedInAnon() {
        Account a = getCertLoggedInAccount();

        if(a==null) return false;

        return isAnonAccount(accountManager, a);
    }

    /**
     * @return true if customers logged in using Auth(oauth), but don't have a certificate or only the anon one.
     */
    public boolean isLoggedInAndNoActiveAuthCert() {
        if (!ModelCache.getInstance(mContext).getAuthenticationModel().isLoggedIn()) return
                false;
        // No active cert account, or only the anon one, while logged in through oauth.
        if (!isCertLoggedIn()) return true;
        if (isCertLoggedInAnon()) return true;
        return false;
    }

    /**
     * @return true if there exists some non-anon certs, but inactive
     */
    public boolean hasAuthenticatedCertNoActive() {
        int found = 0;
        for (Account a : getAccountsWithCert()) {
            if (!isAnonAccount(accountManager, a)) {
                // Any active non-anon account ends the search with false.
                if (isActiveAccount(accountManager, a))
                    return false;
                else found++;
            }
        }
        return found > 0;
    }

    public CertModel getLoggedInAccountCertModel() {

        Account[] accountsWithCert = getAccountsWithCert();

        Account anon = null;
        for (Account a : accountsWithCert) {
            if (isAnonAccount(accountManager, a)) {
                anon = a;
                continue;
            }
            if (isActiveAccount(accountManager, a)) {
                return new CertModel(accountManager, a);
            }
        }
        // With neither an active non-anon account nor an anon one, anon is still null here and is
        // passed to CertModel as is.
        return new CertModel(accountManager, anon);
    }

    /**
     * the active non-anon account, else the anon account.
     *
     * @return the account
     */
    public Account getCertLoggedInAccount() {
        // Returns the first active non-anon account, otherwise the anon account, which is returned
        // even when it is not marked active. Reading can write: a lone anon account gets marked
        // active.
        Account[] accountsWithCert = getAccountsWithCert();
        Account anon = null;
        for (Account a : accountsWithCert) {
            if (isAnonAccount(accountManager, a)) {
                anon = a;
                continue;
            }
            if (isActiveAccount(accountManager, a)) {
                return a;
            }
        }
        //lets consider anon to be the logged in user.
        if (accountsWithCert.length == 1 && anon != null) {
            //only if we have a single account then it can be the anon. If theres more than one, its some thing wrong to consider them anon.
            //lets mark it active
            accountManager.setUserData(anon, "com.tallavik.account.sso.active", Boolean.toString(true));
        }

        return anon;
    }


    /**
     * To generate a new account name
     *
     * @return
     */
    public String generatCertAcountName() {
        StringBuilder sb = new StringBuilder();
        Account[] certAccts = getCertAcounts();
        // Names are kept distinct by one trailing space per existing cert account: with two
        // accounts present, the name is the label, " Cert" and two spaces.
        for (int i = 0; i < certAccts.length; i++) {
            sb.append(" ");
        }
        String acctName = mContext.getString(R.string.razer_account_type_name_label) + " Cert" + sb.toString();

        return acctName;
    }

    public String generatAuthAcountName() {
        StringBuilder sb = new StringBuilder();
        Account[] certAccts = getAuthAccounts();
        for (int i = 0; i < certAccts.length; i++) {
            sb.append(" ");
        }
        String acctName = mContext.getString(R.string.razer_account_type_name_label) + " Auth" + sb.toString();

        return acctName;
    }


    /**
     * @return the cert accounts.
     */
    public synchronized Account[] getAccountsWithCert() {
        Account[] certAccounts = accountManager.getAccountsByType(CommonConstants.getAccountTypeCert(mContext));
        return certAccounts;
    }


    private Bundle setBundleData(Bundle data, boolean isActive) {
        // Flags are stored as "true"/"false" strings, since AccountManager user data only holds
        // strings.
        data.putString("com.tallavik.account.sso.active", Boolean.toString(isActive));

        //we need this to handle cert expiry, etc.
        data.putString("com.tallavik.cux.base.LONG_LAST_CERT_REFRESH", String.valueOf(System.currentTimeMillis()));

        return data;
    }

    private void removeAllCerts() {
        for (Account a : getAccountsWithCert()) {
            if (!isAnonAccount(accountManager, a))
                accountManager.removeAccountExplicitly(a);
        }
    }


    /**
     * @return the Auth accounts.
     */
    private Account[] getAuthAccounts() {
        Account[] authAccounts = accountManager.getAccountsByType(CommonConstants.getAccountType(mContext));
        return authAccounts;
    }

    /**
     * return the cert accounts
     *
     * @return the accounts of cert type
     */
    private Account[] getCertAcounts() {
        Account[] certAccounts = accountManager.getAccountsByType(CommonConstants.getAccountTypeCert(mContext));
        return certAccounts;
    }


    /**
     * Generate a CSR from a given keypair
     *
     * @param keyPair
     * @return the PEM encoded CSR, null if failed
     */
    public String getCSRFromKeypair(KeyPair keyPair) {
        String signedCSR = null;
        try {
            byte[] signedCSRBytes = CsrHelper.generateCSR(keyPair).getEncoded();
            // Base64.DEFAULT wraps lines and ends with a newline, so the END marker starts on its
            // own line.
            signedCSR = "-----BEGIN CERTIFICATE REQUEST-----\n" + android.util.Base64.encodeToString(signedCSRBytes, android.util.Base64.DEFAULT) + "-----END CERTIFICATE REQUEST-----";

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return signedCSR;
    }


    /**
     * Generate CSR from an encoded private key.
     *
     * @param privateKeyString - base64 encoded private key bytes to generate the CSR from
     * @return CSR request, null if failed.
     */
    public String generateCSRFromPrivateKey(String privateKeyString) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            byte[] privateBytes = android.util.Base64.decode(privateKeyString, android.util.Base64.NO_PADDING);
            PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(privateBytes);
            PrivateKey privateKey = keyFactory.generatePrivate(privKeySpec);
            return generateCSRFromPrivateKey(privateKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param privateKey
     * @return CSR request, null if failed.
     */
    public String generateCSRFromPrivateKey(PrivateKey privateKey) {
        try {
            RSAPrivateCrtKey privk = (RSAPrivateCrtKey) privateKey;
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(privk.getModulus(), privk.getPublicExponent());

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

            return getCSRFromKeypair(new KeyPair(publicKey, privateKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Generate CSR from given public key and private key.
     *
     * @param encodedPublicKey  - key to be used to generate the CSR
     * @param encodedPrivateKey - key used to sign the CSR
     * @return the CSR, null if failed.
     */
    public String generateCSR(String encodedPublicKey, String encodedPrivateKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("EC");

            byte[] publicBytes = android.util.Base64.decode(encodedPublicKey, android.util.Base64.NO_PADDING);
            // The public key is read as X.509 SubjectPublicKeyInfo and the private key as PKCS#8,
            // both as EC keys.
            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publicBytes);
            PublicKey publicKey = keyFactory.generatePublic(pubKeySpec);
            //------------------------
            byte[] privateBytes = android.util.Base64.decode(encodedPrivateKey, android.util.Base64.NO_PADDING);
            PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(privateBytes);
            PrivateKey privateKey = keyFactory.generatePrivate(privKeySpec);
            //-----------------------
            KeyPair savedKeyPair = new KeyPair(publicKey, privateKey);

            return getCSRFromKeypair(savedKeyPair);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * @return new keypair with the algorithm taken from constructors
     */
    public KeyPair generateNewKeyPair() {

        if (algorithmToUse == ALGO_EC) {
            try {
                // prime256v1 is the P-256 curve that the ES256 signer in buildJwtFromCert uses.
                ECGenParameterSpec spec = new ECGenParameterSpec("prime256v1");
                KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
                gen.initialize(spec, new SecureRandom());
                KeyPair aonKeyPair = gen.generateKeyPair();
                return aonKeyPair;
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                throw new CustomRuntimeException("Unsupported  algorithm for device");
            }
        } else if (algorithmToUse == ALGO_RSA) {
            KeyPairGenerator generator = null;
            try {
                generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048, new SecureRandom());
                KeyPair keyPair = generator.generateKeyPair();
                return keyPair;
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                Log.e(TAG, String.valueOf(e.getMessage()));
                throw new CustomRuntimeException("Unsupported  algorithm for device");
            }
        }


        // Any algorithm value other than ALGO_EC or ALGO_RSA ends here.
        throw new CustomRuntimeException("Unsupported  algorithm for device[only supports,RSA,EC]");
    }


    /**
     * Gets the logged in account's keypair, or a new one
     *
     * @return
     */
    public KeyPair getNewOrExistingGuestKeypair() {
        //reuse the logged in account's keypair if there is one
        KeyPair aonKeyPair = null;
        // shouldGenerate true means the stored key pair of the logged-in account, anon included,
        // is reused.
        boolean shouldGenerate = isCertLoggedIn();
        if (shouldGenerate) {
            try {
                CertModel certModel = getLoggedInAccountCertModel();
                aonKeyPair = certModel.getKeyPair();
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                Log.e(TAG, String.valueOf(e.getMessage()));
                // If the stored pair can't be read, a new pair is generated instead.
                shouldGenerate = false;
            }
        }
        if (shouldGenerate) {
            return aonKeyPair;
        } else {
            //so we want the new keypair
            aonKeyPair = generateNewKeyPair();
        }

        // Only a generated pair reaches this check; a reused pair is returned as read.
        if (aonKeyPair == null) throw new CustomRuntimeException("cannot get or generate new Keypair");
        return aonKeyPair;
    }


    public String getLoggedInUUid(){
        CertModel certModel = getLoggedInAccountCertModel();
        // Also kept in mUuid, which logout clears.
        String uuid=(mUuid=certModel.getUUid());
        return uuid;
    }



    /**
     * @param account
     * @return cached userdata from the account manager
     */
    public synchronized UserDataV7 getUserDataFromAccount(Account account) throws NotLoggedInException {
        String userdata = accountManager.getUserData(account, "com.tallavik.account.sso.cert.userdata");
        // Missing or empty data throws NotLoggedInException, so callers never get an empty object.
        if (TextUtils.isEmpty(userdata)) {
            throw new NotLoggedInException();
        }
        UserDataV7 uDv7 = new UserDataV7();
        uDv7.SetRawUserData(userdata);
        return uDv7;
    }

    /**
     * @return the current logged in use data from the server
     * @throws InvalidTokenException
     * @throws IOException
     * @throws CopException
     * @throws NotLoggedInException
     */
    public synchronized UserDataV7 getAndSaveLoggedInUserData() throws InvalidTokenException, IOException, CopException,
            NotLoggedInException, UnauthorizedException, UsageException, WSException {
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new CustomRuntimeException("cannot call in UI thread");
        }
        // Getting the JWT first may create and save an anon cert, which the uuid lookup below then
        // finds.
        String jwtToken = getLoggedInJWTToken();
        if (TextUtils.isEmpty(jwtToken)) {
            throw new NotLoggedInException();
        }
        String loggedinuuid = getLoggedInUUid();
        if (TextUtils.isEmpty(loggedinuuid)) {
            throw new NotLoggedInException();
        }

        mUserDataV7 = UserProfileProcessor.getInstance().jwtGetUserDataV7(loggedinuuid, jwtToken);
        //before returning here, lets save the user data to account manager
        Account a = getCertLoggedInAccount();
        accountManager.setUserData(a, "com.tallavik.account.sso.cert.userdata", mUserDataV7.GetRawUserData());
        accountManager.setUserData(a, "com.tallavik.account.sso.cert.userdata.savetime", Long.toString(System.currentTimeMillis()));
        // Returns the copy parsed back from AccountManager, not the object fetched above.
        return getCachedLoggedInUserData(); //user data
    }

    /**
     * @return userdata for the currently logged in user. use this if you want to retrieve the data.
     * @throws NotLoggedInException if user is not logged in or no data is cached
     */
    public synchronized UserDataV7 getCachedLoggedInUserData() throws NotLoggedInException {
        Account a = getCertLoggedInAccount();
        if (a == null) {
            throw new NotLoggedInException();
        }
        mUserDataV7 = getUserDataFromAccount(a);
        if (mUserDataV7 == null) {
            throw new NotLoggedInException();
        }
        return mUserDataV7;
    }

    /**
     * returns the time the user data was last saved
     *
     * @return time in milliseconds. Zero if no save time is stored
     * @throws NotLoggedInException
     */
    public long getLastProfileUpdate() throws NotLoggedInException {
        Account a = getCertLoggedInAccount();
        if (a == null) {
            throw new NotLoggedInException();
        }
        // Save time is stored as a millisecond string; a missing value gives 0.
        if (!TextUtils.isEmpty(accountManager.getUserData(a, "com.tallavik.account.sso.cert.userdata.savetime"))) {
            return Long.parseLong(accountManager.getUserData(a, "com.tallavik.account.sso.cert.userdata.savetime"));
        }
        return 0;
    }

    /**
     * @throws NotLoggedInException
     * @throws InvalidTokenException
     * @throws IOException
     * @throws CopException
     * @throws UnauthorizedException
     * @throws UsageException
     * @throws JSONException
     */
    public synchronized String updateLoggedInUserAvatar(Bitmap avatarBitmap) throws NotLoggedInException, InvalidTokenException,
            IOException, CopException, UnauthorizedException, UsageException, JSONException, WSException {
        UserDataV7 cachedLoggedInUserData = getCachedLoggedInUserData();
        cachedLoggedInUserData.SetAvatar(avatarBitmap);
        mUserDataV7 = updateLoggedInUserData(cachedLoggedInUserData);
        return mUserDataV7.GetAvatarUrl();
    }


    /**
     * @param updatedUserData
     * @return the updated UserDataV7
     * @throws NotLoggedInException
     * @throws IOException
     * @throws CopException
     * @throws InvalidTokenException
     * @throws UsageException
     * @throws UnauthorizedException
     */
    public synchronized UserDataV7 updateLoggedInUserData(UserDataV7 updatedUserData) throws NotLoggedInException,
            IOException, CopException, InvalidTokenException, UsageException, UnauthorizedException, WSException {
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new CustomRuntimeException("Cannot call in UI thread");
        }

        String jwtToken = getLoggedInJWTToken();
        if (TextUtils.isEmpty(jwtToken)) {
            throw new NotLoggedInException();
        }
        String loggedInUserUuid = getLoggedInUUid();

        if (TextUtils.isEmpty(loggedInUserUuid)) {
            throw new NotLoggedInException();
        }


        UserProfileProcessor.getInstance().jwtUpdateUserDataV7(loggedInUserUuid, jwtToken, updatedUserData);

        // Refetches after the update so the saved copy matches the server.
        mUserDataV7 = getAndSaveLoggedInUserData(); //user data

        return mUserDataV7;
    }



    /**
     * Grab a access token,a nd UUID of the user and inject cookies to a webview to make browser navigation seamless
     *
     * @param accesstoken required to retrieve the cookie
     * @param uuid        the uuid of the user
     */
    public synchronized String getAndsetUserBrowerCookies(String accesstoken, String uuid) throws UsageException, WSException, IOException,
            Requires2FaException, InvalidAccessTokenException, UnauthorizedException {
        Log.e("cookie", "cookie refresh");
        CookieManager manager = CookieManager.getInstance();
        String userBrowserCookie = synapseSDK.getUserSessionCookie(accesstoken, SynapseAuthenticationConfig.APP_CLIENT_ID, uuid);
        try {
            JSONObject cookies = new JSONObject(userBrowserCookie);
            HashMap<String, String> parammaps = new HashMap<>();
            // The response is expected as {"_rzru": {"value": ..., "expires": ..., "maxage": ...,
            // "domain": ..., "path": ...}}. The "value" entry is stored under "_rzru" so the
            // cookie name and its value come out as one pair.
            String key = "_rzru";
            JSONObject overalldata = cookies.getJSONObject(key);
            Iterator<String> iter = overalldata.keys();
            while (iter.hasNext()) {
                String kk = iter.next();
                String value = overalldata.getString(kk);
                if (kk.equalsIgnoreCase("value")) {
                    kk = "_rzru";
                }
                parammaps.put(kk, value);
            }

            // An attribute missing from the response is written as the text "null" by the string
            // concatenation.
            String cookeString = "_rzru=" + parammaps.get("_rzru") + ";\n";
            String expiry = "expires=" + parammaps.get("expires") + ";\n";
            String maxAge = "maxage=" + parammaps.get("maxage") + ";\n ";
            String domain = "domain=" + parammaps.get("domain") + ";\n";
            String path = "path=" + parammaps.get("path") + ";\n";
            manager.setAcceptCookie(true);
            cookeString = cookeString + expiry + maxAge + domain + path + "SameSite=Lax; ";
            String currentUrl = OAuthRequest.URL;
            // Legacy hosts are swapped for the current ones before the host is taken; any other
            // URL is used as it is.
            if (currentUrl.equalsIgnoreCase("https://oauth2.auth-legacy.example")) {
                currentUrl = "https://oauth2.auth-primary.example";
            }
            if (currentUrl.equalsIgnoreCase("https://oauth2-staging.auth-legacy.example")) {
                currentUrl = "https://oauth2-staging.auth-api.example";
            }

            // Only the host is passed to setCookie, e.g. "oauth2.auth-primary.example".
            String host = Uri.parse(currentUrl).getHost();

            Log.e("authApi","cookie injecting:"+host);
            manager.setCookie(host, cookeString);



            // The primary host's cookie is also set for the alt host, so both get the same
            // session.
            if (host.equals("oauth2.auth-primary.example")) {
                manager.setCookie("oauth2.auth-alt.example",cookeString);
            }

            // flush writes the cookies to persistent storage so they are there when a webview
            // loads.
            manager.flush();

            return cookeString;
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        // Reached only when the cookie response is not in the expected JSON shape.
        return null;

    }


    /**
     * give your client id, scopes and client secret and get back tokens!
     *
     * @param clientId     your client id
     * @param scopes       yr scopes if you want any special scope for the operation
     * @param clientSecret your client secret
     * @return the tokens
     */
    public String getThirdPartyTokens(String clientId, String[] scopes, String clientSecret) throws IOException, UnauthorizedException,
            UsageException, WSException {
        String jwt = getLoggedInJWTToken();

        return synapseSDK.getThirdPartyTokens(jwt, clientId, scopes, clientSecret);
    }


    /**
     * Get the browser cookie and inject it into the webview. call this method only when you know that the user is already the certificate logged in
     * otherwise it will throw unauthorized exception.
     *
     * @param webview
     * @return
     */
    public AsyncTask<String, String, Object> injectCookiesToWebview(final WebView webview, final SynapseAuthenticationModel.CompleteListener listener) {
        // Runs on the thread pool. doInBackground returns the cookie string on success or the
        // caught exception on failure, and onPostExecute, on the UI thread, tells them apart by
        // type.
        return new AsyncTask<String, String, Object>() {
            @Override
            protected Object doInBackground(final String... strings) {
                try {
                    String jwt = getLoggedInJWTToken();
                    UserDataV7 loggedInUserData = getCachedLoggedInUserData();
                    return getAndsetUserBrowerCookies(jwt, loggedInUserData.getUUID());
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    Log.e(TAG, String.valueOf(e.getMessage()));
                    return e;
                }
            }

            @Override
            protected void onPostExecute(final Object aBoolean) {
                super.onPostExecute(aBoolean);
                if (isCancelled()) {
                    return;
                }
                try {
                    CookieManager manager = CookieManager.getInstance();
                    manager.setAcceptThirdPartyCookies(webview, true);
                    webview.getSettings().setDomStorageEnabled(true);
                    webview.getSettings().setAllowContentAccess(true);
                    webview.getSettings().setAllowFileAccess(true);
                    webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    webview.getSettings().setJavaScriptEnabled(true);

                    // The webview client is always replaced; an existing chrome client is kept.
                    webview.setWebViewClient(new WebViewClient());
                    if (webview.getWebChromeClient() == null) {
                        webview.setWebChromeClient(new WebChromeClient());
                    }

                    if (listener != null) {
                        // A null cookie string from a parse failure is not a String, so failed is
                        // called with null.
                        if (aBoolean instanceof String) {
                            listener.onComplete((String) aBoolean);
                        } else {
                            listener.failed((Exception) aBoolean);
                        }

                    }
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }


            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Generates an anon cert and save it as an Anon cert in the AccountManager
     *
     * @return the CertModel object
     * @throws WSException
     * @throws UsageException
     * @throws UnauthorizedException
     * @throws IOException
     * @throws JSONException
     */
    public CertModel generateAonCertAndSave() throws WSException, UsageException, UnauthorizedException, IOException,
            JSONException, SecurityException {
        // Goes through the singleton, so initialize must have been called.
        CertModel certModel = CertAuthenticationModel.getInstance().getnewCSR();

        String csr = certModel.getCsr();


        // 30758400 is the same 356 day value used for cert renewal.
        String anon = CertAuthentication.getInstance().anonLogin(csr, 30758400L);
        String cert = new JSONObject(anon).getString("cert");
        certModel.setSignedCert(cert);


        //save the anon cert
        CertAuthenticationModel.getInstance().saveAnonCert(certModel);

        return certModel;
    }

    public Account generateAndSaveTokensFromJwt(String jwt, UserDataV7 userDataV7,String initiallyAllowedApps) throws IOException, GeneralSecurityException,
            UnauthorizedException, WSException, UsageException {
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new CustomRuntimeException("cannot call in main ui thread");
        }

        Account[] accts = getAuthAccounts();
        // Only one auth account is kept: when any exists, nothing is requested and null is
        // returned.
        if (accts.length > 0) {
            Log.d(TAG, "generateAndSaveTokensFromJwt. oauth tokens already present");
            return null;
        }
        // userDataV7 is read even when jwt is empty, so it must not be null.
        String uuid = userDataV7.getUUID();

        if (TextUtils.isEmpty(jwt)) {
            //then get jwt from the certs.
            CertModel certModel = getLoggedInAccountCertModel();
            // With no JWT given, the uuid comes from the logged-in cert rather than from
            // userDataV7.
            uuid = certModel.getUUid();
            jwt = buildJwtFromCert(certModel, false, true, null);
        }

        Token authToken = synapseSDK.getOauthTokensByJwt(jwt);
        //save data
        AuthData authData = new AuthData(uuid, null, null, null, Encryptor.Encrypt(authToken.
                getJsonString()), LoginType.OAUTH.name(), System.currentTimeMillis());

        String accountType = CommonConstants.getAccountType(mContext);
        String name = "" + generatAuthAcountName();
        Account account = new Account(name, accountType);
        //create a bundle to save all the values
        Bundle data = new Bundle();
        String SSO_credentials = authData.getSSOCredentials() == null ? "" : authData.getSSOCredentials();
        data.putString("com.tallavik.account.session_token", authData.getSessionToken() == null ? "" : authData.getSessionToken());
        data.putString("com.tallavik.cux.base.SSO_CREDENTIALS", SSO_credentials);
        if (authData.getOAuthCredentials() != null) {
            data.putString("com.tallavik.account.oauth.credentials", authData.getOAuthCredentials());
        }
        if (authData.getOAuthLoginType() != null) {
            data.putString("com.tallavik.account.oauth.type", authData.getOAuthLoginType());
        }
        if (authData.getRegistrationKey() != null) {
            data.putString("com.tallavik.account.registration_key", authData.getRegistrationKey());
        }
        data.putString("com.tallavik.account.uuid", uuid);
        data.putString("com.tallavik.account.user_data_xml.last_update", Long.toString(System.currentTimeMillis()));
        data.putString("com.tallavik.cux.base.LAST_LOGIN_TIME", Long.toString(authData.getLastLoginTimeMs()));
        //oauth
        data.putString("com.tallavik.account.oauth.client_id", SynapseAuthenticationConfig.APP_CLIENT_ID);
        // Only the commas are replaced, so "a, b" is stored as "a  b" with two spaces, while the
        // JWT scope is trimmed to "a b".
        data.putString("com.tallavik.account.oauth.scope", SynapseAuthenticationConfig.APP_SCOPE.replace(",", " "));
        data.putString("com.tallavik.account.oauth.service_code", SynapseAuthenticationConfig.getFormattedServiceCode());
        //userdata
        data.putString("com.tallavik.account.user_data_xml", userDataV7.GetRawUserData());
        data.putString("com.tallavik.account.sso.nickname", userDataV7.GetNickname());
        data.putString("com.tallavik.account.sso.id", userDataV7.GetRazerId());

        if (!TextUtils.isEmpty(initiallyAllowedApps)) {
            data.putString("com.tallavik.account.allowed_apps",initiallyAllowedApps);
        }

        accountManager.addAccountExplicitly(account, null, data);


        return account;
    }




    public AuthData login2FASMS(boolean magiCode,String code,String transactionId, String fingerPrint, String alternateSessionId) throws LoginIDNotVerifiedException, Requires2FaException, AuthenticationException, IOException {
        AuthData authData = null;
        try {
            authData = synapseSDK.Login2FASMS(magiCode, code, transactionId,fingerPrint,alternateSessionId);
        } catch (UnknownException | BadRequestException | InvalidTokenException | ServerErrorException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return authData;
    }

    public String resend2FA(String trasactionId,String purpose) throws IOException, UsageException {
        return synapseSDK.resend2FA(trasactionId, purpose);
    }

    public AuthData login2FAAuthenticator(boolean magiCode,String code,String authId, String fingerPrint, String alternateSessionId) throws LoginIDNotVerifiedException, Requires2FaException, AuthenticationException, IOException {
        AuthData authData = null;
        try {
            authData = synapseSDK.Login2FAAuthenticator(magiCode, code, authId,fingerPrint,alternateSessionId);
        } catch (UnknownException | BadRequestException | InvalidTokenException | ServerErrorException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return authData;
    }

    public boolean removeTrustedDevice(String uuid,String copSession,String fingerPrint) throws IOException {
        return synapseSDK.removeTrustedDevice(uuid,copSession,fingerPrint);
    }

    public boolean removeTrustedDevice(String fingerPrint) throws IOException, NotLoggedInException, UnauthorizedException, UsageException, WSException {
        UserDataV7 loggedInUserData = getCachedLoggedInUserData();
        String jwt = getLoggedInJWTToken();
        // The JWT is passed in the session argument.
        return removeTrustedDevice(loggedInUserData.getUUID(),jwt,fingerPrint);
    }

    public SSILoginResponse linkAccount(String linkKey, String token, String uuid,String totp) throws WSException, CopException, UnauthorizedException, IOException {
        return synapseSDK.linkAccount(linkKey, token, uuid,SynapseAuthenticationConfig.APP_CLIENT_ID,totp);
    }

    public List<String> generateBackupCodes (String uuid,String token,String totp) throws IOException, AuthenticationException, WSException {
        return synapseSDK.generateBackupCodes(uuid,token,totp);

    }

    public Token decryptOauth(String oauthData){
        return synapseSDK.ValidateAndGetRefreshToken(oauthData, System.currentTimeMillis());
    }

    /**
     * send email change request
     * @param newEmail
     * @return
     * @throws WSException
     * @throws UsageException
     * @throws UnauthorizedException
     * @throws IOException
     * @throws NotLoggedInException
     * @throws CopException
     * @throws InvalidTokenException
     */
    public String changeEmail(String newEmail) throws WSException, UsageException, UnauthorizedException, IOException, NotLoggedInException, CopException, InvalidTokenException {
        UserDataV7 loggedInUserData = getCachedLoggedInUserData();
        String jwt = getLoggedInJWTToken();

        //send the request
        RazerUser user = new RazerUser(loggedInUserData.getUUID(),jwt,null,null,null);
        String s = synapseSDK.postEmailChange(user, newEmail);

        //refresh the saved user data
        getAndSaveLoggedInUserData();

        return s;
    }

    /**
     * send email removal request
     * @param newEmail
     * @return
     * @throws WSException
     * @throws UsageException
     * @throws UnauthorizedException
     * @throws IOException
     * @throws NotLoggedInException
     * @throws CopException
     * @throws InvalidTokenException
     */
    public String removeEmail(String newEmail) throws WSException, UsageException, UnauthorizedException, IOException, NotLoggedInException, CopException, InvalidTokenException {
        UserDataV7 loggedInUserData = getCachedLoggedInUserData();
        String jwt = getLoggedInJWTToken();

        //send the request
        RazerUser user = new RazerUser(loggedInUserData.getUUID(),jwt,null,null,null);
        String s = synapseSDK.postRemoveEmail(user, newEmail);
        getAndSaveLoggedInUserData();

        return s;
    }


    public boolean ResetPassword(String email) throws IOException, InvalidEmailException{
        try {
            synapseSDK.resetPassword(email);
            return true;
        }
        catch(CopException ce) {
            Log.e(TAG, Log.getStackTraceString(ce));
            // Error code 9999 is reported as a connection failure, like the message check below.
            if (ce.GetErrors().size() > 0 && (Integer) ce.GetErrors().get(0) == 9999) {
                throw new IOException();
            }
            if(ce.getMessage()!=null&&ce.getMessage().contains("Could not connect to server")){
                throw new IOException();
            }

            if (ce.getMessage() != null && ce.getMessage().contains("Invalid Email")){
                throw new InvalidEmailException();
            }else {
                // UnknownError is a java.lang.Error, so catch (Exception) blocks in callers don't
                // catch it.
                throw new UnknownError(ce.getMessage());
            }
        }
    }


    /**
     * Resend verification email to the primary email of the cached user data
     * This might throw a null exception if user is not logged in via username / password
     * @return
     * @throws NotLoggedInException
     * @throws InvalidTokenException
     * @throws InvalidEmailException
     * @throws CopException
     * @throws IOException
     */
    public boolean ResendVerificationEmail() throws NotLoggedInException, InvalidTokenException, InvalidEmailException, CopException, IOException {
        try {
            return ResendVerificationEmail(getCachedLoggedInUserData().getFirstPrimaryEmail().Login);

        }catch (NullPointerException ne){
            Log.e(TAG, Log.getStackTraceString(ne));
            throw new InvalidEmailException();

        }catch (Exception e){
            // Declared exceptions are passed on; any other exception gives false.
            if (e instanceof NotLoggedInException) throw (NotLoggedInException) e;
            if (e instanceof InvalidTokenException) throw (InvalidTokenException) e;
            if (e instanceof InvalidEmailException) throw (InvalidEmailException) e;
            if (e instanceof CopException) throw (CopException) e;
            if (e instanceof IOException) throw (IOException) e;
            return false;
        }

    }

    public boolean saveStringToAccountManager(String key,String value){

        String accountType = CommonConstants.getAccountType(mContext);
        // The existing auth account (only one is kept); the name for a new one when there is none.
        Account[] authAccounts = getAuthAccounts();
        Account account = authAccounts.length > 0 ? authAccounts[0] : new Account(generatAuthAcountName(), accountType);
        accountManager.setUserData(account,key,value);
        return authAccounts.length > 0;
    }

    public String getStringFromAccountManager(String key){

        String accountType = CommonConstants.getAccountType(mContext);
        // Same account as saveStringToAccountManager.
        Account[] authAccounts = getAuthAccounts();
        Account account = authAccounts.length > 0 ? authAccounts[0] : new Account(generatAuthAcountName(), accountType);
        return accountManager.getUserData(account,key);

    }


    /**
     * Sends an email with a confirmation link to the specified email
     * @param emailAddress
     * @return
     * @throws InvalidEmailException
     * @throws NotLoggedInException
     * @throws IOException
     * @throws CopException
     * @throws InvalidTokenException
     * @throws UnauthorizedException
     * @throws UsageException
     * @throws JSONException
     */
    public boolean ResendVerificationEmail(String emailAddress) throws InvalidEmailException, NotLoggedInException, IOException,
            CopException, InvalidTokenException, UnauthorizedException, UsageException, JSONException, WSException {
        // An empty address is rejected before any token is built.
        if(TextUtils.isEmpty(emailAddress)) throw new InvalidEmailException();
        String jwtToken = getLoggedInJWTToken();

        UserDataV7 loggedInUserData = getCachedLoggedInUserData();
        RazerUser user = new RazerUser(loggedInUserData.getUUID(),jwtToken,null,null,null);
       synapseSDK.RequestVerification(user, emailAddress, LoginType.Email);
       return true;
    }

    /**
     * Resend email verification link using registration key
     *
     * @param registrationKey - the key used for resending the email
     * @throws CopException
     * @throws InvalidTokenException
     * @throws IOException
     * @throws NotLoggedInException
     */
    public boolean ResendVerificationEmailWithRegistrationKey(String registrationKey) throws CopException, InvalidTokenException, IOException, NotLoggedInException, InvalidEmailException {
        try {
            String emailAddress = getCachedLoggedInUserData().getFirstPrimaryEmail().Login;
            synapseSDK.RequestVerification(emailAddress, LoginType.Email, registrationKey);
            return true;
        }catch (NullPointerException ne){
            // As above, a null primary email becomes InvalidEmailException.
            Log.e(TAG, Log.getStackTraceString(ne));
            throw new InvalidEmailException();
        }catch (CopException crx){
            // A connection failure is reported as IOException; other CopExceptions are rethrown as
            // they are.
            if(crx.getMessage()!=null&&crx.getMessage().contains("Could not connect to server")){
                throw new IOException();
            }
            throw crx;
        }
    }


    /**
     * get available tfa methods
     * @return
     * @throws WSException
     * @throws UsageException
     * @throws UnauthorizedException
     * @throws IOException
     */
    public List<JSONObject> getAvailableTFaMethod() throws WSException, UsageException, UnauthorizedException, IOException, TfaNotSetupException {
        // Each of these calls builds a JWT, which can create an anon cert or renew the cert first.
        return synapseSDK.getTFAAvailableMethods(getLoggedInUUid(),getLoggedInJWTToken());
    }

    /**
     * get an otp token using an authenticator code
     * @return
     * @throws WSException
     * @throws UsageException
     * @throws UnauthorizedException
     * @throws IOException
     */
    public String getOtpTokenAuthenticator(String code) throws TfaNotSetupException, WSException, IOException, UnauthorizedException, UsageException, InvalidOtpCode {
        return synapseSDK.getOtpTokenAuthenticator(getLoggedInUUid(),getLoggedInJWTToken(),code);
    }

    /**
     * get an otp token using an email or sms code
     * @return
     * @throws WSException
     * @throws UsageException
     * @throws UnauthorizedException
     * @throws IOException
     */
    public String getOtpTokenEmailOrSMS(String transactionId, String code) throws WSException, InvalidOtpCode, TfaNotSetupException, IOException, UnauthorizedException, UsageException {
        return synapseSDK.getOtpTokenEmailOrSMS(getLoggedInUUid(),getLoggedInJWTToken(),transactionId,code);
    }

    /**
     * request an otp code to be sent
     * @return
     * @throws WSException
     * @throws UsageException
     * @throws UnauthorizedException
     * @throws IOException
     */
    public String requestForOTPCode() throws WSException, UsageException, UnauthorizedException, IOException, TfaNotSetupException, SmsOtpLimitExeededException {
        return synapseSDK.requestForOTPCode(getLoggedInUUid(),getLoggedInJWTToken());
    }


}
