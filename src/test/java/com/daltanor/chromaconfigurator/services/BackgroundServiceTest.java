package com.daltanor.chromaconfigurator.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.daltanor.chromaconfigurator.NewProcess;
import com.daltanor.chromaconfigurator.RecordingAdapter;
import com.daltanor.chromaconfigurator.Screens;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.presenters.ConnectivityPresenter;
import com.daltanor.chromaconfigurator.view.activities.ServiceStarterActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The background service as the dashboard or the boot path starts it, and the broadcasts it and the app hear. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    @Rule
    public final NewProcess newProcess = new NewProcess();

    private Application app;
    private RecordingAdapter paris;

    @Before
    public void savedParis() {
        app = RuntimeEnvironment.getApplication();
        paris = RecordingAdapter.savedParis();
    }

    /** Creates and starts the service the way Android does for the last startService of the app. */
    private RazerChromaService startedService() {
        Intent intent;
        do {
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
    }

    @Test
    public void theBootStarterStartsTheServiceAndCloses() {
        Activity starter = Robolectric.buildActivity(ServiceStarterActivity.class).setup().get();

        assertTrue(starter.isFinishing());
        assertNotNull(startedService());
    }

    @Test
    public void cameraOpenTurnsTheDashboardsLightsOffAndCameraClosedBringsTheEffectBack() {
        Screens.toDashboard();
        startedService();
        assertTrue(Screens.runUntil(() -> !ConnectivityPresenter.Companion.getInstance().getAllDevices().isEmpty(), 3000));

        // The device shows its effect (the camera was closed) before the camera opens.
        app.sendBroadcast(new Intent("com.daltanor.intent.ACTION_CAMERA_CLOSED"));
        assertTrue(Screens.runUntil(() -> paris.lastEffect(0) != null, 3000));
        int before = paris.size();
        app.sendBroadcast(new Intent("com.daltanor.intent.ACTION_CAMERA_OPEN"));
        assertTrue(Screens.runUntil(() -> !paris.since(before, "offEffect").isEmpty(), 3000));

        int open = paris.size();
        app.sendBroadcast(new Intent("com.daltanor.intent.ACTION_CAMERA_CLOSED"));
        assertTrue(Screens.runUntil(() -> paris.lastEffect(open) != null, 3000));
        assertEquals(RazerDeviceManager.getInstance().getAllChromaDevice().get(0).getPrimaryEffect(), paris.lastEffect(open));
    }

    @Test
    public void theNotificationsKillActionStopsTheServiceAndDropsTheBluetoothDevices() throws Exception {
        RazerChromaService service = startedBy(app);

        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        Screens.runFor(100);

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(1, paris.since(0, "disconnect").size());
    }

    @Test
    public void aBluetoothLinkOfAKnownDeviceMakesTheServiceReconnectIt() {
        startedBy(app);
        BluetoothDevice link = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:00:00:00:00:03");

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, link));

        assertTrue(Screens.runUntil(() -> !paris.since(0, "connect").isEmpty(), 3000));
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

        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, mouse));
        Screens.runFor(50);

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tallavik.themestorelite.activities.apply.ApplyActivity", store.getComponent().getClassName());
        assertEquals(String.valueOf(0x75), store.getStringExtra("unique_id"));
        assertEquals("remove", store.getStringExtra("type"));
        assertFalse(store.getStringExtra("charlie").isEmpty());
    }
}
