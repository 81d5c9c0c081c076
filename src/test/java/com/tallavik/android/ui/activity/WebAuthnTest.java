/*
 * Drives fingerprint registration and sign-in end to end under Robolectric against a SignInServer.
 * setUp starts the server, installs a signing certificate for the app, signs in and keeps the
 * account's uuid in ann. Each test first calls register(), which sends the page a make-credential
 * message and waits on the WebView's last loaded URL. authenticatorAnswers stands in for the FIDO2
 * client: it passes a pending intent through fidoOnComplete, reads the request code the activity
 * used to start it, and dispatches a serialized credential to that code. The tests then check the
 * server's passkeys, the page's script and CertAuthenticationModel.
 */
package com.tallavik.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.fido.Fido;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAssertionResponse;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAttestationResponse;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorResponse;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential;
import com.google.android.gms.tasks.Tasks;
import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.services.FidoOnCompleteKt;
import com.tallavik.android.auth.services.RazerWebauthNCredentials;
import com.tallavik.android.auth.services.WebAuthNImpl;
import com.tallavik.android.auth.services.WebAuthNService;
import com.tallavik.android.auth.services.WebAuthnListener;
import com.tallavik.android.auth.services.WebauthN;
import com.tallavik.android.ui.base.IntentFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import standin.signin.SignInServer;

