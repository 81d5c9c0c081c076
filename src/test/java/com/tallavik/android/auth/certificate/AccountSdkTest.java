/*
 * Runs the account SDK's sign-up, sign-in, two-factor, token and certificate renewal, legacy
 * migration and feedback calls against a SignInServer started fresh for each test. setUp clears
 * the instance fields of three singleton classes and a static token so no test sees another's
 * state. It also fixes ANDROID_ID and initialises AuthCore with the server's base URL; tearDown
 * stops the server. Calls that reach the server run through offMain on a worker thread. Each test
 * checks both what the SDK returned or stored in AccountManager and what the server recorded.
 */
package com.tallavik.android.auth.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.tallavik.android.auth.AuthCore;
import com.tallavik.android.auth.base.BaseAuthConfig;
import com.tallavik.android.auth.base.CommonConstants;
import com.tallavik.android.auth.model.EmailTakenException;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.RazerITakenException;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.auth.utils.AuthUtils;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.auth.view.OOBEiLoginView;
import com.tallavik.android.core.CustomerSupport;
import com.tallavik.android.core.Gender;
import com.tallavik.android.core.Feedback;
import com.tallavik.android.core.NotAFeedbackException;
import com.tallavik.android.core.Requires2FaException;
import com.tallavik.android.core.UnauthorizedException;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.core.models.AuthData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import standin.signin.SignInServer;

