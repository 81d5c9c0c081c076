/*
 * Checks that PhoneStatePresenter reports a priority interruption filter as do-not-disturb on and
 * power-save mode as battery saver on. Robolectric shadows set both system states before the
 * presenter starts. The view stores each callback's report in a nullable field, and waitFor polls
 * until that field is set.
 */
package com.daltanor.chromaconfigurator.presenters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;

import com.daltanor.chromaconfigurator.view.PhoneStateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneStatePresenterTest {
    /**
     * Null means the callback has not fired yet, which lets waitFor tell a missing report apart
     * from a report of false.
     */
    private Boolean dnd;
    private Boolean batterySaver;

    private final PhoneStateView view = new PhoneStateView() {
        @Override public void onDonotDisturbState(boolean on) { dnd = on; }
        @Override public void onBatterySaverState(boolean on) { batterySaver = on; }
        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
    };

    /**
     * Polls at most 40 times, 100 ms apart (about 4 s), draining the main looper between checks.
     * It returns on timeout without failing, so the final assertions catch a report that never
     * came.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void priorityFilterShowsDoNotDisturbAndPowerSaveShowsBatterySaver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Android lets an app change the interruption filter only when it holds notification
        // policy access, so access is granted before the filter is set.
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);

        // The presenter reads its context through the view; nothing sets its own context field.
        PhoneStatePresenter presenter = new PhoneStatePresenter(view);
        presenter.onInit(null);
        waitFor(() -> dnd != null);
        presenter.onResume();
        waitFor(() -> batterySaver != null);
        presenter.onPause();

        assertEquals(Boolean.TRUE, dnd);
        assertEquals(Boolean.TRUE, batterySaver);
    }
}
