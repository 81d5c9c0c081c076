/*
 * Base presenter for onboarding screens that sign a user in and handle terms-of-service consent.
 * It casts the shared view to one of three view interfaces. It launches the TOS activity by class
 * name and, when the view handles TOS automatically, turns the activity result into read and
 * consent tokens before calling the subclass's onTOSAccepted. The createSignedCert helpers get a
 * signed certificate from a login, build a JWT, optionally link an ID, fetch user data and save
 * the account. getAndSaveUserCredential instead saves an account from AuthData through
 * AccountManager.
 */
package com.tallavik.android.auth.presenter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.tallavik.android.auth.base.CommonConstants;
import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.certificate.CertModel;
import com.tallavik.android.auth.certificate.exceptions.CustomRuntimeException;
import com.tallavik.android.auth.model.ConflictWithAccountManagerStorageException;
import com.tallavik.android.auth.model.CustomAccountLatch;
import com.tallavik.android.auth.model.MarketingItem;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.auth.services.TOSGetIntentService;
import com.tallavik.android.auth.utils.AuthUtils;
import com.tallavik.android.auth.utils.OnAccountAddedListener;
import com.tallavik.android.auth.view.OOBECommonView;
import com.tallavik.android.auth.view.OOBETFASCommonView;
import com.tallavik.android.auth.view.OOBETOSCommonView;
import com.tallavik.android.auth.view.OOBEView;
import com.tallavik.android.core.AuthenticationException;
import com.tallavik.android.core.CopException;
import com.tallavik.android.core.InvalidAccessTokenException;
import com.tallavik.android.core.InvalidTokenException;
import com.tallavik.android.core.NotLoggedInException;
import com.tallavik.android.core.Requires2FaException;
import com.tallavik.android.core.RequiresTOSException;
import com.tallavik.android.core.TFAFailed;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.UsageException;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.core.UserProfileProcessor;
import com.tallavik.android.core.WSException;
import com.tallavik.android.core.cop.Token;
import com.tallavik.android.core.models.AuthData;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OOBECommonPresenter extends OOBEPresenter {
    private static final String TAG = "OOBECommonPresenter";
    /**
     * startTOSFlow launches with this code and onActivityResult matches on it, so both must use
     * the same value.
     */
    public static final int TOS_REQUEST_CODE = 115;

    /**
     * Subclasses store their latest background task here so onStop can cancel it when the Activity
     * finishes.
     */
    protected AsyncTask lastTask;
    /**
     * Both tokens are set in onActivityResult just before onTOSAccepted runs, so the subclass can
     * read them there.
     */
    protected String mReadToken;
    protected String mConsentToken;

    /**
     * Throws ClassCastException if the view does not implement this interface; only
     * getTOSCommonView guards its cast.
     */
    protected OOBETFASCommonView getTFACommonView() {
        return (OOBETFASCommonView) mView;
    }

    protected OOBECommonView getCommonView() {
        return (OOBECommonView) mView;
    }

    /**
     * Returns null when the view does not implement the TOS interface, so every caller checks for
     * null before use.
     */
    protected OOBETOSCommonView getTOSCommonView() {
        try {
            return (OOBETOSCommonView) mView;

        } catch (Exception e) {
            return null;

        }
    }
    public OOBECommonPresenter(Context context, OOBEView mainView) {
        super(context, mainView);
    }

    /**
     * Returns false only for an Activity that is finishing or destroyed. Any non-Activity context
     * counts as able to take UI changes.
     */
    protected boolean canActivityAcceptUIChanges() {
        if (mContext instanceof Activity) {
            Activity a = (Activity) mContext;
            if (a.isFinishing() || a.isDestroyed())
                return false;
        }
        return true;
    }

    public abstract void onTOSAccepted();

    /**
     * TOSGetIntentService is started before the activity lookup, so it runs even if the lookup
     * then fails. Loading the activity by name lets this compile without the UI library; if the
     * class is absent, CustomRuntimeException is thrown.
     */
    protected void startTOSFlow(Activity a) {
        Intent i = new Intent(a, TOSGetIntentService.class);
        a.startService(i);




        try {
            Class<?> c = Class.forName("com.tallavik.android.ui.activity.TermsOfConditionGDPRSimple");

            Intent intent = new Intent(a, c);
            a.startActivityForResult(intent, TOS_REQUEST_CODE);
        } catch (ClassNotFoundException e) {
            throw new CustomRuntimeException("you cannot use Handle automatically if you havent included the ui");
        }
    }

    /**
     * Compares each registered authenticator with this app's account type and returns the first
     * matching package, or null when none matches.
     */
    private String getAuthenticatorPackage() {
        AccountManager am = AccountManager.get(mContext);
        for (AuthenticatorDescription authDesc : am.getAuthenticatorTypes()) {
            String type = CommonConstants.getAccountType(mContext);

            if (type.equals(authDesc.type)) {
                return authDesc.packageName;
            }
        }
        return null;
    }

    /**
     * Returns null when no authenticator matches or its package cannot be found, and "Unknown"
     * when the package has no label.
     */
    protected CharSequence getAuthenticatorPackageLabel() {
        String pkgName = getAuthenticatorPackage();
        if (pkgName != null) {
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo applicationInfo = null;

            try {
                applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
                CharSequence label = null;
                if (applicationInfo != null) {
                    label = packageManager.getApplicationLabel(applicationInfo);
                }
                if (label == null) {
                    label = "Unknown";
                }
                return label;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns true whenever it finishes; every failure leaves as an exception. The
     * ConflictWithAccountManagerStorageException is thrown when addNewAccount refuses or no
     * account arrives within the wait.
     */
    protected boolean getAndSaveUserCredential(AuthData authData, String razerID) throws NotLoggedInException, InvalidTokenException, CopException, IOException, InterruptedException, ConflictWithAccountManagerStorageException {
        SynapseAuthenticationModel model = ModelCache.getInstance(mContext).getAuthenticationModel();

        Token token;
        try {
            // Any failure here is ignored, because token is assigned again before each use below.
            token = CertAuthenticationModel.getInstance().decryptOauth(authData.getOAuthCredentials());
        } catch (Exception e) {

        }

        // auto linking
        if (razerID != null) {
            // With a non-null razerID, this decrypt is outside any try, so its failure propagates.
            // A failed link becomes AuthenticationException.
            token = CertAuthenticationModel.getInstance().decryptOauth(authData.getOAuthCredentials());

            try {
                CertAuthenticationModel.getInstance().linkAccount(razerID, token.accessToken, authData.getUuid(), authData.getOTPToken());
            } catch (Exception e) {
                throw new AuthenticationException("Failed to Link");
            }
        }



        UserDataV7 userInfo = model.getUserDataV7(authData.getUuid(), authData.getSessionToken());
        // Step 2 - Save Account to AccountManager
        final CustomAccountLatch latch = new CustomAccountLatch();
        AccountManager am = (AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);
        if (!AuthUtils.addNewAccount(mContext, am, userInfo, authData, new OnAccountAddedListener() {
            @Override
            public void onAccountAdded(boolean isOk,Account acc) {
                latch.success(acc);
            }
        })) {
            throw new ConflictWithAccountManagerStorageException();
        }
        // Waits up to 3000 ms for the listener. A missing account afterwards is turned into the
        // conflict exception below.
        latch.await(3000, TimeUnit.MILLISECONDS);
        if (latch.getAccount() == null) {
            throw new ConflictWithAccountManagerStorageException();
        }
        // Marks the new account active for this package before the token is stored.
        AuthUtils.setAccountIsActive(am, latch.getAccount(), true, mContext.getPackageName());


        // Step 3 - Remember the refreshed access token
        token = model.decryptOauth(authData.getOAuthCredentials());

        // The access token is decrypted through the authentication model and kept in a static
        // field, so other code sees the newest token.
        SynapseAuthenticationModel.setTokenRefreshed();
        SynapseAuthenticationModel.lastAcessToken = token.accessToken;

        return true;
    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {
        // Only checks that the UI activity class can be loaded when the view asks for automatic
        // TOS handling, failing at start instead of later in startTOSFlow.
        if (getTOSCommonView()!=null && getTOSCommonView().handleTosAutomatically()) {
            try {
                Class<?> c = Class.forName("com.tallavik.android.ui.activity.TermsOfConditionGDPRSimple");
            }
            catch (ClassNotFoundException e) {
                throw new CustomRuntimeException("you cannot use handleTosAutomatically()=true if you haven't included the ui library -sam");
            }

        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        // Cancels only when the Activity is finishing and the task is RUNNING; cancel(true) also
        // interrupts its thread. Pending or finished tasks are left alone.
        if (mContext instanceof Activity) {
            if (((Activity)mContext).isFinishing()) {
                if (lastTask != null) {
                    if (lastTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                        lastTask.cancel(true);

                    }
                }
            }
        }

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK for the TOS request, such as a cancel from the back
        // button, is treated as a decline.
        if (getTOSCommonView() != null && getTOSCommonView().handleTosAutomatically()) {
            if (requestCode == TOS_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    mReadToken = AuthUtils.extractReadToken(data);
                    mConsentToken = AuthUtils.extractConsentToken(data);

                    onTOSAccepted();
                } else {
                    getTOSCommonView().onTosDecline();
                }
            }
        }
    }


    /**
     * Email and password login: no token, uuid or one-time code is passed.
     */
    protected Account createSignedCertEmailPassword(String email,String password,String razerId,String readtoken,String consent) throws UsageException, UnauthorizedException, WSException, IOException, JSONException, Requires2FaException, RequiresTOSException, GeneralSecurityException, CopException, InvalidAccessTokenException, InvalidTokenException, TFAFailed {
        return createSignedCert(email,password,null,null,razerId,readtoken,consent,null);
    }

    /**
     * Token login with empty email and password; read and consent tokens are passed as null.
     */
    protected Account createSignedCertAccessToken(String token,String razerId,String totp) throws UsageException, UnauthorizedException, WSException, IOException, JSONException, Requires2FaException, RequiresTOSException, GeneralSecurityException, CopException, InvalidAccessTokenException, InvalidTokenException, TFAFailed {
        return createSignedCert("","",token,null,razerId,null,null,totp);
    }

    /**
     * Like the access-token variant, but it also passes the uuid and the TOS read and consent
     * tokens.
     */
    protected Account createSignedCertCopToken(String token, String uuid,String razerId,String readtoken,String consent,String totp) throws UsageException, UnauthorizedException, WSException, IOException, JSONException, Requires2FaException, RequiresTOSException, GeneralSecurityException, CopException, InvalidAccessTokenException, InvalidTokenException, TFAFailed {
        return createSignedCert("","",token,uuid,razerId,readtoken,consent,totp);
    }

    /**
     * Order matters: the signed certificate must be stored on certModel before the JWT is built.
     * The JWT is then used for linking, the user-data fetch and saving tokens. The account must be
     * saved before this app is allowed to use it.
     */
    protected Account createSignedCert(String email,String password,String value,String uuid,String razerId,String readtoken,String consent,String totp) throws Requires2FaException, IOException, UsageException, UnauthorizedException, WSException, JSONException, RequiresTOSException, GeneralSecurityException, CopException, InvalidAccessTokenException, InvalidTokenException, TFAFailed {

        CertModel certModel = CertAuthenticationModel.getInstance().getnewCSR();

        String result = CertAuthenticationModel.getInstance().login(
                email,
                password,
                value,
                uuid,
                certModel.getCsr(),
                30758400L,
                true,
                true,
                false,
                null,
                readtoken,
                consent
        );
        String b64SignedCert;
        JSONObject json = new JSONObject(result);
        // A reply without a "cert" key throws JSONException to the caller.
        b64SignedCert = json.getString("cert");


        certModel.setSignedCert(b64SignedCert);

        //create JWT
        String jwtToken = CertAuthenticationModel.getInstance().buildJwtFromCert(
                certModel,
                true,
                true,null
        );

        if (razerId != null) {
            try {
                // Unlike getAndSaveUserCredential, a failed link here is only logged and sign-in
                // continues.
                CertAuthenticationModel.getInstance().linkAccount(razerId, jwtToken, certModel.getUUid(),totp);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }

        //Retrieve UserDataV7
        UserDataV7 userData = UserProfileProcessor.getInstance().jwtGetUserDataV7(certModel.getUUid(), jwtToken);

        try {
            // The marketing-consent check runs only when there is no cached answer, and its errors
            // never stop the sign-in.
            if (MarketingItem.hasBeenShownMarketingConsentCache(mContext) == null)
                MarketingItem.hasBeenShownMakertingConsent(mContext, jwtToken);

        } catch (Exception e) {

        }
        //Save the cert into the account manager
        CertAuthenticationModel.getInstance().generateAndSaveTokensFromJwt(jwtToken, userData, null);
        // saveAuthenticatedCert returns the stored Account, which is then granted to this app and
        // returned.
        Account acc = CertAuthenticationModel.getInstance().saveAuthenticatedCert(certModel, true, userData);

        //allow this package to use the account
        CertAuthenticationModel.getInstance().allowAccountToUseThisApp(acc);

        return acc;
    }


}
