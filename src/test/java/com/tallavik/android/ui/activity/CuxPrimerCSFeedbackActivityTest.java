/*
 * Drives the customer-support feedback screen end to end under Robolectric. It opens the activity
 * with a one-product list, checks the App topic row and moves to the message step, then enters
 * text, submits through the menu and skips the e-mail step so the request goes out. A CopStandIn
 * server is started before and stopped after each test, and the request it recorded is checked for
 * the message and the topic. The reply is handled off the main thread, so the test polls the main
 * looper until the confirmation alert appears.
 */
package com.tallavik.android.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallavik.android.ui.CopStandIn;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.custom.AlertMkitDialog;
import com.tallavik.android.ui.fragment.FragmentCuxPrimerEmail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CuxPrimerCSFeedbackActivityTest {
    private CopStandIn server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a new server that answers with this support-case body. Stopping it in the
        // After method keeps one test's server from answering the next test.
        server = new CopStandIn("<COP><CustomerSupport><ID>42</ID></CustomerSupport></COP>").start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Feedback from the app: topic list with the App row, message, send without e-mail reaches the server. */
    @Test
    public void topicMessageAndSendReachTheSupportServer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CuxPrimerCSFeedbackActivity.class)
                .putExtra("deviceId", "0")
                .putExtra("products", "[{\"device_id\":\"7\",\"device_name\":\"Lamp\",\"edition_name\":\"Mini\"}]")
                .putExtra("isCustomerSupport", false)
                .putExtra("showList", true)
                .putExtra("key_show_theme", false);
        CuxPrimerCSFeedbackActivity activity = Robolectric.buildActivity(CuxPrimerCSFeedbackActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.cux_rv_feedback_products);
        // Measuring and laying out give the RecyclerView a size so it binds view holders. Without
        // this, findViewHolderForAdapterPosition(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The check at position 0 below expects the App row first, so the list must hold that row
        // besides the row for the product in the extra.
        assertTrue(list.getAdapter().getItemCount() >= 2);
        TextView header = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cux_feedback_subject_header);
        assertTrue(header.getText().toString().endsWith(activity.getString(R.string.cux_app)));

        View next = activity.findViewById(R.id.cux_bt_feedback_list_next);
        assertTrue(next.isEnabled());
        // Next must already be enabled before any row is tapped. Idling after the click lets the
        // message step appear before its field is looked up.
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView opinion = activity.findViewById(R.id.cux_et_opinion);
        opinion.setText("The lamp blinks");
        // The send action sits in the options menu under action_settings. Clicking it brings up
        // the FragmentCuxPrimerEmail step rather than sending at once.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();

        // The fragment is found by type among the activity's fragments, so its tag and position
        // don't matter; null means the menu click never added it.
        FragmentCuxPrimerEmail email = (FragmentCuxPrimerEmail) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentCuxPrimerEmail).findFirst().orElse(null);
        assertNotNull(email);
        // the button passes clicks to its text
        email.getView().findViewById(R.id.cux_skip_cancel).findViewById(R.id.textView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // nextRequest gives what the server received. The "] : App " fragment shows that the
        // chosen topic was written into the request text.
        String request = server.nextRequest();
        assertNotNull(request);
        assertTrue(request, request.contains("The lamp blinks"));
        assertTrue(request, request.contains("] : App "));
        // the answer comes back on the main thread: the "feedback sent" alert shows
        boolean alert = false;
        // Polls at most 100 times at 50 ms, about 5 s, idling the main looper each round so the
        // posted reply can run and add the AlertMkitDialog.
        for (int i = 0; i < 100 && !alert; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            alert = activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AlertMkitDialog);
        }
        assertTrue(alert);
    }
}
