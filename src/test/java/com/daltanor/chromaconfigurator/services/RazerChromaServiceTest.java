package com.daltanor.chromaconfigurator.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.ThsManager;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.daltanor.chromaconfigurator.NewProcess;
import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.model.ObjectBox;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Paris;
import com.daltanor.chromaconfigurator.presenters.NotificationEffectPresenter;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RazerChromaServiceTest {
    @Rule
    public final NewProcess newProcess = new NewProcess();

    private Application app;

    @Before
    public void freshManager() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(RazerDeviceManager.class, "instance", null);
        RazerDeviceManager.initialize(app);
    }

    @After
    public void forgetManager() {
        ReflectionHelpers.setStaticField(RazerDeviceManager.class, "instance", null);
    }

    private RazerChromaService start() {
        ServiceController<RazerChromaService> controller = Robolectric.buildService(RazerChromaService.class,
                new Intent(app, RazerChromaService.class).putExtra("sticky", true));
        return controller.create().startCommand(0, 1).get();
    }

    @Test
    public void runsInTheForegroundWithItsNotification() {
        RazerChromaService service = start();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.chroma_service_running), notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void removeBroadcastForgetsThatDevice() {
        Paris paris = new Paris();
        paris.macAddress = "C0:00:00:00:00:03";
        ObjectBox.get().boxFor(BluetoothChromaDevice.class).put(paris);
        RazerDeviceManager.getInstance().queryAllDevices();
        start();

        app.sendBroadcast(new Intent("com.daltanor.device.remove").putExtra("address", "C0:00:00:00:00:03"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(RazerDeviceManager.getInstance().getAllChromaDevice().isEmpty());
        assertTrue(ObjectBox.get().boxFor(BluetoothChromaDevice.class).getAll().isEmpty());
    }

    @Test
    public void powerSaverTurnsThePhoneLedsOffAndBackOn() throws Exception {
        ShadowBuild.setManufacturer("razer");
        ShadowBuild.setModel("Phone 2");
        ThsManager leds = new ThsManager();
        shadowOf(app).setSystemService("ths", leds);
        freshManager();
        RazerDeviceManager.getInstance().queryAllDevices();
        start();
        // The presenter walks the dashboard's device list, which is filled off the main thread.
        ReflectionHelpers.setField(NotificationEffectPresenter.Companion.getInstance(), "deviceList",
                RazerDeviceManager.getInstance().getAllChromaDevice());
        PowerManager power = app.getSystemService(PowerManager.class);

        shadowOf(power).setIsPowerSaveMode(true);
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && !leds.suspended; i++) {
            Thread.sleep(20);
        }
        assertTrue(leds.suspended);
        assertArrayEquals(new int[]{1, 0}, leds.effects.get(leds.effects.size() - 1));

        shadowOf(power).setIsPowerSaveMode(false);
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && leds.suspended; i++) {
            Thread.sleep(20);
        }
        assertFalse(leds.suspended);
    }
}
