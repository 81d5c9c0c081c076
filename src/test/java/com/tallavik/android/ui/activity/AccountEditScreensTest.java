/*
 * Drives the signed-in user's account screens as Robolectric activities against SignInServer, then
 * checks both the screen's result and the account record the server holds. setUp starts the server
 * and signs in the user with the password Secret#123, which the password tests rely on. Screens
 * that do work in the background are followed with StartActivityV4Test.waitFor before asserting.
 * tearDown stops the server after each test.
 */
package com.tallavik.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallavik.android.auth.services.IntentServiceMarketingExplicitDecline;
import com.tallavik.android.auth.services.IntentServiceNewsLetter;
import com.tallavik.android.ui.R;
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
import org.robolectric.shadows.ShadowToast;

import standin.signin.SignInServer;

/** The signed-in user's account screens (edit e-mail and password, verify, consent) against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountEditScreensTest {
    private SignInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The same application object is passed to every screen and intent below.
        app = RuntimeEnvironment.getApplication();
        server = StartActivityV4Test.startWithAnn(app);
        StartActivityV4Test.signIn(app, "Secret#123");
    }

    @After
    public void tearDown() {
        // Stopping after each test lets the next setUp start a fresh server with the account as
        // created.
        server.stop();
    }

    /** Saving a new address on the edit e-mail screen changes it at the server and returns it. */
    @Test
    public void editEmailChangesTheAddress() throws Exception {
        // The test holds the server's own account record and reads its email after saving, so the
        // server must update this same object.
        SignInServer.Account ann = server.accountByEmail("ann@example.org");
        CuxV4EditEmail2 edit = Robolectric.buildActivity(CuxV4EditEmail2.class,
                IntentFactory.createChangeEmailIntent(app, null, "ann@example.org")).setup().get();
        ((TextView) edit.findViewById(R.id.email)).setText("ann2@example.org");
        // Runs whatever the screen posted on the main thread in reaction to the typed text before
        // save is clicked.
        ShadowLooper.idleMainLooper();
        edit.findViewById(R.id.saveItem).performClick();
        // The result code and intent below are read only once the screen has finished.
        StartActivityV4Test.waitFor(edit::isFinishing);
        assertEquals("ann2@example.org", ann.email);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("ann2@example.org", shadowOf(edit).getResultIntent().getStringExtra("newEmail"));
    }

    /**
     * Shared by both password tests: the two new-password fields match, so only the current
     * password decides between success and refusal.
     */
    private CuxV4EditPassword changePassword(String current) throws Exception {
        CuxV4EditPassword edit = Robolectric.buildActivity(CuxV4EditPassword.class,
                IntentFactory.createChangePasswordntent(app, null)).setup().get();
        ((TextView) edit.findViewById(R.id.existingPassword)).setText(current);
        ((TextView) edit.findViewById(R.id.password1)).setText("Newer#789");
        ((TextView) edit.findViewById(R.id.password2)).setText("Newer#789");
        ShadowLooper.idleMainLooper();
        edit.findViewById(R.id.saveItem).performClick();
        // Success finishes the screen and a refusal shows a snackbar, so the wait ends on either
        // outcome.
        StartActivityV4Test.waitFor(() -> edit.isFinishing() || edit.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return edit;
    }

    /** Saving on the edit password screen changes the password at the server. */
    @Test
    public void editPasswordChangesThePassword() throws Exception {
        // The password set in setUp is the right one, so this change is expected to succeed.
        CuxV4EditPassword edit = changePassword("Secret#123");
        assertEquals("Newer#789", server.accountByEmail("ann@example.org").password);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    /** A wrong current password is refused by the server and shown as such. */
    @Test
    public void editPasswordShowsTheRefusal() throws Exception {
        // A current password other than the one set in setUp.
        CuxV4EditPassword edit = changePassword("Wrong#123");
        TextView message = edit.findViewById(com.google.android.material.R.id.snackbar_text);
        // String.valueOf turns a missing snackbar into "null", so the assertion fails with a
        // message instead of throwing.
        assertEquals(app.getString(R.string.cux_v5_invalid_password), String.valueOf(message == null ? null : message.getText()));
        // The refusal leaves the server's password as it was.
        assertEquals("Secret#123", server.accountByEmail("ann@example.org").password);
    }

    /** The verify screen resends the mail, and continue closes it once the server has the address verified. */
    @Test
    public void verifyResendsAndContinuesOnceVerified() throws Exception {
        // Started with no intent extras; the screen finds the signed-in user itself.
        VerifyAccountActivity verify = Robolectric.buildActivity(VerifyAccountActivity.class).setup().get();
        verify.findViewById(R.id.resend_email_tv).performClick();
        StartActivityV4Test.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.cux_toast_text_sent_activity_verify_account), ShadowToast.getTextOfLatestToast());
        // The server records each request as method and path, so this checks that a resend request
        // went out.
        assertTrue(server.requests.contains("POST /5/loginverification/put"));

        // The continue check only succeeds once the server reports the address verified.
        server.accountByEmail("ann@example.org").verified = true;
        // The continue button wraps an inner text view, which is what takes the click.
        verify.findViewById(R.id.continue_btn).findViewById(R.id.textView).performClick();
        StartActivityV4Test.waitFor(verify::isFinishing);
        assertTrue(verify.isFinishing());
    }

    /** The verification-expired screen resends the mail with the registration key sign-up gave. */
    @Test
    public void verifyExpiredResendsWithTheRegistrationKey() throws Exception {
        // The registration key is read from the server's account record, so the resend can only
        // succeed if the screen sends it back.
        VerifyExpiredActivity expired = Robolectric.buildActivity(VerifyExpiredActivity.class, IntentFactory.CreateVerifyIntent(app, null, false,
                server.accountByEmail("ann@example.org").registrationKey, "ann@example.org", "Secret#123")).setup().get();
        expired.findViewById(R.id.btn_resend_email).performClick();
        // Success is shown in a snackbar on this screen, so the wait is for its text view to
        // exist.
        StartActivityV4Test.waitFor(() -> expired.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView message = expired.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.cux_email_verify_toast_text_resent), String.valueOf(message == null ? null : message.getText()));
    }

    /** Marketing consent: agreeing and keeping the offered newsletter saves that choice at the server. */
    @Test
    public void consentSavesTheNewsletterChoice() throws Exception {
        // The consent screen already has the newsletter ticked and the agreement given, on its
        // second page.
        ContactPermissionGDPR consent = consentOnItsSecondPage();
        consent.findViewById(R.id.next).findViewById(R.id.textView).performClick();
        StartActivityV4Test.waitFor(consent::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(consent).getResultCode());
        // The expected body lists the one offered newsletter under its name with check 1, since it
        // was offered as checked by default.
        assertEquals("[{\"apps\":[{\"app_name\":\"chroma\",\"check\":1}]}]", String.valueOf(server.received.get("/api/v1/newsletter/internal")));
    }

    /**
     * Going back from the second page must keep the screen open and must not start the
     * explicit-decline service.
     */
    @Test
    public void backFromTheSecondConsentPageDeclinesNothing() throws Exception {
        ContactPermissionGDPR consent = consentOnItsSecondPage();
        consent.onBackPressed();
        // Lets the back press finish its main-thread work before the screen and started services
        // are checked.
        ShadowLooper.idleMainLooper();

        assertFalse(consent.isFinishing());
        // Looks through every service started in the test so far, not just the latest.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            assertNotEquals(IntentServiceMarketingExplicitDecline.class.getName(), started.getComponent().getClassName());
        }
    }

    /** Marketing consent with one offered newsletter, agreed to and moved on to its second page. */
    private ContactPermissionGDPR consentOnItsSecondPage() {
        // One newsletter with default_checked 1, so the offered box starts ticked.
        server.newsletters = "[{\"name\":\"chroma\",\"description\":\"News\",\"order\":1,\"default_checked\":1}]";
        // The service keeps its list in a static field; clearing it keeps a list from an earlier
        // test out of this one.
        IntentServiceNewsLetter.items = null;
        ContactPermissionGDPR consent = Robolectric.buildActivity(ContactPermissionGDPR.class).setup().get();
        // Robolectric only records started services, so the test builds the newsletter service
        // from the intent the screen started and runs it itself.
        Robolectric.buildIntentService(IntentServiceNewsLetter.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        // Agrees to marketing, then moves on from the first page.
        consent.findViewById(R.id.yes).performClick();
        consent.findViewById(R.id.next).findViewById(R.id.textView).performClick();
        // Advances the main looper by one second so delayed work posted by the page change also
        // runs.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return consent;
    }

    /** The OTP screen of a two-factor account: the code texted for its transaction returns an OTP token. */
    @Test
    public void otpCodeReturnsAToken() throws Exception {
        // A phone number on the account makes it a two-factor account, so the server texts a code.
        server.accountByEmail("ann@example.org").tfaPhone = "+15550100";
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, IntentFactory.createOtpScreen(app)).setup().get();
        // Waits for a code to be sent and for the cover that hides the input during loading to go
        // away.
        StartActivityV4Test.waitFor(() -> !server.codesSent.isEmpty() && otp.findViewById(R.id.cover).getVisibility() == View.GONE);
        // The first code the server recorded for this account's transaction.
        String code = server.codesSent.values().iterator().next();
        ViewGroup boxes = otp.findViewById(R.id.tfaInputHolder);
        // Each input box takes one character: box i gets the code's i-th character.
        for (int i = 0; i < code.length(); i++) {
            ((TextView) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        ShadowLooper.idleMainLooper();
        otp.findViewById(R.id.next).findViewById(R.id.textView).performClick();
        StartActivityV4Test.waitFor(otp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
        // Only checks that the returned OTP token is not empty.
        assertTrue(shadowOf(otp).getResultIntent().getStringExtra("otp").length() > 0);
    }
}
