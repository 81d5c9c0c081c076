/*
 * Runs the SDK's account page and profile navigation through the small caller screens declared
 * here, as a calling app would, against SignInServer. It also covers profile events arriving over
 * the pubsub socket, social and fingerprint sign-in start, the token provider other apps query,
 * sign-out, account switch and guest upgrade. setUp starts the server and registers the caller
 * screens with UiCore; tests that need a user sign in themselves. Background work is awaited with
 * this file's waitFor, which also runs main-thread tasks between checks. tearDown undoes the
 * service binding, the faked caller uid and the server.
 */
package com.tallavik.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.afollestad.materialdialogs.DialogAction;
import com.canhub.cropper.CropImageActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tallavik.android.auth.AuthCore;
import com.tallavik.android.auth.base.BaseAuthConfig;
import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.core.Gender;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.UiCore;
import com.tallavik.android.ui.activity.account.AccountActivity;
import com.tallavik.android.ui.activity.account.AccountItemEditableListener;
import com.tallavik.android.ui.activity.account.databinding.AccountItemEditable;
import com.tallavik.android.ui.activity.profilenav.ProfileNavActivity;
import com.tallavik.android.ui.activity.profilenav.databinding.ProfileNavItemSignout;
import com.tallavik.android.ui.activity.profilenav.databinding.ProfileNavItemSwitch;
import com.tallavik.android.ui.base.IntentFactory;
import com.tallavik.android.ui.content_provider.RazerAuthorizeActivity;
import com.tallavik.android.ui.content_provider.RazerContentTokenProvider;
import com.tallavik.android.ui.services.ProfilePubsubListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.signin.SignInServer;

