/*
 * Exercises USB lighting keyboards through the whole app. UsbHost's shadows register devices whose
 * control transfers go to a UsbLightingDevice, and the app is started through its splash. The
 * tests then read the dashboard's tiles, the queued permission requests or the reports each device
 * recorded. They cover attach and detach during a run, permission granted and denied, static
 * colours checked byte for byte, wave and audio-reactive frame streams, the brightness slider, and
 * transfers that fail. AudioOutput gives the Visualizer fixed capture limits, and NewProcess
 * clears singletons between tests.
 */
package com.daltanor.chromaconfigurator;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.audiofx.Visualizer;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.daltanor.chromaconfigurator.adapters.usb.RazerUsbAdapter;
import com.daltanor.chromaconfigurator.model.ChromaFirmwareEffectFactory;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.model.devices.usb.UsbChromaDevice;
import com.daltanor.chromaconfigurator.model.dynamicEffects.BaseAudioReactiveChromaFrameGenerator;
import com.daltanor.chromaconfigurator.model.effects.Effect;
import com.daltanor.chromaconfigurator.model.effects.EffectFactory;
import com.daltanor.chromaconfigurator.model.effects.EffectType;
import com.daltanor.chromaconfigurator.view.PickerJobsTest;
import com.daltanor.chromaconfigurator.view.activities.MainActivity;
import com.daltanor.chromaconfigurator.view.activities.PermissionActivity;
import com.daltanor.chromaconfigurator.view.activities.SplashActivity;

import com.dorlaren.model.ChromaConfiguration;
import com.dorlaren.view.custom.BrightnessSeekBar;
import com.dorlaren.model.ChromaKitMode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import standin.usb.UsbLightingDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** USB lighting devices: attach and detach while the app runs, permission, effects as HID reports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbHost.Manager.class, UsbHost.Connection.class, UsbDevicesTest.AudioOutput.class})
public class UsbDevicesTest {
    @Rule
    public final NewProcess newProcess = new NewProcess();

    /** The output mix's visualizer, with the capture sizes and rate an audio HAL reports. */
    @Implements(Visualizer.class)
    public static class AudioOutput extends ShadowVisualizer {
        /**
         * Replaces the framework's static query, so code that sizes its capture from this range
         * gets a fixed minimum and maximum.
         */
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }

    @Test
    public void aKeyboardPluggedInWhileTheAppRunsIsATileUntilItIsUnplugged() {
        // The app is already on the dashboard when the keyboard is plugged in, unlike
        // pickerOfPluggedKeyboard, which plugs it in first.
        startToDashboard();
        UsbDevice keyboard = UsbHost.device(0x226, "Huntsman", new UsbLightingDevice(2, 0x0300, "PM1234567890"));

        Intent attached = UsbHost.attach(RuntimeEnvironment.getApplication(), keyboard, true);
        // PermissionActivity is built from the intent that attach returned, and the activity it
        // starts next has to be the dashboard.
        Activity permission = Robolectric.buildActivity(PermissionActivity.class, attached).setup().get();
        Activity dashboard = Screens.next(permission);

        assertTrue(String.valueOf(dashboard), dashboard instanceof MainActivity);
        RecyclerView tiles = dashboard.findViewById(R.id.appChromaDeviceList);
        assertTrue(Screens.runUntil(() -> tiles.getAdapter().getItemCount() == 1, 10000));

        // Removing the device and sending the detach broadcast must take the tile away again
        // within ten seconds.
        UsbHost.detach(RuntimeEnvironment.getApplication(), keyboard);
        assertTrue(Screens.runUntil(() -> tiles.getAdapter().getItemCount() == 0, 10000));
    }

