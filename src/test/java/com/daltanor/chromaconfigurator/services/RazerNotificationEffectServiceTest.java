package com.daltanor.chromaconfigurator.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.daltanor.chromaconfigurator.NewProcess;
import com.daltanor.chromaconfigurator.RecordingAdapter;
import com.daltanor.chromaconfigurator.Screens;
import com.daltanor.chromaconfigurator.model.ObjectBox;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.model.notifications.ChromaNotification;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Posted and removed notifications, as the system hands them to the listener, flash the dashboard's device. */
@RunWith(RobolectricTestRunner.class)
public class RazerNotificationEffectServiceTest {
    /** A package with a launcher entry, as every app a user can pick is. */
    public static final String CHAT = "com.example.chat";

    @Rule
    public final NewProcess newProcess = new NewProcess();

    private Application app;
    private RecordingAdapter paris;

    @Before
    public void savedParisAndChatApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        paris = RecordingAdapter.savedParis();
        installLaunchable(CHAT);
    }

    /** Installs an app with a launcher entry and its own icon. */
    public static void installLaunchable(String pkg) throws Exception {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIcon(main, new ColorDrawable(Color.RED));
    }

    private StatusBarNotification posted(String pkg) {
        Notification notification = new Notification.Builder(app, "messages").setContentText("hi").build();
        return new StatusBarNotification(pkg, pkg, 7, null, 10123, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    private static void chatChosenIn(int color) {
        ChromaNotification chosen = new ChromaNotification();
        chosen.name = "Chat";
        chosen.packageName = CHAT;
        chosen.color = color;
        chosen.speed = 0.5;
        ObjectBox.get().boxFor(ChromaNotification.class).put(chosen);
    }

    @Test
    public void aChosenAppsNotificationFlashesItsColourAndTheRemovalBringsTheEffectBack() {
        chatChosenIn(Color.GREEN);
        Screens.toDashboard();
        RazerNotificationEffectService listener = Robolectric.buildService(RazerNotificationEffectService.class).create().get();
        StatusBarNotification sbn = posted(CHAT);

        listener.onNotificationPosted(sbn);

        assertTrue(Screens.runClockUntil(() -> paris.flashed(Color.GREEN), 5000));
        listener.onNotificationRemoved(sbn);
        Screens.runFor(200);
        int removed = paris.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(Screens.runUntil(() -> paris.lastEffect(removed) != null, 3000));
        assertEquals(RazerDeviceManager.getInstance().getAllChromaDevice().get(0).getPrimaryEffect(), paris.lastEffect(removed));
        assertTrue(paris.since(removed, "sendChromaFrame").isEmpty());
    }

    @Test
    public void afterABootWithNoDashboardTheChosenColourStillFlashes() {
        chatChosenIn(Color.GREEN);
        BackgroundServiceTest.startedBy(app);
        RazerNotificationEffectService listener = Robolectric.buildService(RazerNotificationEffectService.class).create().get();

        listener.onNotificationPosted(posted(CHAT));

        assertTrue(Screens.runClockUntil(() -> paris.flashed(Color.GREEN), 5000));
    }

    @Test
    public void aPackageWithNoLauncherEntryFlashesNothing() {
        Screens.toDashboard();
        RazerNotificationEffectService listener = Robolectric.buildService(RazerNotificationEffectService.class).create().get();

        listener.onNotificationPosted(posted("com.example.hidden"));
        Screens.runClockUntil(() -> false, 1000);

        assertTrue(paris.since(0, "sendChromaFrame").isEmpty());
    }
}