/**
 * The account SDK's jobs against the sign-in stand-in: set-up, sign-in with an account created
 * there, certificate and token renewal, feedback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountSdkTest {
    private SignInServer server;
    private Context context;
    private AccountManager accounts;

    @Before
    public void setUp() throws Exception {
        // Nulling each class's static instance field by reflection drops objects left from an
        // earlier test, so each test starts from new instances.
        for (Class<?> c : new Class<?>[] {ConfigurationHelper.class, ModelCache.class, CertAuthenticationModel.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // process state of an earlier run
        SynapseAuthenticationModel.lastAcessToken = null;
        server = SignInServer.start(0);
        context = RuntimeEnvironment.getApplication();
        accounts = AccountManager.get(context);
        // A fixed ANDROID_ID keeps the device id read from Settings.Secure the same in every run.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // as ChromaApplication does, with the server base pointed at the stand-in
        AuthCore.init(context, new BaseAuthConfig.Builder().setIsStaging(false).setServerBase(server.baseUrl()).build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the job on a new single-thread executor and blocks for its result. An Error is rethrown
     * as is and any other cause is cast to Exception, so an expected exception type reaches the
     * test's catch block unwrapped.
     */
    private static <T> T offMain(Callable<T> job) throws Exception {
        try {
            return Executors.newSingleThreadExecutor().submit(job).get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error)
                throw (Error) e.getCause();
            throw (Exception) e.getCause();
        }
    }

    private SynapseAuthenticationModel model() {
        return ModelCache.getInstance(context).getAuthenticationModel();
    }

    /**
     * No view is given; the result is whatever onExecuteLogin returns, which the tests expect to
     * be an Account on success or the exception object on failure.
     */
    private Object signIn(String email, String password) throws Exception {
        CertLoginPresenter presenter = new CertLoginPresenter(context, null);
        return offMain(() -> presenter.onExecuteLogin(email, password, null, null, null, null));
    }

    /**
     * Registers one account on the server and signs in with it; the tests built on this rely on it
     * being the only account and first certificate.
     */
    private Account createAndSignIn() throws Exception {
        offMain(() -> model().v2RegisterUser("ann@example.org", "Secret#123", false, "ann_01", "Ann", null, null, null, null));
        Object result = signIn("ann@example.org", "Secret#123");
        assertTrue(String.valueOf(result), result instanceof Account);
        return (Account) result;
    }

    @Test
    public void signInWithAnAccountCreatedOnTheServerStoresTheAccountAndItsCertificate() throws Exception {
        Account account = createAndSignIn();

        String uuid = server.accountByEmail("ann@example.org").uuid;
        // The stored uuid must match the server's record for that e-mail, and the stored signed
        // certificate must be the first one the server issued.
        assertEquals(uuid, accounts.getUserData(account, "com.tallavik.account.uuid"));
        assertEquals(server.certificates.get(0).pem, accounts.getUserData(account, "com.tallavik.account.sso.cert.signedcert"));
        assertEquals(1, accounts.getAccountsByType(CommonConstants.getAccountType(context)).length);
        assertEquals("Ann", CertAuthenticationModel.getInstance().getUserDataFromAccount(account).GetNickname());
        assertTrue(CertAuthenticationModel.getInstance().isCertLoggedIn());
    }

    @Test
    public void profileChangesComeBackFromTheServer() throws Exception {
        createAndSignIn();
        // The cached user data is edited in place and sent back; GregorianCalendar counts months
        // from zero, so month 4 is the fifth month.
        UserDataV7 data = CertAuthenticationModel.getInstance().getCachedLoggedInUserData();
        data.SetNickname("Annie <3");
        data.SetGender(Gender.female);
        data.SetBirthdate(new java.util.GregorianCalendar(1990, 4, 17).getTime());

        UserDataV7 back = offMain(() -> CertAuthenticationModel.getInstance().updateLoggedInUserData(data));

        assertEquals("Annie <3", back.GetNickname());
        assertEquals(Gender.female, back.GetGender());
        assertEquals(new java.util.GregorianCalendar(1990, 4, 17).getTime(), back.GetBirthdate());
        assertEquals("ann@example.org", back.getFirstPrimaryEmail().Login);
    }

    @Test
    public void aTakenEmailOrRazerIdIsReportedAsSuch() throws Exception {
        offMain(() -> model().v2RegisterUser("eve@example.org", "Secret#123", false, "eve_01", null, null, null, null, null));

        try {
            // The same address in upper case must still count as taken. Each registration expected
            // to fail throws out of offMain, so reaching the AssertionError means it succeeded.
            offMain(() -> model().v2RegisterUser("EVE@example.org", "Secret#456", false, "eve_02", null, null, null, null, null));
            throw new AssertionError("second account with the same e-mail");
        } catch (EmailTakenException expected) {
        }
        try {
            offMain(() -> model().v2RegisterUser("eve2@example.org", "Secret#456", false, "eve_01", null, null, null, null, null));
            throw new AssertionError("second account with the same Razer ID");
        } catch (RazerITakenException expected) {
        }
        // Only the first registration may have created an account on the server.
        assertEquals(1, server.accounts.size());
    }

    @Test
    public void theWebPagesSessionTokenSignsInWithACertificate() throws Exception {
        offMain(() -> model().v2RegisterUser("fay@example.org", "Secret#123", false, "fay_01", null, null, null, null, null));
        // what the web page hands over after its own sign-in: the uuid and a COP session token
        AuthData web = (AuthData) offMain(() -> model().LoginWithEmail("fay@example.org", "Secret#123", "device", null, null)).second;
        List<String> calls = new CopyOnWriteArrayList<>();
        // A dynamic proxy implements the login view by recording each method name called,
        // answering false for boolean methods and null for all others.
        OOBEiLoginView view = (OOBEiLoginView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {OOBEiLoginView.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.getReturnType() == boolean.class ? false : null;
                });

        new CertLoginPresenter(context, view).startLoginUsingCop(web.getSessionToken(), web.getUuid());
        // The login completes asynchronously, so this polls up to 100 times at 100 ms, about 10 s,
        // draining the main looper each round so posted view calls arrive.
        for (int i = 0; i < 100 && !calls.contains("onLoginSuccess"); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(calls.toString(), calls.contains("onLoginSuccess"));
        assertEquals(web.getUuid(), CertAuthenticationModel.getInstance().getLoggedInUUid());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        offMain(() -> model().v2RegisterUser("bob@example.org", "Secret#123", false, "bob_01", null, null, null, null, null));

        Object result = signIn("bob@example.org", "wrong");

        assertTrue(String.valueOf(result), result instanceof UnauthorizedException);
        // A refused password must leave no certificate account behind and no certificate issued by
        // the server.
        assertEquals(0, accounts.getAccountsByType(CommonConstants.getAccountTypeCert(context)).length);
        assertTrue(server.certificates.isEmpty());
    }

    @Test
    public void twoFactorSignInTakesOnlyTheCodeTheServerSent() throws Exception {
        offMain(() -> model().v2RegisterUser("dan@example.org", "Secret#123", false, "dan_01", null, null, null, null, null));
        // Giving the account a phone number is what makes the server ask for a second factor at
        // sign-in.
        server.accountByEmail("dan@example.org").tfaPhone = "+15550100";

        Object first = signIn("dan@example.org", "Secret#123");

        assertTrue(String.valueOf(first), first instanceof Requires2FaException);
        Requires2FaException tfa = (Requires2FaException) first;
        CertTFAInputPresenter presenter = new CertTFAInputPresenter(context, null, tfa);
        // The server records the code it sent per transaction. The test first tries that code with
        // an extra trailing 0, which must fail without any certificate being issued.
        String code = server.codesSent.get(tfa.getTransactionId());
        assertTrue(offMain(() -> presenter.executeLogin(false, true, code + "0", null)) instanceof Exception);
        assertTrue(server.certificates.isEmpty());

        Object otp = offMain(() -> presenter.executeLogin(false, true, code, null));

        // A successful code makes executeLogin return a String, and the logged-in uuid must then
        // be this account's.
        assertTrue(String.valueOf(otp), otp instanceof String);
        assertEquals(server.accountByEmail("dan@example.org").uuid, CertAuthenticationModel.getInstance().getLoggedInUUid());
    }

    @Test
    public void aCertificateNearItsExpiryIsRenewed() throws Exception {
        Account account = createAndSignIn();
        String oldCert = accounts.getUserData(account, "com.tallavik.account.sso.cert.signedcert");
        // An expiry of 1 ms after the epoch makes the certificate long expired, so getJWTToken
        // must renew it before returning a token.
        accounts.setUserData(account, "com.tallavik.cux.base.LONG_LAST_CERT_EXPIRY", "1");

        String jwt = offMain(() -> CertAuthenticationModel.getInstance().getJWTToken(account, false, null));

        assertNotNull(jwt);
        // Renewal shows up as a PUT as the server's last certificate request, and must replace the
        // stored certificate and move its expiry past the current time.
        assertEquals("PUT", server.certificates.get(server.certificates.size() - 1).method);
        assertNotEquals(oldCert, accounts.getUserData(account, "com.tallavik.account.sso.cert.signedcert"));
        assertTrue(Long.parseLong(accounts.getUserData(account, "com.tallavik.cux.base.LONG_LAST_CERT_EXPIRY")) > System.currentTimeMillis());
    }

    @Test
    public void anExpiredAccessTokenIsRenewed() throws Exception {
        createAndSignIn();
        String first = offMain(() -> model().refreshAndGetAccessToken());
        // The server invalidates the tokens it issued, so the forced refresh has to fetch a new
        // one through the token endpoint.
        server.expireAccessTokens();

        String renewed = offMain(() -> model().forceAccessTokenRefresh());

        assertNotEquals(first, renewed);
        assertTrue(server.requests.contains("POST /7/token/get"));
    }

    @Test
    public void aLegacyOAuthAccountMovesToACertificateThisAppMayUse() throws Exception {
        offMain(() -> model().v2RegisterUser("cid@example.org", "Secret#123", false, "cid_01", null, null, null, null, null));
        // an account as the OAuth-only SDK left it: COP login, tokens, no certificate
        AuthData login = (AuthData) offMain(() -> model().LoginWithEmail("cid@example.org", "Secret#123", "device", null, null)).second;
        UserDataV7 user = offMain(() -> model().getUserDataV7(login.getUuid(), login.getSessionToken()));
        // addNewAccount must accept the user data and login result, leaving an account with no
        // certificate for the loader to migrate.
        assertTrue(AuthUtils.addNewAccount(context, accounts, user, login, null));

        Legacy2_4Loader loader = new Legacy2_4Loader(context);
        // loadInBackground runs on a worker thread and its result is then handed to deliverResult,
        // as a loader's normal cycle would.
        Object migrated = offMain(loader::loadInBackground);
        loader.deliverResult(migrated);

        assertTrue(String.valueOf(migrated), migrated instanceof Account);
        assertTrue(CertAuthenticationModel.getInstance().isAppAllowedToUseThisApp((Account) migrated));
        assertEquals(login.getUuid(), accounts.getUserData((Account) migrated, "com.tallavik.account.uuid"));
        long expiry = Long.parseLong(accounts.getUserData((Account) migrated, "com.tallavik.cux.base.LONG_LAST_CERT_EXPIRY"));
        // The new certificate must expire within 400 days: 400L × 24 × 3600 × 1000 ms, computed as
        // long because the product exceeds the int range.
        assertTrue(expiry < System.currentTimeMillis() + 400L * 24 * 3600 * 1000);
    }

    @Test
    public void feedbackArrivesAtTheServer() throws Exception {
        // The server is new for this test, so the first feedback is expected to get id 1, and its
        // fields arrive keyed as Category and Description.
        long id = offMain(() -> model().submitFeedback(Feedback.Category.BUG_REPORT, "Lights", "The keyboard stays dark", false));

        assertEquals(1, id);
        Map<String, String> sent = server.feedback.get(0);
        assertEquals("BUG_REPORT", sent.get("Category"));
        assertEquals("The keyboard stays dark", sent.get("Description"));
    }

    @Test
    public void aCustomerSupportRequestTheServerRefusesReportsItsMessage() throws Exception {
        try {
            // The description is a single space; the server refuses it, and its message must
            // surface as NotAFeedbackException with nothing recorded.
            offMain(() -> model().submitCustomerSupportFeedback(CustomerSupport.Category.CUSTOMER_SUPPORT, "ann_01", "ann@example.org", "Help", " ", false, ""));
            throw new AssertionError("refused request reported as sent");
        } catch (NotAFeedbackException e) {
            assertEquals("A description is required", e.getMessage());
        }
        assertTrue(server.feedback.isEmpty());
    }
}