    @Test
    public void staticColoursEnteredInThePickerGoOutExactAsTheFactorysHidReport() {
        UsbLightingDevice standIn = new UsbLightingDevice(2, 0x0300, "PM1234567890");
        Activity picker = pickerOfPluggedKeyboard(standIn);

        PickerJobsTest.choose(picker, EffectType.Static);
        // Blue has a full channel; the others have none, so the picker's intensity for them is
        // below full (and the last is sent while the intensity of the one before is still held).
        for (int colour : new int[]{0x0000FF, 0xC71585, 0x00CED1}) {
            PickerJobsTest.enterColour(picker, String.format("%06X", colour));
            Screens.runFor(1000);

            // The stand-in takes reports on the model's interface (2) and report value (0x0300) only,
            // and changes its effect only when the checksum holds.
            assertTrue(Screens.runUntil(() -> standIn.mode() == 0x01 && standIn.colour() == colour, 5000));
            // Only the newest 0x02 report is checked, since the earlier colours of the loop are in
            // the list too.
            byte[] report = reports(standIn, 0x02).get(reports(standIn, 0x02).size() - 1);
            // The colours are plain RGB, so 0xFF000000 adds a full alpha before the factory builds
            // the expected bytes; for example, 0x0000FF becomes 0xFF0000FF.
            assertArrayEquals(ChromaFirmwareEffectFactory.createFirmwareEffectData(EffectFactory.createStaticEffect(0xFF000000 | colour)), report);
            byte xor = 0;
            // Byte 88 must be the XOR of bytes 2 to 87; for example, if only bytes 2 and 3 were
            // nonzero, at 0x0F and 0xF0, it would be 0xFF.
            for (int i = 2; i < 88; i++) xor ^= report[i];
            assertEquals(xor, report[88]);
        }
    }

