package com.daltanor.chromaconfigurator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;

import androidx.recyclerview.widget.RecyclerView;

import com.daltanor.chromaconfigurator.adapters.usb.RazerUsbAdapter;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.model.devices.usb.UsbChromaDevice;
import com.daltanor.chromaconfigurator.model.effects.Effect;
import com.daltanor.chromaconfigurator.model.effects.EffectFactory;
import com.daltanor.chromaconfigurator.model.effects.EffectType;
import com.daltanor.chromaconfigurator.view.activities.MainActivity;
import com.daltanor.chromaconfigurator.view.activities.PermissionActivity;
import com.daltanor.chromaconfigurator.view.activities.SplashActivity;

import com.dorlaren.model.ChromaConfiguration;
import com.dorlaren.model.ChromaKitMode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.usb.UsbLightingDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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

    @Test
    public void aModeChosenForTheKeyboardGoesOutAsItsHidReport() {
        UsbLightingDevice standIn = new UsbLightingDevice(2, 0x0300, "PM1234567890");
        UsbHost.attach(RuntimeEnvironment.getApplication(), UsbHost.device(0x226, "Huntsman", standIn), true);
        Activity main = startToDashboard();
        RecyclerView tiles = main.findViewById(R.id.appChromaDeviceList);
        assertTrue(Screens.runUntil(() -> tiles.getAdapter().getItemCount() == 1, 10000));
        int before = standIn.received.size();

        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity picker = Screens.next(main);
        Screens.runFor(1000);
        RecyclerView modes = picker.findViewById(R.id.rvChromaModes);
        int staticMode = modeIndex(picker, EffectType.Static);
        modes.scrollToPosition(staticMode);
        Screens.runFor(300);
        modes.findViewHolderForAdapterPosition(staticMode).itemView.performClick();

        // The stand-in takes reports on the model's interface (2) and report value (0x0300) only,
        // and changes its effect only when the checksum holds.
        assertTrue(Screens.runUntil(() -> standIn.mode() == 0x01, 5000));
        int colour = ((ChromaConfiguration) picker.getIntent().getSerializableExtra("config"))
                .getChromaZoneList().get(0).getChromaModeList().get(staticMode).getColors().get(0);
        assertEquals(colour & 0xFFFFFF, standIn.colour());
    }

    @Test
    public void aKeyboardWithoutPermissionIsAskedForAndBecomesATileWhenAllowed() throws Exception {
        Activity main = startToDashboard();
        RecyclerView tiles = main.findViewById(R.id.appChromaDeviceList);
        UsbDevice keyboard = UsbHost.device(0x221, "Blackwidow", new UsbLightingDevice(2, 0x0300, "PM0000000001"));

        UsbHost.attach(RuntimeEnvironment.getApplication(), keyboard, false);
        Screens.runFor(500);

        assertEquals(1, UsbHost.permissionRequests.size());
        assertEquals(0, tiles.getAdapter().getItemCount());
        UsbHost.Manager.allowAll(RuntimeEnvironment.getApplication());
        assertTrue(Screens.runUntil(() -> tiles.getAdapter().getItemCount() == 1, 10000));
    }

    @Test
    public void anEffectTheDeviceRefusesIsNotTakenAsSent() throws Exception {
        // The device answers on interface 0, the model sends on interface 2: every transfer stalls.
        UsbHost.attach(RuntimeEnvironment.getApplication(), UsbHost.device(0x226, "Huntsman", new UsbLightingDevice(0, 0x0300, "PM1")), true);
        Screens.runFor(200);
        RazerUsbAdapter adapter = RazerDeviceManager.getInstance().getUsbAdapter();
        UsbChromaDevice keyboard = adapter.getConnectedChromaDevices().get(0);
        Effect before = keyboard.zones.get(0);

        adapter.sendStaticEffect(keyboard, EffectFactory.createStaticEffect(Color.BLUE));
        Screens.runFor(300);

        assertSame(before, keyboard.zones.get(0));
    }

    /** Where the picker lists the effect among its modes. */
    static int modeIndex(Activity picker, EffectType type) {
        ChromaConfiguration config = (ChromaConfiguration) picker.getIntent().getSerializableExtra("config");
        List<ChromaKitMode> modes = config.getChromaZoneList().get(0).getChromaModeList();
        for (int i = 0; i < modes.size(); i++) {
            if (modes.get(i).getModeId() == type.getId()) return i;
        }
        throw new AssertionError(type + " not offered");
    }

    static Activity startToDashboard() {
        Activity splash = Screens.launch();
        assertTrue(splash instanceof SplashActivity);
        Screens.runFor(1500);
        Activity main = Screens.next(splash);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        Screens.runFor(300);
        return main;
    }
}
