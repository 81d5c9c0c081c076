package com.daltanor.chromaconfigurator;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbDevice;

import androidx.recyclerview.widget.RecyclerView;

import com.daltanor.chromaconfigurator.view.activities.MainActivity;
import com.daltanor.chromaconfigurator.view.activities.PermissionActivity;
import com.daltanor.chromaconfigurator.view.activities.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.usb.UsbLightingDevice;

import static org.junit.Assert.assertTrue;

/** USB lighting devices: attach and detach while the app runs, permission, effects as HID reports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbHost.Manager.class, UsbHost.Connection.class})
public class UsbDevicesTest {
    @Rule
    public final NewProcess newProcess = new NewProcess();

    @Test
    public void aKeyboardPluggedInWhileTheAppRunsIsATileUntilItIsUnplugged() {
        Activity main = startToDashboard();
        RecyclerView grid = main.findViewById(R.id.appChromaDeviceList);
        UsbDevice keyboard = UsbHost.device(0x226, "Huntsman", new UsbLightingDevice(2, 0x0300, "PM1234567890"));

        Intent attached = UsbHost.attach(RuntimeEnvironment.getApplication(), keyboard, true);
        Activity permission = Robolectric.buildActivity(PermissionActivity.class, attached).setup().get();
        Activity dashboard = Screens.next(permission);

        assertTrue(String.valueOf(dashboard), dashboard instanceof MainActivity);
        RecyclerView tiles = dashboard.findViewById(R.id.appChromaDeviceList);
        assertTrue(Screens.runUntil(() -> tiles.getAdapter().getItemCount() == 1, 10000));

        UsbHost.detach(RuntimeEnvironment.getApplication(), keyboard);
        assertTrue(Screens.runUntil(() -> tiles.getAdapter().getItemCount() == 0, 10000));
    }

    private static Activity startToDashboard() {
        Activity splash = Screens.launch();
        assertTrue(splash instanceof SplashActivity);
        Screens.runFor(1500);
        Activity main = Screens.next(splash);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        Screens.runFor(300);
        return main;
    }
}
