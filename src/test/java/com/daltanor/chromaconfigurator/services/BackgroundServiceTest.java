/*
 * Exercises the background chroma service through the paths that start it and the broadcasts it
 * reacts to: the dashboard start, boot completion, power saver, camera open and close, device
 * removal, the notification's kill action and USB detach. The tests share the saved Paris from the
 * notification-effect test class and read the set-effect commands (0x1003) the LightingDevice
 * received through its payloads helper. startedService pulls started-service intents from the
 * shadow application and runs create and startCommand on the first one for the service. A test
 * must therefore trigger a start, through the dashboard or boot, before calling it.
 */
package com.daltanor.chromaconfigurator.services;

import static com.daltanor.chromaconfigurator.services.RazerNotificationEffectServiceTest.PARIS;
import static com.daltanor.chromaconfigurator.services.RazerNotificationEffectServiceTest.payloads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.PowerManager;

import androidx.recyclerview.widget.RecyclerView;

import com.daltanor.chromaconfigurator.NewProcess;
import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.Screens;
import com.daltanor.chromaconfigurator.adapters.bluetooth.BleDeviceJobsTest;
import com.daltanor.chromaconfigurator.model.ObjectBox;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.view.activities.ServiceStarterActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import standin.device.LightingDevice;

/** The background service as the dashboard or the boot path starts it, and the broadcasts it and the app hear. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    /**
     * The permission passed to sendBroadcast in the removal tests; a removal broadcast sent
     * without it is expected to be ignored.
     */
    private static final String REMOVE_DEVICE = "com.daltanor.rgb.permission.REMOVE_DEVICE";

    @Rule
    public final NewProcess newProcess = new NewProcess();

    private Application app;
    private LightingDevice paris;

    @Before
    public void savedParis() {
        app = RuntimeEnvironment.getApplication();
        // Saved before any test body runs, so the device manager lists the Paris from its first
        // query.
        paris = RazerNotificationEffectServiceTest.savedParis();
    }

    /** The dashboard with the Paris connected, and the service it started. */
    private RazerChromaService connectedParisAndService() {
        RazerNotificationEffectServiceTest.connectedParis(paris);
        RazerChromaService service = startedService();
        // The condition never holds, so the clock runs the full 500 ms. This lets the effects the
        // service re-applies on start settle before a test counts commands.
        Screens.runClockUntil(() -> false, 500);
        return service;
    }

    /** The first step turns the Paris's lights off (the off effect), the second brings its effect back. */
    private void offAndBack(Runnable off, Runnable back) {
        // The count taken before the off step means only set-effect payloads sent after it are
        // searched; an off effect is recognised by a first payload byte of 0.
        int before = RazerNotificationEffectServiceTest.commands(paris).size();
        off.run();
        assertTrue(Screens.runClockUntil(() -> payloads(paris, 0x1003, before).stream().anyMatch(p -> p.length > 0 && p[0] == 0), 5000));

        // Counting again after the off step means the final check sees only what the back step
        // caused.
        int offAt = RazerNotificationEffectServiceTest.commands(paris).size();
        back.run();
        // The expected payload is built from the first listed device's primary effect with the
        // same factory the app uses. It must equal the last set-effect payload sent, not merely
        // one of them.
        byte[] effect = RazerNotificationEffectServiceTest.effectOf(RazerDeviceManager.getInstance().getAllChromaDevice().get(0));
        assertTrue(Screens.runClockUntil(() -> {
            List<byte[]> sent = payloads(paris, 0x1003, offAt);
            return !sent.isEmpty() && Arrays.equals(effect, sent.get(sent.size() - 1));
        }, 8000));
    }

    private void powerSaver(boolean on) {
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(on);
        // The shadow only changes what PowerManager reports; the broadcast is what tells receivers
        // that the mode changed.
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
    }

    /** Creates and starts the service the way Android does for the last startService of the app. */
    private RazerChromaService startedService() {
        Intent intent;
        do {
            // Skips started-service intents for other components, and fails if the queue runs out
            // before the chroma service's intent is found.
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("the service was not started", intent);
        } while (!RazerChromaService.class.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildService(RazerChromaService.class, intent).create().startCommand(0, 1).get();
    }

    /** The service as RazerChromaService.startIfNotStarted starts it. */
    static RazerChromaService startedBy(Application app) {
        return Robolectric.buildService(RazerChromaService.class,
                new Intent(app, RazerChromaService.class).putExtra("sticky", true)).create().startCommand(0, 1).get();
    }

    @Test
    public void theDashboardStartsTheServiceInTheForeground() {
        Screens.toDashboard();

        RazerChromaService service = startedService();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("chroma_service", notification.getChannelId());
        assertEquals(app.getString(R.string.chroma_service_running), notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void bootCompletedStartsTheServiceThroughTheStarterThatCloses() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Gives the boot receiver time to launch the starter activity before the shadow's
        // started-activity queue is read.
        Screens.runFor(50);
        Activity starter = Robolectric.buildActivity(ServiceStarterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // The starter must already be finishing right after setup, and the service it started must
        // be in the queue.
        assertTrue(starter.isFinishing());
        assertNotNull(startedService());
    }

    @Test
    public void powerSaverTurnsTheLightsOffAndItsEndBringsTheEffectBack() {
        connectedParisAndService();

        offAndBack(() -> powerSaver(true), () -> powerSaver(false));
    }

    @Test
    public void cameraOpenTurnsTheLightsOffAndCameraClosedBringsTheEffectBack() {
        connectedParisAndService();

        offAndBack(() -> app.sendBroadcast(new Intent("com.daltanor.intent.ACTION_CAMERA_OPEN")),
                () -> app.sendBroadcast(new Intent("com.daltanor.intent.ACTION_CAMERA_CLOSED")));
    }

    @Test
    public void theRemoveBroadcastDropsTheDevicesTileAndRecord() {
        // Connected, so the effects the service's start re-applies (and stores) are done before the removal.
        Activity main = RazerNotificationEffectServiceTest.connectedParis(paris);
        startedService();
        Screens.runClockUntil(() -> false, 500);
        RecyclerView grid = main.findViewById(R.id.appChromaDeviceList);
        // Waits for the grid to show the single Paris tile, so that a later count of 0 can only
        // come from the removal.
        assertTrue(Screens.runUntil(() -> grid.getAdapter().getItemCount() == 1, 5000));

        // Heard only from a sender that holds the app's signature permission.
        app.sendBroadcast(new Intent("com.daltanor.device.remove").putExtra("address", PARIS));
        // The first broadcast was sent without the permission, so after it the tile must still be
        // there.
        Screens.runFor(500);
        assertEquals(1, grid.getAdapter().getItemCount());
        app.sendBroadcast(new Intent("com.daltanor.device.remove").putExtra("address", PARIS), REMOVE_DEVICE);

        assertTrue(Screens.runUntil(() -> grid.getAdapter().getItemCount() == 0, 5000));
        // Both the tile and the stored BluetoothChromaDevice record must go; the second check
        // reads the ObjectBox store directly.
        assertTrue(Screens.runUntil(() -> ObjectBox.get().boxFor(BluetoothChromaDevice.class).getAll().isEmpty(), 5000));
    }

    @Test
    public void aConnectedGlitterTheRemoveBroadcastForgetsStaysForgottenAfterARestart() {
        String glitter = "C8:2E:47:00:0F:2D";
        BleDeviceJobsTest.saved(0x0F2D, glitter);
        // Listed from the start; the Glitter, saved last, is the first tile. Connected, it gets a release on the removal.
        RazerDeviceManager.getInstance().queryAllDevices();
        Activity main = BleDeviceJobsTest.connectedFromTile(glitter);
        startedService();
        RecyclerView grid = main.findViewById(R.id.appChromaDeviceList);

        app.sendBroadcast(new Intent("com.daltanor.device.remove").putExtra("address", glitter), REMOVE_DEVICE);
        // One tile, the Paris's, is left after the Glitter is removed.
        assertTrue(Screens.runUntil(() -> grid.getAdapter().getItemCount() == 1, 5000));
        // After the rule's restart, the record lookup must find nothing, which shows the removal
        // reached storage and not only memory.
        newProcess.restart();

        assertNull(BleDeviceJobsTest.record(glitter));
    }

    @Test
    public void theNotificationsKillActionStopsTheServiceAndDropsTheBluetoothDevices() throws Exception {
        RazerChromaService service = connectedParisAndService();

        // Sends the foreground notification's content intent, which this test treats as the kill
        // action.
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        Screens.runFor(100);

        assertTrue(shadowOf(service).isStoppedBySelf());
        // The first listed device must end up disconnected within 3 s of the service stopping
        // itself.
        assertTrue(Screens.runUntil(() -> !RazerDeviceManager.getInstance().isConnected(RazerDeviceManager.getInstance().getAllChromaDevice().get(0)), 3000));
    }

    @Test
    public void aDetachedUsbDeviceIsReportedToTheThemeStore() {
        startedBy(app);
        UsbDevice mouse = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1532, 0x75, 0, 0, 0, "Razer", "Turret",
                "1.00", new UsbConfiguration[0], "", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "";
                    }
                });

        // Only the detach broadcast is sent; the device was never added to the UsbManager shadow.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, mouse));
        Screens.runFor(50);

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tallavik.themestorelite.activities.apply.ApplyActivity", store.getComponent().getClassName());
        // The unique_id extra is the product id 0x75 written in decimal, that is "117".
        assertEquals(String.valueOf(0x75), store.getStringExtra("unique_id"));
        assertEquals("remove", store.getStringExtra("type"));
        // This extra is only checked to be non-empty; its content is not compared.
        assertFalse(store.getStringExtra("charlie").isEmpty());
    }
}
