/*
 * Checks the forgot-password screen against a CopStandIn server. A helper starts the server with a
 * given XML reply, opens the activity for a fixed address and taps send. It then confirms the
 * request carries that address and returns the text of the toast the reply leads to. The two tests
 * differ only in the reply: an empty COP body must give the sent toast, and an error list with an
 * unnamed code must give the error toast.
 */
package com.tallavik.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.widget.Toast;

import com.tallavik.android.ui.CopStandIn;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.base.IntentFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForgotPasswordActivityTest {
    private CopStandIn server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The server is started here rather than in a Before method because each test needs its own
     * reply. stopServer in the After method relies on this having run.
     */
    private String sendResetFor(String reply) throws Exception {
        server = new CopStandIn(reply).start();
        Application app = RuntimeEnvironment.getApplication();
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class,
                IntentFactory.CreateForgotPasswordIntent(app, null, "user@mail.example")).setup().get();
        // the button passes clicks to its text
        activity.findViewById(R.id.btn_send_activity_forgot_password).findViewById(R.id.textView).performClick();
        // The request is checked first; the toast that reflects the reply only comes later, once
        // the main looper has run.
        String request = server.nextRequest();
        assertNotNull(request);
        assertTrue(request, request.contains("user@mail.example"));
        // Waits up to 100 rounds of 50 ms for the first toast, idling the main looper each time.
        // If no toast appears, the assertion in the calling test fails.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Forgot password sends the reset request for the address entered. */
    @Test
    public void sendsTheResetRequest() throws Exception {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cux_forget_password_toast_text_sent_activity_forgot_password),
                sendResetFor("<COP></COP>"));
    }

    /** A refusal the server does not name is shown as a failed reset, not a crash. */
    @Test
    public void showsTheServersRefusal() throws Exception {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cux_forget_password_toast_text_error_send_activity_forgot_password),
                sendResetFor("<COP><RequestStatus><Message>Refused</Message><ErrorList><Error><ErrorCode>1234</ErrorCode></Error></ErrorList></RequestStatus></COP>"));
    }
}
