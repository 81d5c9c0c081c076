/*
 * Exercises native sign-in, two-factor sign-in, account creation and Google sign-in on
 * StartActivityV4 against an in-process SignInServer. Each test begins with startWithAnn, which
 * calls CopStandIn.resetSdk, starts a server, initialises AuthCore and UiCore against it and
 * registers one account, so server.accounts starts at size one. The static helpers drive the
 * screens by clicking and typing as a user would. They then poll the main looper with sleeps,
 * because replies arrive from background threads. Outcomes are read from the
 * CertAuthenticationModel singleton, from the intents the activity started and from the server's
 * account map.
 */
package com.tallavik.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.textfield.TextInputLayout;
import com.tallavik.android.auth.AuthCore;
import com.tallavik.android.auth.base.BaseAuthConfig;
import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.services.TOSGetIntentService;
import com.tallavik.android.ui.CopStandIn;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.UiCore;
import com.tallavik.android.ui.base.IntentFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import standin.signin.SignInServer;

/** Native sign-in on the start screen, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartActivityV4Test {
    private SignInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = startWithAnn(app);
    }

    /** Starts the SDK against a new sign-in stand-in that holds ann@example.org. */
    static SignInServer startWithAnn(Application app) throws Exception {
        // The reset must come before the init calls below, which bind the SDK to this new server's
        // base URL.
        CopStandIn.resetSdk();
        SignInServer server = SignInServer.start(0);
        // A fixed ANDROID_ID gives the SDK the same device identifier in every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        AuthCore.init(app, new BaseAuthConfig.Builder().setIsStaging(false).setServerBase(server.baseUrl()).build());
        UiCore.init(app, null, null);
        // Registration runs on a separate executor thread, and get() blocks until it ends, so the
        // account exists before any screen opens. A failure is rethrown and fails setup.
        Executors.newSingleThreadExecutor().submit(() -> ModelCache.getInstance(app).getAuthenticationModel()
                .v2RegisterUser("ann@example.org", "Secret#123", false, "ann_01", "Ann", null, null, null, null)).get();
        return server;
    }

    /** Runs the main looper until done (at most 5 s), as the screens' background replies arrive. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s. It returns quietly on timeout, so callers must
        // assert the outcome themselves.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private StartActivityV4 signIn(String password) throws Exception {
        return signIn(app, password);
    }

    /** Signs ann@example.org in through the start screen, as a user does. */
    static StartActivityV4 signIn(Application app, String password) throws Exception {
        return signIn(IntentFactory.createStartIntent(app), password);
    }

    /**
     * Returns once the screen finishes, starts another activity or shows a snackbar, or after
     * about 5 s. Callers inspect which of these happened.
     */
    static StartActivityV4 signIn(Intent intent, String password) throws Exception {
        StartActivityV4 start = Robolectric.buildActivity(StartActivityV4.class, intent).setup().get();
        // The first tap moves the screen to its sign-in form. The looper runs for up to 2 s so
        // that step settles before the fields are filled.
        start.findViewById(R.id.signIn).findViewById(R.id.textView).performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        ((TextView) start.findViewById(R.id.email)).setText("ann@example.org");
        ((TextView) start.findViewById(R.id.password)).setText(password);
        // Runs pending main-thread work after typing and before the submit tap.
        shadowOf(Looper.getMainLooper()).idle();
        start.findViewById(R.id.actual_signup_signin).findViewById(R.id.textView).performClick();
        // peekNextStartedActivity leaves the intent in place, so the two-factor test can still
        // take it with getNextStartedActivity.
        for (int i = 0; i < 100 && !start.isFinishing() && shadowOf(start).peekNextStartedActivity() == null
                && start.findViewById(com.google.android.material.R.id.snackbar_text) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return start;
    }

    /** The right password signs in: the account is stored with its certificate. */
    @Test
    public void rightPasswordSignsIn() throws Exception {
        signIn("Secret#123");
        assertTrue(CertAuthenticationModel.getInstance().isCertLoggedIn());
        // The stored login must carry the uuid the server assigned to ann, not just any logged-in
        // state.
        assertEquals(server.accountByEmail("ann@example.org").uuid, CertAuthenticationModel.getInstance().getLoggedInUUid());
    }

    /** A wrong password shows the sign-in error. */
    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        StartActivityV4 start = signIn("Wrong#123");
        TextView message = start.findViewById(com.google.android.material.R.id.snackbar_text);
        // String.valueOf turns a missing snackbar into "null", so the failure shows as a mismatch
        // instead of a NullPointerException.
        assertEquals(app.getString(R.string.cux_auth_error_msg), String.valueOf(message == null ? null : message.getText()));
        assertTrue(!CertAuthenticationModel.getInstance().isCertLoggedIn());
    }

    /** A two-factor account asks for the code; the code the server sent signs in. */
    @Test
    public void twoFactorAccountSignsInWithTheSentCode() throws Exception {
        // Giving the server's account a phone number makes this sign-in go to the code-entry
        // screen, as the asserts below require.
        server.accountByEmail("ann@example.org").tfaPhone = "+15550100";
        StartActivityV4 start = signIn("Secret#123");
        Intent tfaIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(CuxV2ActivityTFAInput.class.getName(), tfaIntent.getComponent().getClassName());
        assertTrue(!CertAuthenticationModel.getInstance().isCertLoggedIn());

        CuxV2ActivityTFAInput tfa = Robolectric.buildActivity(CuxV2ActivityTFAInput.class, tfaIntent).setup().get();
        // Takes the one code the server recorded; no other code is sent in this test.
        String code = server.codesSent.values().iterator().next();
        ViewGroup boxes = tfa.findViewById(R.id.tfaInputHolder);
        // Each character goes into its own child box of tfaInputHolder, in order, so the code
        // can't be longer than the number of boxes.
        for (int i = 0; i < code.length(); i++) {
            ((TextView) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        shadowOf(Looper.getMainLooper()).idle();
        tfa.findViewById(R.id.next).findViewById(R.id.textView).performClick();
        // Polls up to about 5 s until the certificate login is stored.
        for (int i = 0; i < 100 && !CertAuthenticationModel.getInstance().isCertLoggedIn(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(server.accountByEmail("ann@example.org").uuid, CertAuthenticationModel.getInstance().getLoggedInUUid());
    }

    /** Signs up on the start screen, accepting the terms it asks for first; waits for the outcome. */
    private StartActivityV4 signUp(String email, String razerId) throws Exception {
        return signUp(app, server, IntentFactory.createStartIntent(app), email, razerId);
    }

    static StartActivityV4 signUp(Application app, SignInServer server, Intent intent, String email, String razerId) throws Exception {
        // The count before the tap lets the check below prove that nothing was created before the
        // terms were accepted.
        int accounts = server.accounts.size();
        StartActivityV4 start = Robolectric.buildActivity(StartActivityV4.class, intent).setup().get();
        start.findViewById(R.id.signUp).findViewById(R.id.textView).performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        ((TextView) start.findViewById(R.id.email)).setText(email);
        ((TextView) start.findViewById(R.id.password)).setText("Secret#456");
        ((TextView) start.findViewById(R.id.razerId)).setText(razerId);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        start.findViewById(R.id.actual_signup_signin).findViewById(R.id.textView).performClick();
        // Submitting opens the terms screen first. The unchanged account count shows the server
        // holds no new account yet.
        Intent terms = shadowOf(start).getNextStartedActivity();
        assertEquals(TermsOfConditionGDPRSimple.class.getName(), terms.getComponent().getClassName());
        assertEquals(accounts, server.accounts.size());

        acceptTerms(app, start, terms);
        TextInputLayout emailLayout = start.findViewById(R.id.textInputLayoutEmail);
        // Waits for either a next screen or an error on the e-mail field, the two outcomes the
        // sign-up tests check.
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null || emailLayout.getError() != null);
        return start;
    }

    /** Accepts the terms screen the start screen opened, as the user does, and hands its result back. */
    private static void acceptTerms(Application app, StartActivityV4 start, Intent terms) {
        // Runs the service the start screen queued, synchronously on this thread with its own
        // intent, before the terms screen is built.
        Robolectric.buildIntentService(TOSGetIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        TermsOfConditionGDPRSimple tos = Robolectric.buildActivity(TermsOfConditionGDPRSimple.class, terms).setup().get();
        tos.findViewById(R.id.iagree).findViewById(R.id.textView).performClick();
        // Hands the terms screen's result code and intent back to the start screen, as the system
        // would on return, so sign-up carries on.
        shadowOf(start).receiveResult(terms, shadowOf(tos).getResultCode(), shadowOf(tos).getResultIntent());
    }

    /** Taps Google on a new start screen; Google's sign-in hands back an account with this id token, as Play services does; waits for the next screen. */
    private StartActivityV4 signInWithGoogle(String idToken) throws Exception {
        StartActivityV4 start = Robolectric.buildActivity(StartActivityV4.class, IntentFactory.createStartIntent(app)).setup().get();
        start.findViewById(R.id.login_google).performClick();
        ShadowLooper.idleMainLooper();
        Intent google = shadowOf(start).getNextStartedActivity();
        // Builds the account with the given id token and an expiry one hour ahead, in seconds: now
        // / 1000 + 3600.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-1", idToken, "gina@example.org", "Gina", null, null, null,
                System.currentTimeMillis() / 1000 + 3600, "g-1", new HashSet<>());
        // The account goes back with RESULT_OK under the "googleSignInAccount" extra, to the
        // request intent the Google tap started.
        shadowOf(start).receiveResult(google, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        return start;
    }

    /** Google's id token signs a new user up through the terms step; the same token later signs in at once. */
    @Test
    public void googleSignInCreatesTheAccountOnceTheTermsAreAccepted() throws Exception {
        // Re-initialises AuthCore against the same server, this time with a Google id set, before
        // the Google tap.
        AuthCore.init(app, new BaseAuthConfig.Builder().setIsStaging(false).setServerBase(server.baseUrl()).setGoogleid("g-app").build());
        StartActivityV4 start = signInWithGoogle("google-id-token");
        Intent terms = shadowOf(start).getNextStartedActivity();
        assertEquals(TermsOfConditionGDPRSimple.class.getName(), terms.getComponent().getClassName());
        // Only ann's account exists at this point: the Google token alone has created nothing
        // before the terms are accepted.
        assertEquals(1, server.accounts.size());
        acceptTerms(app, start, terms);
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(ContactPermissionGDPR.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        String uuid = CertAuthenticationModel.getInstance().getLoggedInUUid();
        // After acceptance there is a second account, and the logged-in uuid is that new
        // account's, not ann's.
        assertEquals(2, server.accounts.size());
        assertTrue(server.accounts.containsKey(uuid) && server.accountByEmail("ann@example.org") != server.accounts.get(uuid));

        // Logout runs off the test thread and get() waits for it, so the second Google sign-in
        // starts logged out.
        Executors.newSingleThreadExecutor().submit(() -> CertAuthenticationModel.getInstance().logout()).get();
        assertTrue(!CertAuthenticationModel.getInstance().isCertLoggedIn());
        // The same token again goes straight to ContactPermissionGDPR with the same uuid and no
        // third account, so the server matched it to the account it already holds.
        StartActivityV4 again = signInWithGoogle("google-id-token");
        assertEquals(ContactPermissionGDPR.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(uuid, CertAuthenticationModel.getInstance().getLoggedInUUid());
        assertEquals(2, server.accounts.size());
    }

    /** Create account asks for the terms first; accepting them creates the account at the server. */
    @Test
    public void createAccountCreatesItAtTheServer() throws Exception {
        StartActivityV4 start = signUp("bob@example.org", "bob_01");
        SignInServer.Account bob = server.accountByEmail("bob@example.org");
        assertEquals("Secret#456", bob.password);
        assertEquals(ContactPermissionGDPR.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals(bob.uuid, CertAuthenticationModel.getInstance().getLoggedInUUid());
    }

    /** An address the server already holds is refused, and the e-mail field says so. */
    @Test
    public void createAccountWithATakenEmailShowsTheRefusal() throws Exception {
        StartActivityV4 start = signUp("ann@example.org", "ann_02");
        assertEquals(app.getString(R.string.cux_v4_email_already_in_use),
                String.valueOf(((TextInputLayout) start.findViewById(R.id.textInputLayoutEmail)).getError()));
        assertEquals(1, server.accounts.size());
    }
}
