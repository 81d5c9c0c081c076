package com.daltanor.chromaconfigurator.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.daltanor.chromaconfigurator.NewProcess;
import com.daltanor.chromaconfigurator.Screens;
import com.daltanor.chromaconfigurator.adapters.bluetooth.BleDeviceJobsTest;
import com.daltanor.chromaconfigurator.model.ChromaFirmwareEffectFactoryProtocol3;
import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.ObjectBox;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Paris;
import com.daltanor.chromaconfigurator.model.notifications.ChromaNotification;
import com.daltanor.commonbluetooth.base.ble.GattDevice;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.device.LightingDevice;

/** Posted and removed notifications, as the system hands them to the listener, flash the connected Paris stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RazerNotificationEffectServiceTest {
    /** A package with a launcher entry, as every app a user can pick is. */
    public static final String CHAT = "com.example.chat";
    public static final String PARIS = "C8:2E:47:00:0F:36";

    @Rule
    public final NewProcess newProcess = new NewProcess();

    private Application app;
    private LightingDevice paris;

    @Before
    public void savedParisAndChatApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        paris = savedParis();
        installLaunchable(CHAT);
    }

    /**
     * A Paris saved as pairing saves it (the model's instance) before the process started (so the
     * app lists it), bonded and played by the device stand-in.
     */
    public static LightingDevice savedParis() {
        Paris record = new Paris();
        record.macAddress = PARIS;
        ObjectBox.get().boxFor(BluetoothChromaDevice.class).put(record);
        RazerDeviceManager.getInstance().queryAllDevices();
        return new GattDevice(PARIS, new LightingDevice(record.productId)).standIn;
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

    public static StatusBarNotification posted(String pkg) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "messages").setContentText("hi").build();
        return new StatusBarNotification(pkg, pkg, 7, null, 10123, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    private static ChromaNotification chatChosenIn(int color) {
        ChromaNotification chosen = new ChromaNotification();
        chosen.name = "Chat";
        chosen.packageName = CHAT;
        chosen.color = color;
        chosen.speed = 0.5;
        ObjectBox.get().boxFor(ChromaNotification.class).put(chosen);
        return chosen;
    }

    /** The whole commands the device received, each as {header, payload}, as it parsed them. */
    public static List<byte[][]> commands(LightingDevice device) {
        List<byte[][]> out = new ArrayList<>();
        synchronized (device) {
            for (int i = 0; i < device.received.size(); i++) {
                byte[] header = device.received.get(i);
                if (header.length < 8) continue;
                byte[] payload = Arrays.copyOfRange(header, Math.min(8, header.length), header.length);
                while (payload.length < (header[1] & 0xFF) && i + 1 < device.received.size()) {
                    byte[] more = device.received.get(++i);
                    payload = Arrays.copyOf(payload, payload.length + more.length);
                    System.arraycopy(more, 0, payload, payload.length - more.length, more.length);
                }
                if (payload.length >= (header[1] & 0xFF)) out.add(new byte[][]{header, payload});
            }
        }
        return out;
    }

    /** The commands of one class and id (e.g. 0x1003 set effect, 0x1004 frame) from index {@code from} on. */
    public static List<byte[]> payloads(LightingDevice device, int command, int from) {
        List<byte[]> out = new ArrayList<>();
        List<byte[][]> all = commands(device);
        for (byte[][] c : all.subList(Math.min(from, all.size()), all.size())) {
            if (((c[0][4] & 0xFF) << 8 | (c[0][5] & 0xFF)) == command) out.add(c[1]);
        }
        return out;
    }

    /**
     * Whether a frame of a green flash (first LED red and blue off, green lit) reached the device since
     * its chunk {@code from}. Two flashes may send their frames at once, so the header and payload
     * chunks of their commands interleave: the payloads are looked for chunk by chunk.
     */
    public static boolean flashedGreen(LightingDevice paris, int from) {
        synchronized (paris) {
            return paris.received.subList(Math.min(from, paris.received.size()), paris.received.size()).stream()
                    .anyMatch(f -> f.length > 8 && f[0] == 4 && f[5] == 0 && f[6] != 0 && f[7] == 0);
        }
    }

    /** The dashboard once the tapped Paris tile's connection is set up. */
    public static Activity connectedParis(LightingDevice paris) {
        Activity main = BleDeviceJobsTest.connectedFromTile(PARIS);
        setUp(paris, 10000);
        return main;
    }

    /** Waits until the connection has read the device's state: the adapter drops frames until then. */
    private static void setUp(LightingDevice paris, long millis) {
        Object adapter = RazerDeviceManager.getInstance().getAdapterTypeByProductId(0x0F36L);
        assertTrue(Screens.runClockUntil(() -> !payloads(paris, 0x1083, 0).isEmpty()
                && !(Boolean) ReflectionHelpers.getField(adapter, "isConnecting"), millis));
    }

    /** The payload the device's primary effect is sent with. */
    public static byte[] effectOf(ChromaDevice device) {
        return ChromaFirmwareEffectFactoryProtocol3.createBluetoothFirmwareEffectDataProtocol3(device.getPrimaryEffect(), 0x01,
                device.zoneIdResource.get(device.getPrimaryEffect().profileTarget))[1];
    }

    @Test
    public void aChosenAppsNotificationFlashesItsColourAndTheRemovalBringsTheEffectBack() {
        chatChosenIn(Color.GREEN);
        connectedParis(paris);
        RazerNotificationEffectService listener = Robolectric.buildService(RazerNotificationEffectService.class).create().get();
        StatusBarNotification sbn = posted(CHAT);

        listener.onNotificationPosted(sbn);

        assertTrue(Screens.runClockUntil(() -> flashedGreen(paris, 0), 8000));
        listener.onNotificationRemoved(sbn);
        Screens.runFor(200);
        int removed = commands(paris).size(), removedChunk = paris.received.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(Screens.runUntil(() -> !payloads(paris, 0x1003, removed).isEmpty(), 5000));
        assertArrayEquals(effectOf(RazerDeviceManager.getInstance().getAllChromaDevice().get(0)), payloads(paris, 0x1003, removed).get(0));
        assertFalse(flashedGreen(paris, removedChunk));
    }

    @Test
    public void afterABootTheLinkOfTheKnownParisReconnectsItAndTheChosenColourFlashes() {
        chatChosenIn(Color.GREEN);
        BackgroundServiceTest.startedBy(app);
        BluetoothDevice link = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PARIS);

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, link));

        setUp(paris, 20000);
        Robolectric.buildService(RazerNotificationEffectService.class).create().get().onNotificationPosted(posted(CHAT));
        assertTrue(Screens.runClockUntil(() -> flashedGreen(paris, 0), 8000));
    }

    @Test
    public void aSwitchedOffAppOrAPackageWithNoLauncherEntryFlashesNothing() {
        ChromaNotification chat = chatChosenIn(Color.GREEN);
        chat.on = false;
        ObjectBox.get().boxFor(ChromaNotification.class).put(chat);
        connectedParis(paris);
        RazerNotificationEffectService listener = Robolectric.buildService(RazerNotificationEffectService.class).create().get();

        listener.onNotificationPosted(posted(CHAT));
        listener.onNotificationPosted(posted("com.example.hidden"));
        Screens.runClockUntil(() -> false, 1500);

        assertTrue(payloads(paris, 0x1004, 0).isEmpty());
    }
}