/**
 * Fingerprint (WebAuthn) through the account web page and the SDK's fingerprint sign-in. The FIDO2 client is
 * Play services, which this machine lacks (it answers "not available"); the test then plays it as a phone does:
 * its pending intent, and the credential it hands back to the launcher the SDK registered on the activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebAuthnTest {
    private static final byte[] CREDENTIAL = {7, 1, 9, 3, -5, 42, 0, 17, 99, -128, 64, 5, 6, 8, 10, 12};
    /**
     * The same client data goes into both the attestation and the assertion responses; it is
     * passed along only as bytes.
     */
    private static final byte[] CLIENT_DATA = "{\"type\":\"webauthn.get\",\"challenge\":\"c\"}".getBytes(StandardCharsets.UTF_8);

    private SignInServer server;
    private Application app;
    private String ann;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StartActivityV4Test.startWithAnn(app);
        knowTheAppsCertificate(app);
        StartActivityV4Test.signIn(app, "Secret#123");
        // The uuid the server holds for that email; the passkey owner and the user signed in by
        // fingerprint are both compared against it.
        ann = server.accountByEmail("ann@example.org").uuid;
    }

    /** The device knows the app's signing certificate, whose hash the WebAuthn requests carry. */
    static void knowTheAppsCertificate(Application app) throws Exception {
        PackageInfo signed = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
        // The signature is a fixed hex value. Reinstalling the PackageInfo through the shadow
        // package manager makes later lookups of this package return it.
        signed.signatures = new Signature[] {new Signature("30820101")};
        shadowOf(app.getPackageManager()).installPackage(signed);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads only the last URL loaded into the page's WebView, so a wait sees the newest message
     * sent to the page, not earlier ones; a null URL becomes the text "null".
     */
    private static String script(WebLogin page) {
        return String.valueOf(shadowOf(page.getWebView()).getLastLoadedUrl());
    }

    /**
     * Calls the declared constructor whose parameter types match form exactly; setAccessible lets
     * this work whatever the constructor's visibility. The values must follow form's order.
     */
    private static <T extends AuthenticatorResponse> T response(Class<T> type, Class<?>[] form, Object... values) throws Exception {
        Constructor<T> c = type.getDeclaredConstructor(form);
        c.setAccessible(true);
        return c.newInstance(values);
    }

    /** The FIDO2 client's part: a pending intent for the SDK to start, then its credential handed to the SDK's launcher. */
    private static void authenticatorAnswers(AppCompatActivity activity, byte[] credentialId, boolean make) throws Exception {
        // Hands the SDK's WebAuthn instance a finished task holding an immutable pending intent;
        // the SDK then launches that intent for a result from the activity.
        FidoOnCompleteKt.fidoOnComplete((WebAuthNImpl) WebAuthNService.Companion.getWebAuthn(),
                Tasks.forResult(PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)));
        // The request code the SDK launched with; dispatching to this code reaches the launcher it
        // registered.
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        // make picks an attestation response for registration and otherwise an assertion. Both
        // take credentialId first and CLIENT_DATA second; the remaining arguments are fixed bytes.
        AuthenticatorResponse signed = make
                ? response(AuthenticatorAttestationResponse.class, new Class<?>[] {byte[].class, byte[].class, byte[].class, String[].class},
                        credentialId, CLIENT_DATA, new byte[] {(byte) 0xA0}, new String[0])
                : response(AuthenticatorAssertionResponse.class, new Class<?>[] {byte[].class, byte[].class, byte[].class, byte[].class, byte[].class},
                        credentialId, CLIENT_DATA, new byte[37], new byte[] {48, 0}, new byte[0]);
        // The id is the unpadded URL-safe Base64 of the raw id, the same form the first test looks
        // up on the server.
        byte[] credential = new PublicKeyCredential.Builder()
                .setId(Base64.encodeToString(credentialId, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING))
                .setRawId(credentialId).setResponse(signed).build().serializeToBytes();
        // Delivers RESULT_OK with the credential straight through the result registry, as if the
        // launched intent had returned.
        activity.getActivityResultRegistry().dispatchResult(requestCode, Activity.RESULT_OK,
                new Intent().putExtra(Fido.FIDO2_KEY_CREDENTIAL_EXTRA, credential));
    }

    /** The page asks to register a fingerprint; the FIDO2 client answers with CREDENTIAL. */
    private WebLogin register() throws Exception {
        WebLogin page = Robolectric.buildActivity(WebLogin.class).setup().get();
        page.consumeMessage("{\"action\":\"TRY_WEBAUTHN_MAKECREDENTIAL\"}");
        StartActivityV4Test.waitFor(() -> script(page).contains("WEBAUTHN_FAIL")); // the host's "not available"
        authenticatorAnswers(page, CREDENTIAL, true);
        StartActivityV4Test.waitFor(() -> script(page).contains("WEBAUTHN_MAKECREDENTIAL_RESULT"));
        return page;
    }

    /**
     * Runs call on a new single-thread executor and blocks until it finishes; a failure comes back
     * wrapped in ExecutionException.
     */
    private static <T> T offMain(java.util.concurrent.Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** Registration from the page: the server holds the credential for the user, listed under this phone's fingerprint id. */
    @Test
    public void thePageRegistersThisPhonesFingerprint() throws Exception {
        WebLogin page = register();
        String id = Base64.encodeToString(CREDENTIAL, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        assertEquals(ann, server.passkeys.get(id).uuid);
        // The expected fingerprint id is the MD5 of that string as 32 lowercase hex digits. Signum
        // 1 keeps the number positive, and %032x keeps the leading zeros that toString(16) would
        // drop.
        String thisPhone = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("0123456789abcdef".getBytes())));
        assertEquals(Collections.singletonList(thisPhone), offMain(() -> WebAuthNService.Companion.getWebAuthn().getBiometricsConfiguredOnServer()));
        assertTrue(script(page), script(page).startsWith("javascript:callJSFromClient('WEBAUTHN_MAKECREDENTIAL_RESULT'"));
    }

    /** The page's confirmation: the registered credential is asserted; one the server never registered is refused. */
    @Test
    public void thePageConfirmsOnlyWithTheRegisteredCredential() throws Exception {
        WebLogin page = register();
        // script still shows the make-credential result, so this wait passes only on a new
        // failure.
        page.consumeMessage("{\"action\":\"TRY_WEBAUTHN_ASSERTION\"}");
        StartActivityV4Test.waitFor(() -> script(page).contains("WEBAUTHN_FAIL"));
        authenticatorAnswers(page, CREDENTIAL, false);
        StartActivityV4Test.waitFor(() -> script(page).contains("WEBAUTHN_ASSERTION_RESULT"));
        assertTrue(script(page), script(page).startsWith("javascript:callJSFromClient('WEBAUTHN_ASSERTION_RESULT'"));

        // The last script is now the assertion result, so again only a fresh failure ends the wait
        // before an id the server never stored is answered.
        page.consumeMessage("{\"action\":\"TRY_WEBAUTHN_ASSERTION\"}");
        StartActivityV4Test.waitFor(() -> script(page).contains("WEBAUTHN_FAIL"));
        authenticatorAnswers(page, new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, false);
        // This waits for the refusal rather than the earlier failure, which has the same
        // WEBAUTHN_FAIL action.
        StartActivityV4Test.waitFor(() -> script(page).contains("unknown credential"));
        assertTrue(script(page), script(page).startsWith("javascript:callJSFromClient('WEBAUTHN_FAIL'") && script(page).contains("unknown credential"));
    }

    /** What the SDK's fingerprint sign-in reports to its caller. */
    static class Caller implements WebAuthnListener {
        /**
         * errors and jwt are written by whichever thread the SDK reports on and read by waitFor on
         * the test thread, hence the synchronized list and the volatile field.
         */
        final List<Exception> errors = Collections.synchronizedList(new ArrayList<>());
        volatile String jwt;

        @Override public void onError(Exception e) { errors.add(e); }
        @Override public void onCredentials(RazerWebauthNCredentials credentials, String raw) {}
        @Override public void onCredentialsAssert(RazerWebauthNCredentials credentials, String raw) {}
        @Override public void onUserCancelled() {}
        @Override public void onMkitLoggedIn(String jwt) { this.jwt = jwt; }
        @Override public void needSDCardWritePermission() {}
        @Override public void onClientFidoAssertSuccess() {}
        @Override public void onClientFidoCredentialsSentToServerSuccess() {}
    }

    /** Registered, then signed out: the phone's fingerprint signs the same user in again. */
    @Test
    public void aRegisteredPhoneSignsInWithItsFingerprint() throws Exception {
        register();
        WebauthN webauthn = WebAuthNService.Companion.getWebAuthn();
        // Beyond the page's result, this waits until the SDK itself reports fingerprint login as
        // available.
        StartActivityV4Test.waitFor(webauthn::isFingerprintLoginAvailable);
        offMain(() -> CertAuthenticationModel.getInstance().logout());
        StartActivityV4 start = Robolectric.buildActivity(StartActivityV4.class, IntentFactory.createStartIntent(app)).setup().get();
        Caller caller = new Caller();
        offMain(() -> {
            webauthn.startLoginWithFingerprint(start, caller);
            return null;
        });
        StartActivityV4Test.waitFor(() -> !caller.errors.isEmpty()); // the host's "not available"
        authenticatorAnswers(start, CREDENTIAL, false);
        // Waits for both the listener's token and the model's signed-in state, so the asserts
        // below see both.
        StartActivityV4Test.waitFor(() -> caller.jwt != null && CertAuthenticationModel.getInstance().isCertLoggedIn());
        assertTrue(CertAuthenticationModel.getInstance().isCertLoggedIn());
        assertEquals(ann, CertAuthenticationModel.getInstance().getLoggedInUUid());
        assertEquals(CertAuthenticationModel.getInstance().getLoggedInJWTToken(), caller.jwt);
    }
}
