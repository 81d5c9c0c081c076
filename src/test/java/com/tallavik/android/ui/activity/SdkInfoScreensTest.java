/*
 * Opens three informational activities of the SDK under Robolectric and checks what each one shows
 * and which intent its button starts. A CopStandIn server with an empty reply is still started and
 * stopped around every test, and the application is kept for building intents. Each click is
 * checked through the intent recorded by the activity's Robolectric shadow, without running the
 * activity it names.
 */
package com.tallavik.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.tallavik.android.ui.CopStandIn;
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

/** The SDK's screens without a server call: about, software licences, force update. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkInfoScreensTest {
    private CopStandIn server;
    private Application app;

    @Before
    public void start() throws Exception {
        // An empty COP body is enough, since none of these screens is expected to read a reply.
        server = new CopStandIn("<COP></COP>").start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The about screen opens, shows the app's title and version without the terms block, and its feedback button opens the feedback screen. */
    @Test
    public void aboutOpensTheFeedbackScreen() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                IntentFactory.CreateAboutIntent(app, null, "Lights", "1.0", "sub", true, false)).setup().get();
        assertEquals("Lights", ((TextView) about.findViewById(R.id.text_view_app_title)).getText().toString());
        // isShown also requires every ancestor to be visible, so this checks that the title and
        // version are really on screen. The next line checks that the notice block is hidden with
        // these intent arguments.
        assertTrue(about.findViewById(R.id.text_view_app_title).isShown() && about.findViewById(R.id.text_view_version).isShown());
        assertFalse(about.findViewById(R.id.softwareNotice).isShown());
        about.findViewById(R.id.button_send_feedback).findViewById(R.id.textView).performClick();
        // getNextStartedActivity returns and removes the intent the click started. Comparing its
        // class name checks the target screen without launching it.
        assertEquals(CuxPrimerCSFeedbackActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    /** The licences screen shows the notice it is handed. */
    @Test
    public void licencesShowTheNotice() {
        // The notice text goes in under the "softwareLicense" extra rather than through an
        // IntentFactory method.
        Intent intent = new Intent(app, ActivitySoftwareLicenses.class).putExtra("softwareLicense", "Lamp library, MIT licence");
        ActivitySoftwareLicenses licences = Robolectric.buildActivity(ActivitySoftwareLicenses.class, intent).setup().get();
        assertTrue(((TextView) licences.findViewById(R.id.text)).getText().toString().contains("Lamp library, MIT licence"));
        // A nonzero result of this bitmask test means the action bar shows the up arrow.
        assertTrue((licences.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    /** Force update names the app and its button opens the store page. */
    @Test
    public void forceUpdateOpensTheStore() {
        // The store link is the second argument. The click below must start an intent carrying
        // that link, not the third, download URL.
        Intent intent = ActivityForceUpdate.Companion.createIntent(app, "Lights", "market://details?id=lights", "https://dl.example/lights.apk");
        ActivityForceUpdate update = Robolectric.buildActivity(ActivityForceUpdate.class, intent).setup().get();
        assertTrue(((TextView) update.findViewById(R.id.text)).getText().toString().contains("Lights"));
        update.findViewById(R.id.update).findViewById(R.id.textView).performClick();
        assertEquals("market://details?id=lights", shadowOf(update).getNextStartedActivity().getDataString());
    }
}