    @Test
    public void waveAndAudioReactiveChosenInThePickerStreamRowFramesToTheKeyboard() {
        UsbLightingDevice standIn = new UsbLightingDevice(2, 0x0300, "PM1234567890");
        Activity picker = pickerOfPluggedKeyboard(standIn);

        PickerJobsTest.choose(picker, EffectType.WaveDynamic);
        // Wave passes once its frame reports cover six distinct row values.
        assertTrue(Screens.runUntil(() -> rowsFramed(standIn, 0) == 6, 5000));

        PickerJobsTest.choose(picker, EffectType.AudioReactive);
        // Frames recorded while wave ran are counted first, so rowsFramed skips them and looks at
        // frames from the audio-reactive choice on.
        int before = reports(standIn, 0x03).size();
        // The generator keeps its Visualizer in a static field, and the test reaches it by
        // reflection to feed it data.
        Visualizer visualizer = ReflectionHelpers.getStaticField(BaseAudioReactiveChromaFrameGenerator.class, "visualizer");
        shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                Arrays.fill(fft, (byte) 40);
                return Visualizer.SUCCESS;
            }
        });
        assertTrue(Screens.runUntil(() -> {
            // A capture is triggered on each poll, so data keeps arriving while the test waits.
            shadowOf(visualizer).triggerDataCapture();
            return rowsFramed(standIn, before) == 6;
        }, 5000));
    }

    @Test
    public void theTilesBrightnessSliderSetsTheKeyboardsBrightness() {
        UsbLightingDevice standIn = new UsbLightingDevice(2, 0x0300, "PM1234567890");
        // Plugged in with permission before the app starts, so the tile appears once the dashboard
        // loads.
        UsbHost.attach(RuntimeEnvironment.getApplication(), UsbHost.device(0x226, "Huntsman", standIn), true);
        RecyclerView tiles = startToDashboard().findViewById(R.id.appChromaDeviceList);
        assertTrue(Screens.runUntil(() -> tiles.getAdapter().getItemCount() == 1, 10000));
        BrightnessSeekBar slider = tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sbEnable);

        // A tap at a quarter of the slider's width: down and up at the same point, ten
        // milliseconds apart.
        float x = slider.getWidth() / 4f;
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        slider.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));

        // The expected value follows from wherever the slider landed: progress out of 100 is
        // scaled to 0–255 and truncated. For example, 25 gives 63.75, which becomes 63.
        int expected = (int) (slider.getProgress() / 100f * 255);
        assertTrue(Screens.runUntil(() -> standIn.brightness() == expected, 5000));
    }

    // Plugs the keyboard in with permission before the splash, then waits for its tile and taps
    // it. It returns the picker that opens, after a second of settling.
    private static Activity pickerOfPluggedKeyboard(UsbLightingDevice standIn) {
        UsbHost.attach(RuntimeEnvironment.getApplication(), UsbHost.device(0x226, "Huntsman", standIn), true);
        Activity main = startToDashboard();
        RecyclerView tiles = main.findViewById(R.id.appChromaDeviceList);
        assertTrue(Screens.runUntil(() -> tiles.getAdapter().getItemCount() == 1, 10000));
        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity picker = Screens.next(main);
        Screens.runFor(1000);
        return picker;
    }

    /** The reports of one 0x0F command the device received, in order. */
    private static List<byte[]> reports(UsbLightingDevice standIn, int command) {
        // Bytes 6 and 7 select the command; collecting into a new list lets callers index it after
        // the lock on standIn is released.
        synchronized (standIn) {
            return standIn.received.stream().filter(r -> r[6] == 0x0F && r[7] == command).collect(Collectors.toList());
        }
    }

    /** How many rows of the keyboard's grid came as frame reports, from the given report on. */
    private static long rowsFramed(UsbLightingDevice standIn, int from) {
        List<byte[]> frames = reports(standIn, 0x03);
        // Math.min keeps a from beyond the list from throwing: it yields an empty sublist and a
        // count of 0. For example, 12 frames with from 6, whose byte 10 runs from 0 to 5, give 6.
        return frames.subList(Math.min(from, frames.size()), frames.size()).stream().map(r -> r[10]).distinct().count();
    }

    @Test
    public void aKeyboardWithoutPermissionIsAskedForAndBecomesATileWhenAllowed() throws Exception {
        RecyclerView tiles = tilesOnceAskedForPermission(UsbHost.device(0x221, "Blackwidow", new UsbLightingDevice(2, 0x0300, "PM0000000001")));

        // Until the request is answered, the device is attached but has no tile.
        assertEquals(0, tiles.getAdapter().getItemCount());
        // allowAll grants each queued device and sends the app's PendingIntent with
        // EXTRA_PERMISSION_GRANTED true, then empties the queue.
        UsbHost.Manager.allowAll(RuntimeEnvironment.getApplication());
        assertTrue(Screens.runUntil(() -> tiles.getAdapter().getItemCount() == 1, 10000));
    }

    @Test
    public void aKeyboardWhosePermissionIsDeniedIsNotAskedForAgain() throws Exception {
        UsbDevice keyboard = UsbHost.device(0x221, "Blackwidow", new UsbLightingDevice(2, 0x0300, "PM0000000001"));
        RecyclerView tiles = tilesOnceAskedForPermission(keyboard);

        // The request is removed before the denial is sent, so any request the app makes
        // afterwards would show up as a new entry.
        PendingIntent answer = (PendingIntent) UsbHost.permissionRequests.remove(0)[1];
        answer.send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, keyboard)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        Screens.runFor(1000);

        assertEquals(0, UsbHost.permissionRequests.size());
        assertEquals(0, tiles.getAdapter().getItemCount());
    }

    /** The dashboard's tiles once the keyboard, plugged in without permission, was asked for once. */
    private static RecyclerView tilesOnceAskedForPermission(UsbDevice keyboard) {
        // The dashboard is up before the device arrives, and the device is attached without
        // permission, so the app has to ask; exactly one request is expected.
        RecyclerView tiles = startToDashboard().findViewById(R.id.appChromaDeviceList);
        UsbHost.attach(RuntimeEnvironment.getApplication(), keyboard, false);
        Screens.runFor(500);
        assertEquals(1, UsbHost.permissionRequests.size());
        return tiles;
    }

    @Test
    public void anEffectTheDeviceRefusesIsNotTakenAsSent() throws Exception {
        // The device answers on interface 0, the model sends on interface 2: every transfer stalls.
        UsbHost.attach(RuntimeEnvironment.getApplication(), UsbHost.device(0x226, "Huntsman", new UsbLightingDevice(0, 0x0300, "PM1")), true);
        // No activity is started here; the attach broadcast and the application's own setup are
        // what let the adapter list the keyboard after a short run.
        Screens.runFor(200);
        RazerUsbAdapter adapter = RazerDeviceManager.getInstance().getUsbAdapter();
        UsbChromaDevice keyboard = adapter.getConnectedChromaDevices().get(0);
        Effect before = keyboard.zones.get(0);

        // Sent straight through the adapter rather than the picker, so the outcome turns on the
        // failing transfer.
        adapter.sendStaticEffect(keyboard, EffectFactory.createStaticEffect(Color.BLUE));
        Screens.runFor(300);

        // The zone still holds the very same Effect object, so the refused send left the device's
        // recorded effect unchanged.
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

    // Same path as Screens.toDashboard, but with JUnit asserts, so a wrong screen shows up as a
    // test failure; PhoneLedsTest uses it too.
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