/** The account page and profile navigation, through the screens a calling app hands to UiCore; pubsub, account switch, token provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountPagesTest {
    /** The calling app's account page: one editable nickname row, saved through the SDK. */
    public static class CallerAccount extends AccountActivity implements AccountItemEditableListener {
        /**
         * Item id used both to add the row and to find it again once the user data has loaded.
         */
        static final int NICKNAME = 1;

        @Override
        protected void onCreateItems() {
            // Starts with an empty subtext, which the loaded nickname fills in.
            addItem(new AccountItemEditable(this, "Nickname", "", NICKNAME, this));
        }

        @Override
        protected void onUserDataLoaded(UserDataV7 data) {
            // Fills the row once the SDK has loaded the signed-in user's data.
            getItemById(NICKNAME).setSubText(SpannableString.valueOf(data.GetNickname()));
        }

        @Override
        public boolean requiresProfilePubsub() {
            // Off here, so this page does not ask for the profile event listener; PubsubAccount
            // turns it on.
            return false;
        }

        @Override
        public boolean requiresRazerIdWebCookieInjection() {
            return false;
        }

        @Override
        protected void onEmailUpdated(String newEmail) {
        }

        @Override
        public void onEditRequested(int adapterPosition) {
            // Opens the SDK's text edit dialog for this row; the test fills and confirms it.
            editString("Nickname", adapterPosition);
        }

        @Override
        public void onEditSave(String value) {
            // Runs the update on a background thread, so the dialog's save returns at once and the
            // test polls the server for the result.
            Executors.newSingleThreadExecutor().submit(() -> {
                // Takes the cached user data, changes only the nickname and sends the whole object
                // back.
                UserDataV7 data = CertAuthenticationModel.getInstance().getCachedLoggedInUserData();
                data.SetNickname(value);
                return CertAuthenticationModel.getInstance().updateLoggedInUserData(data);
            });
        }

        @Override
        public void onEditSave(Date value) {
        }

        @Override
        public void onEditSave(Gender value) {
        }
    }

    /** The calling app's account page with profile events on. */
    public static class PubsubAccount extends CallerAccount {
        @Override
        public boolean requiresProfilePubsub() {
            // On, so opening this page asks for the profile event listener that openWithPubsub
            // creates.
            return true;
        }
    }

    /** The calling app's profile navigation: a sign-out row that asks the SDK's log-out question. */
    public static class CallerProfileNav extends ProfileNavActivity {
        @Override
        protected void createNavItems() {
            // The only row here, so the sign-out tests click the last child of the list.
            addItem(new ProfileNavItemSignout(v -> askToLogout()));
        }

        @Override
        protected void onUserDataLoaded(UserDataV7 userData) {
        }

        @Override
        public boolean requiresProfilePubsub() {
            return false;
        }

        @Override
        public boolean requiresRazerIdWebCookieInjection() {
            return false;
        }

        @Override
        protected void guestAboutClicked() {
        }

        @Override
        protected void guestFaqClicked() {
        }
    }

    /** The calling app's profile navigation with a switch row that has a subtitle. */
    public static class SwitchProfileNav extends CallerProfileNav {
        @Override
        protected void createNavItems() {
            // A no-op change listener; the test only checks that the subtitle shows.
            addItem(new ProfileNavItemSwitch(SpannableString.valueOf("Sync"), SpannableString.valueOf("Keeps the lighting in step"), (button, checked) -> { }));
        }
    }

    private SignInServer server;
    private Application app;
    /**
     * Set only by openWithPubsub; tearDown destroys it when set.
     */
    private ServiceController<ProfilePubsubListener> listener;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StartActivityV4Test.startWithAnn(app);
        // Registers both caller screens, so the SDK's profile navigation and account intents have
        // a screen to open.
        UiCore.init(app, CallerProfileNav.class, CallerAccount.class);
    }

    @After
    public void tearDown() {
        // Only tests that opened a pubsub page created the listener.
        if (listener != null)
            listener.destroy();
        // Clears the binding switch so later tests bind services the normal way.
        System.clearProperty("robolectric.bindRealServices");
        // Drops the calling uid that callFrom set.
        ShadowBinder.reset();
        server.stop();
    }

    /**
     * Polls up to 100 times, 50 ms apart, about 5 seconds in all, running main-thread tasks each
     * round; it never fails itself, so the assertion after it reports a timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Makes the provider's caller the installed app with that package. */
    private void callFrom(String packageName) {
        // 10123 is only the uid the package manager is told to map; any app uid would do.
        ShadowBinder.setCallingUid(10123);
        shadowOf(app.getPackageManager()).setPackagesForUid(10123, packageName);
    }

    /**
     * The subtext of the given row in the account list.
     */
    private static String subText(ViewGroup list, int row) {
        return String.valueOf(((TextView) list.getChildAt(row).findViewById(R.id.account_item_subtext)).getText());
    }

    /** The account page shows the signed-in profile, and a saved nickname reaches the server. */
    @Test
    public void accountPageShowsAndSavesTheProfile() throws Exception {
        StartActivityV4Test.signIn(app, "Secret#123");
        CallerAccount page = Robolectric.buildActivity(CallerAccount.class, IntentFactory.CreateAccountIntent(app)).setup().get();
        ViewGroup list = page.findViewById(R.id.account_recycler);
        // The first row is the nickname, which starts empty until the server's data loads.
        waitFor(() -> list.getChildCount() > 0 && subText(list, 0).equals("Ann"));
        assertEquals("Ann", subText(list, 0));

        // Clicking the row goes through onEditRequested to the edit dialog.
        list.getChildAt(0).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("annie");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        SignInServer.Account ann = server.accountByEmail("ann@example.org");
        // The server keeps profile fields by name, which the saved nickname updates.
        waitFor(() -> "annie".equals(ann.fields.get("Nickname")));
        assertEquals("annie", ann.fields.get("Nickname"));
    }

    /** A picture picked and cropped from the account page is uploaded with the profile. */
    @Test
    public void pictureThroughTheCropperReachesTheServer() throws Exception {
        StartActivityV4Test.signIn(app, "Secret#123");
        CallerAccount page = Robolectric.buildActivity(CallerAccount.class, IntentFactory.CreateAccountIntent(app)).setup().get();
        // Clicking the avatar starts the picture picking and cropping for a result.
        page.findViewById(R.id.nav_header_avatar_wrapper).performClick();
        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        // The cropper is built from the intent the page started, so it receives the page's crop
        // settings.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 60 by 40 PNG, so the cropper has an image it can decode.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the activity the cropper started with the picked file, as the image picker
        // would.
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Hands the cropper's result back to the page as the answer to its crop request.
        shadowOf(page).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        SignInServer.Account ann = server.accountByEmail("ann@example.org");
        waitFor(() -> ann.fields.containsKey("Avatar"));
        // Only checks that a non-blank picture value reached the server.
        assertFalse(ann.fields.get("Avatar").trim().isEmpty());
    }

    /** Opens the account page with profile events on; the system starts the listener it asks for, and the socket service that binds is created for real. */
    private PubsubAccount openWithPubsub() throws Exception {
        // Signs in first, since the page needs a signed-in user before profile events mean
        // anything.
        StartActivityV4Test.signIn(app, "Secret#123");
        PubsubAccount page = Robolectric.buildActivity(PubsubAccount.class, IntentFactory.CreateAccountIntent(app)).setup().get();
        ViewGroup list = page.findViewById(R.id.account_recycler);
        waitFor(() -> list.getChildCount() > 0 && subText(list, 0).equals("Ann"));
        // Set only after the page is up, and before the listener is created, so its bind creates
        // the real socket service.
        System.setProperty("robolectric.bindRealServices", "true");
        listener = Robolectric.buildService(ProfilePubsubListener.class).create();
        return page;
    }

    /** A profile_updated event on the pubsub socket refreshes the stored user data and the page. */
    @Test
    public void profileUpdatedEventRefreshesTheUserData() throws Exception {
        ViewGroup list = openWithPubsub().findViewById(R.id.account_recycler);
        SignInServer.Account ann = server.accountByEmail("ann@example.org");
        ann.fields.put("Nickname", "nan");
        // publish returns how many subscribers got the event; it is retried until the socket has
        // connected and subscribed.
        waitFor(() -> server.publish(ann.uuid, "profile_updated") > 0);
        waitFor(() -> subText(list, 0).equals("nan"));
        // The cached user data must hold the server's new nickname, not only the row on screen.
        assertEquals("nan", CertAuthenticationModel.getInstance().getCachedLoggedInUserData().GetNickname());
    }

    /** An account_deleted event signs the user out and closes the account page. */
    @Test
    public void accountDeletedEventSignsOut() throws Exception {
        PubsubAccount page = openWithPubsub();
        String uuid = server.accountByEmail("ann@example.org").uuid;
        waitFor(() -> server.publish(uuid, "account_deleted") > 0);
        // Signing out happens off the main thread, so the test waits for it before checking.
        waitFor(() -> !CertAuthenticationModel.getInstance().isCertLoggedIn());
        assertFalse(CertAuthenticationModel.getInstance().isCertLoggedIn());
        assertTrue(page.isFinishing());
    }

    /** Fingerprint registration asked by the web page gets its options from the WebAuthn service, as far as the authenticator. */
    @Test
    public void fingerprintRegistrationAsksTheServerForOptions() throws Exception {
        StartActivityV4Test.signIn(app, "Secret#123");
        // Makes the app's signing certificate known, which the fingerprint flow checks before
        // reaching the FIDO2 client.
        WebAuthnTest.knowTheAppsCertificate(app);
        WebLogin login = Robolectric.buildActivity(WebLogin.class).setup().get();
        // the FIDO2 client itself answers (this machine has no Play services), not the manifest check before it
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
        // The expected failure surfaces as an uncaught exception on this thread, so a handler
        // records it instead of ending the test.
        main.setUncaughtExceptionHandler((thread, e) -> failure.set(e));
        // The request the options fetch is expected to send, naming the user's uuid.
        String options = "GET /api/v1/makeCredential/" + server.accountByEmail("ann@example.org").uuid;
        try {
            login.consumeMessage("{\"action\":\"TRY_WEBAUTHN_MAKECREDENTIAL\"}");
            waitFor(() -> failure.get() != null);
        } finally {
            // Restored in finally so a failure here does not leave the recording handler on the
            // thread.
            main.setUncaughtExceptionHandler(before);
        }
        // The request list is the failure message, to show what was sent instead.
        assertTrue(server.requests.toString(), server.requests.contains(options));
        // Getting as far as the FIDO2 client, with its ApiException as cause, shows the options
        // were fetched and handed over.
        assertTrue(String.valueOf(failure.get()), failure.get().getCause() instanceof ApiException);
    }

    /** A configured Google id offers Google sign-in, whose button opens Google's sign-in screen. */
    @Test
    public void aConfiguredGoogleIdOpensGoogleSignIn() throws Exception {
        // Re-initialises AuthCore with only a Google id set, pointed at the test server.
        AuthCore.init(app, new BaseAuthConfig.Builder().setIsStaging(false).setServerBase(server.baseUrl()).setGoogleid("g-app").build());
        StartActivityV4 start = Robolectric.buildActivity(StartActivityV4.class, IntentFactory.createStartIntent(app)).setup().get();
        start.findViewById(R.id.login_google).performClick();
        ShadowLooper.idleMainLooper();
        // The click is expected to start Play services' sign-in screen.
        Intent google = shadowOf(start).getNextStartedActivity();
        assertEquals(SignInHubActivity.class.getName(), google.getComponent().getClassName());
    }

    /** Only a provider with a configured id offers social sign-in; the Facebook stand-in refuses, and the screen says so as written. */
    @Test
    public void onlyAConfiguredProviderOffersSocialSignIn() throws Exception {
        // Only the Facebook id is set, so the Google and Twitch buttons are expected to be hidden.
        AuthCore.init(app, new BaseAuthConfig.Builder().setIsStaging(false).setServerBase(server.baseUrl()).setFacebookid("fb-app").build());
        StartActivityV4 start = Robolectric.buildActivity(StartActivityV4.class, IntentFactory.createStartIntent(app)).setup().get();
        assertEquals(View.GONE, start.findViewById(R.id.login_google).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.twitch).getVisibility());
        start.findViewById(R.id.login_facebook).performClick();
        ShadowLooper.idleMainLooper();
        TextView shown = start.findViewById(com.google.android.material.R.id.snackbar_text);
        // The screen shows the server's refusal text unchanged.
        assertEquals("Facebook app not published publicly", String.valueOf(shown.getText()));
    }

    /** Another app asks whether this app can sign it in: a client the server knows gets this app's info. */
    @Test
    public void tokenProviderAnswersForAKnownClient() throws Exception {
        // The server knows this client id, so the provider can check it there.
        server.clients.put("other-app", "Other App");
        callFrom("com.example.other");
        // Registers the provider under the authority the queries below use.
        Robolectric.setupContentProvider(RazerContentTokenProvider.class, "com.daltanor.RazerContentProvider");
        // The query parameters travel in the selection string as key=value pairs joined with &.
        Cursor info = app.getContentResolver().query(Uri.parse("content://com.daltanor.RazerContentProvider/hasApp"), null,
                "KEY_CLIENT_ID=other-app&KEY_SCOPES_ARRAY=[openid]&KEY_PACKAGE=com.example.other", null, null);
        assertTrue(info.moveToFirst());
        // Column 0 holds the answer type and column 1 this app's package.
        assertEquals("RESPONSE_TYPE_APP_INFO", info.getString(0));
        assertEquals(app.getPackageName(), info.getString(1));
    }

    /** An app stating another client's package, or asking for the tokens another client was checked for, is refused. */
    @Test
    public void tokenProviderRefusesAnAppStatingAnotherPackage() throws Exception {
        server.clients.put("other-app", "Other App");
        // The calling uid maps to a different package than the one the query states.
        callFrom("com.example.mimic");
        Robolectric.setupContentProvider(RazerContentTokenProvider.class, "com.daltanor.RazerContentProvider");
        Uri hasApp = Uri.parse("content://com.daltanor.RazerContentProvider/hasApp");
        String other = "KEY_CLIENT_ID=other-app&KEY_SCOPES_ARRAY=[openid]&KEY_PACKAGE=com.example.other";
        Cursor info = app.getContentResolver().query(hasApp, null, other, null, null);
        assertTrue(info.moveToFirst());
        assertEquals("RESPONSE_TYPE_ERROR", info.getString(0));

        // The genuine app passes the check for the client, after which the other package asks for
        // tokens.
        callFrom("com.example.other");
        app.getContentResolver().query(hasApp, null, other, null, null).close();
        callFrom("com.example.mimic");
        Cursor tokens = app.getContentResolver().query(Uri.parse("content://com.daltanor.RazerContentProvider/tokens"), null, null, null, null);
        assertTrue(tokens.moveToFirst());
        // The tokens are refused to a caller other than the one that passed the check.
        assertEquals("RESPONSE_TYPE_ERROR", tokens.getString(0));
    }

    /** The signed-in user allows another app its tokens: the app gets them with the scopes it asked for. */
    @Test
    public void tokenProviderGivesTheAllowedTokensWithTheirScopes() throws Exception {
        StartActivityV4Test.signIn(app, "Secret#123");
        // Drops screens started during sign-in, so the next started activity is the consent
        // screen.
        shadowOf(app).clearNextStartedActivities();
        server.clients.put("other-app", "Other App");
        callFrom("com.example.other");
        Robolectric.setupContentProvider(RazerContentTokenProvider.class, "com.daltanor.RazerContentProvider");
        // Passes the client check first, so the provider knows the client and scopes the tokens
        // are for.
        app.getContentResolver().query(Uri.parse("content://com.daltanor.RazerContentProvider/hasApp"), null,
                "KEY_CLIENT_ID=other-app&KEY_SCOPES_ARRAY=[openid]&KEY_PACKAGE=com.example.other", null, null).close();
        // The tokens query does not return until consent is answered, so it runs on another thread
        // while this thread plays the consent screen.
        java.util.concurrent.Future<Cursor> tokens = Executors.newSingleThreadExecutor().submit(() -> app.getContentResolver()
                .query(Uri.parse("content://com.daltanor.RazerContentProvider/tokens"), null, null, null, null));
        // The provider starts the consent screen while the query is waiting.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(RazerAuthorizeActivity.class.getName(), consent.getComponent().getClassName());
        // the consent screen's answer once the user allowed it and the server gave the tokens
        RazerContentTokenProvider.getProviderInstance().accept(app, "access", "refresh", 3600, consent.getStringArrayExtra("KEY_SCOPES_ARRAY"));
        waitFor(tokens::isDone);

        // get() does not block here, since the wait above ended with the future done.
        Cursor answer = tokens.get();
        assertTrue(answer.moveToFirst());
        assertEquals("RESPONSE_TYPE_TOKEN", answer.getString(0));
        assertEquals("access", answer.getString(1));
        // Column 4 holds the scopes, in the form the app sent them.
        assertEquals("[openid]", answer.getString(4));
    }

    /** A switch row the calling app gives a subtitle shows it. */
    @Test
    public void switchRowShowsItsSubtitle() throws Exception {
        StartActivityV4Test.signIn(app, "Secret#123");
        SwitchProfileNav nav = Robolectric.buildActivity(SwitchProfileNav.class, IntentFactory.CreateProfileNavIntent(app)).setup().get();
        ViewGroup list = nav.findViewById(R.id.profile_nav_recycler);
        waitFor(() -> list.getChildCount() > 0);
        // The subtitle view is shown only for a row that has one.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.profile_nav_item_subtitle).getVisibility());
    }

    /** Signing out from profile navigation removes the account. */
    @Test
    public void signOutRemovesTheAccount() throws Exception {
        StartActivityV4Test.signIn(app, "Secret#123");
        CallerProfileNav nav = Robolectric.buildActivity(CallerProfileNav.class, IntentFactory.CreateProfileNavIntent(app)).setup().get();
        ViewGroup list = nav.findViewById(R.id.profile_nav_recycler);
        waitFor(() -> list.getChildCount() > 0);
        // The sign-out row is the last child in the list.
        list.getChildAt(list.getChildCount() - 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !CertAuthenticationModel.getInstance().isCertLoggedIn());
        assertFalse(CertAuthenticationModel.getInstance().isCertLoggedIn());
        // Signing out removes the account from the system AccountManager too.
        assertEquals(0, AccountManager.get(app).getAccounts().length);
        assertTrue(nav.isFinishing());
    }

    /** With several accounts allowed, logging out of the app opens the account switch, which offers the account again. */
    @Test
    public void accountSwitchOffersTheAccountAfterLeavingTheApp() throws Exception {
        StartActivityV4Test.signIn(app, "Secret#123");
        // commit writes at once, so the screen built next sees several accounts allowed.
        ConfigurationHelper.getInstance(app).getPreferences().edit().putBoolean("KEY_BOOLEAN_SUPPORT_MULTIPLE_ACCOUNT", true).commit();
        CallerProfileNav nav = Robolectric.buildActivity(CallerProfileNav.class, IntentFactory.CreateProfileNavIntent(app)).setup().get();
        ViewGroup list = nav.findViewById(R.id.profile_nav_recycler);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(list.getChildCount() - 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The account switch is built from the intent that profile navigation started.
        LogoutOrSSOScreen screen = Robolectric.buildActivity(LogoutOrSSOScreen.class, shadowOf(nav).getNextStartedActivity()).setup().get();
        // The signed-in account is still offered, with its continue button enabled.
        assertEquals("ann@example.org", ((TextView) screen.findViewById(R.id.email)).getText().toString());
        assertTrue(screen.findViewById(R.id.button_continue).isEnabled());
    }

    /** A guest's profile navigation offers to connect; signing in there turns the guest into the account. */
    @Test
    public void guestUpgradesToAnAccount() throws Exception {
        // A guest certificate is made on another thread and awaited with get() before the screen
        // opens.
        Executors.newSingleThreadExecutor().submit(() -> CertAuthenticationModel.getInstance().generateAonCertAndSave()).get();
        // A guest has a certificate that is not yet authenticated.
        assertFalse(CertAuthenticationModel.getInstance().hasAuthenticatedCert());
        CallerProfileNav nav = Robolectric.buildActivity(CallerProfileNav.class, IntentFactory.CreateProfileNavIntent(app)).setup().get();
        nav.findViewById(R.id.connect).findViewById(R.id.textView).performClick();
        Intent upgrade = shadowOf(nav).getNextStartedActivity();
        // The connect button asks the start screen for an upgrade rather than a fresh sign-in.
        assertTrue(upgrade.getBooleanExtra("upgrade", false));

        // Signs up a new account on the upgrade intent, so the guest turns into this account.
        StartActivityV4 start = StartActivityV4Test.signUp(app, server, upgrade, "carl@example.org", "carl_01");
        String uuid = server.accountByEmail("carl@example.org").uuid;
        // The marketing consent screen comes first; any answer there continues the sign-up.
        shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // The start screen returns RESULT_OK once sign-up has finished.
        waitFor(() -> shadowOf(start).getResultCode() == Activity.RESULT_OK);
        assertEquals(uuid, shadowOf(start).getResultIntent().getStringExtra("uuid"));
        // The guest's certificate is now authenticated.
        assertTrue(CertAuthenticationModel.getInstance().hasAuthenticatedCert());
    }
}
