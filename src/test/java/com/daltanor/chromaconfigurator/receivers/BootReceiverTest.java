package com.daltanor.chromaconfigurator.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.daltanor.chromaconfigurator.view.activities.ServiceStarterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BootReceiverTest {

    @Test
    public void bootStartsTheServiceStarter() {
        Application app = RuntimeEnvironment.getApplication();

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, ServiceStarterActivity.class), started.getComponent());
    }
}
