/*
 * Drives the picker and the dashboard's quick controls against saved Glitter and Paris devices and
 * checks what reaches them. Some tests connect every saved tile through connectedDashboard and
 * watch the LightingDevice's received writes, matching set-effect headers and stored zone payloads
 * against what ChromaFirmwareEffectFactoryProtocol3 builds for the effect the picker holds. Others
 * replace a product id's adapter in deviceMapAdapter with a proxy that logs each call into calls,
 * then wait for a named call with awaitCall. The restart test reopens each picker after
 * NewProcess.restart and reads the saved selection back from the picker's config extra.
 */
package com.daltanor.chromaconfigurator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.view.MotionEvent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.daltanor.chromaconfigurator.NewProcess;
import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.Screens;
import com.daltanor.chromaconfigurator.adapters.IDeviceAdapter;
import com.daltanor.chromaconfigurator.adapters.bluetooth.BleDeviceJobsTest;
import com.daltanor.chromaconfigurator.adapters.bluetooth.RazerGlitterAdapter;
import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.ChromaFirmwareEffectFactoryProtocol3;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Glitter;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Paris;
import com.daltanor.chromaconfigurator.model.effects.Breathing;
import com.daltanor.chromaconfigurator.model.effects.Effect;
import com.daltanor.chromaconfigurator.model.effects.EffectFactory;
import com.daltanor.chromaconfigurator.model.effects.EffectType;
import com.daltanor.chromaconfigurator.model.effects.Spectrum;
import com.daltanor.chromaconfigurator.model.effects.StaticEffect;
import com.daltanor.chromaconfigurator.model.effects.WaveDynamic;
import com.daltanor.chromaconfigurator.presenters.NotificationEffectPresenter;
import com.daltanor.chromaconfigurator.utils.ChromaPickerUtils;
import com.daltanor.chromaconfigurator.view.activities.ChromaPickerActivity;
import com.dorlaren.model.ChromaConfiguration;
import com.dorlaren.model.ChromaKitMode;
import com.dorlaren.model.ChromaZone;
import com.dorlaren.model.properties.ChromaModeProperty;
import com.dorlaren.model.properties.ChromaProperty;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import java.util.stream.Collectors;
import standin.device.LightingDevice;

/** Connected Glitter and Paris tiles, played by the device stand-in: choosing effects in the picker, the quick controls; software effects. */
@RunWith(RobolectricTestRunner.class)
public class PickerJobsTest {
    private static final String GLITTER = "C8:2E:47:00:0F:2D";
    private static final String PARIS = "C8:2E:47:00:0F:36";

    @Rule
    public final NewProcess newProcess = new NewProcess();

    /** Adapter calls the device got: method name, then its arguments. */
    private final List<Object[]> calls = new CopyOnWriteArrayList<>();

    @Test
    public void staticBreathingAndSpectrumChosenInThePickerReachTheDevicesAndShowAfterARestart() {
        // Keyed by address, so each loop pass pairs a picker with the LightingDevice that should
        // receive its effect.
        Map<String, LightingDevice> standIns = new HashMap<>();
        standIns.put(GLITTER, BleDeviceJobsTest.saved(0x0F2D, GLITTER).standIn);
        standIns.put(PARIS, BleDeviceJobsTest.saved(0x0F36, PARIS).standIn);
        Activity main = connectedDashboard();

        // HashMap order is not fixed, so either device may come first; each pass opens and leaves
        // its own picker.
        for (String mac : standIns.keySet()) {
            LightingDevice standIn = standIns.get(mac);
            Activity picker = openPicker(main, mac);
            choose(picker, EffectType.Static);
            enterColour(picker, "FF0000");
            Effect effect = awaitEffectAt(standIn, mac, StaticEffect.class);
            assertEquals(Collections.singletonList(Color.RED), colours(effect));

            // Breathing takes two colours. Red is typed into the current slot, then tapping the
            // wheel child tagged 1 selects the next slot for blue.
            choose(picker, EffectType.BreathingWithFirmare);
            enterColour(picker, "FF0000");
            ViewGroup wheel = picker.findViewById(R.id.multiColorPicker);
            // Only a down event is dispatched at (1, 1) of the child; no up event follows.
            wheel.findViewWithTag(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            enterColour(picker, "0000FF");
            // colours forces the alpha byte to 0xFF on both sides, so stored colours that lack
            // alpha still compare equal to red and blue.
            assertTrue(Screens.runUntil(() -> colours(awaitEffectAt(standIn, mac, Breathing.class)).equals(Arrays.asList(Color.RED, Color.BLUE)), 5000));

            choose(picker, EffectType.Spectrum);
            awaitEffectAt(standIn, mac, Spectrum.class);
            // Leaving the picker and running 500 ms gives the selection time to be stored before
            // the next device or the restart.
            picker.onBackPressed();
            Screens.runFor(500);
        }

        newProcess.restart();
        main = connectedDashboard();
        for (String mac : standIns.keySet()) {
            ChromaConfiguration shown = (ChromaConfiguration) openPicker(main, mac).getIntent().getSerializableExtra("config");
            // The selected index counts the zones the picker shows (a Glitter hides its strips without LEDs).
            ChromaZone zone = shown.getChromaZoneList().stream().filter(ChromaZone::isEnabled)
                    .collect(Collectors.toList()).get(shown.getSelectedZoneIndex());
            // Spectrum was the last mode chosen, so it must be the selected mode; the address is
            // the assertion message, which tells the two devices apart.
            assertEquals(mac, EffectType.Spectrum.getId(), zone.getChromaModeList().get(zone.getSelectedModeIndex()).getModeId());
            for (ChromaKitMode mode : zone.getChromaModeList()) {
                // Breathing was left when Spectrum was chosen, yet its two colours must still be
                // kept in its mode entry.
                if (mode.getModeId() == EffectType.BreathingWithFirmare.getId()) {
                    assertEquals(mac, Arrays.asList(Color.RED, Color.BLUE), colours(mode.getColors()));
                }
            }
        }
    }

    @Test
    public void longPressTurnsTheDeviceOffAndOn() {
        LightingDevice glitter = BleDeviceJobsTest.saved(0x0F2D, GLITTER).standIn;
        View tile = BleDeviceJobsTest.tile(connectedDashboard(), 0);

        // Each long press toggles power; glitter.on is the LightingDevice's own state, and the
        // last check confirms the model's chromaOn agrees with it.
        tile.performLongClick();
        assertTrue(BleDeviceJobsTest.run(() -> !glitter.on, 5000));
        tile.performLongClick();
        assertTrue(BleDeviceJobsTest.run(() -> glitter.on, 5000));
        assertTrue(RazerDeviceManager.getInstance().getAllChromaDevice().get(0).chromaOn);
    }

    @Test
    public void brightnessSliderSetsTheDeviceBrightness() {
        LightingDevice paris = BleDeviceJobsTest.saved(0x0F36, PARIS).standIn;
        com.dorlaren.view.custom.BrightnessSeekBar slider =
                BleDeviceJobsTest.tile(connectedDashboard(), 0).findViewById(R.id.sbEnable);

        // The slider is pressed and released at half its width. The resulting progress is read
        // back rather than assumed, and the expected brightness is derived from it.
        float x = slider.getWidth() / 2f;
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        slider.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));

        assertTrue(slider.getProgress() > 0);
        // Progress runs from 0 to 100 and is scaled to 0 to 255 with truncation; for example, 50
        // gives (int) (0.5 × 255) = 127.
        int expected = (int) (slider.getProgress() / 100f * 255);
        // Brightness is read for zone 5; the default of -1 keeps an unset zone from matching,
        // since a progress above 0 gives at least 2.
        assertTrue(BleDeviceJobsTest.run(() -> paris.brightness.getOrDefault(5, -1) == expected, 5000));
    }

    @Test
    public void aSpeedChosenInThePickerIsTheSpeedTheDeviceGetsAndThePickerShowsOnReopen() {
        Application app = RuntimeEnvironment.getApplication();
        Glitter glitter = new Glitter();
        glitter.macAddress = "C0:00:00:00:00:06";
        // Registered before applyEffectsFromData runs, so the presenter's adapter calls land in
        // calls.
        recordAdapterCalls(glitter.productId);
        Breathing fast = EffectFactory.createBreathing(new int[]{Color.RED});
        fast.rate = 255;
        // Turns the breathing effect with rate 255 into the picker's kit data; its speed property
        // is what the check below compares.
        ChromaKitMode picked = ChromaPickerUtils.INSTANCE.createKitDataFromEffect(app, fast, 255, glitter);

        NotificationEffectPresenter.Companion.getInstance().applyEffectsFromData(glitter, picked, 0);

        // Index 0 holds the method name and the arguments follow, so index 2 is sendStaticEffect's
        // second argument, the effect.
        Effect sent = (Effect) awaitCall("sendStaticEffect")[2];
        // The sent effect is encoded as the firmware payload and decoded by the Glitter adapter,
        // then turned back into kit data. Its speed must equal the picked speed, so the encoding
        // and decoding of rate must agree.
        byte[] payload = ChromaFirmwareEffectFactoryProtocol3.createBluetoothFirmwareEffectDataProtocol3(sent, 1, 1)[1];
        Effect readBack = new RazerGlitterAdapter(app).extractEffectFromBytearray(payload);
        assertEquals(speedOf(picked), speedOf(ChromaPickerUtils.INSTANCE.createKitDataFromEffect(app, readBack, 255, glitter)));
    }

    @Test
    public void theWaveSoftwareEffectStreamsFramesOfTheDevicesGrid() {
        Paris paris = new Paris();
        paris.macAddress = "C0:00:00:00:00:07";
        recordAdapterCalls(paris.productId);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};

        NotificationEffectPresenter.Companion.getInstance().applyEffect(paris,
                EffectFactory.createWaveDynamic(colors, WaveDynamic.Direction.values()[0]), true);

        // Index 2 is sendChromaFrame's second argument, the frame.
        int[][] frame = (int[][]) awaitCall("sendChromaFrame")[2];
        // Stops the frame generator right after the first frame, so it stops adding calls once the
        // test has its answer.
        NotificationEffectPresenter.Companion.getInstance().stopFrameGeneratorByDeviceKkey(paris.getDevicekey());
        // The frame must have waveRows rows, each waveColumns long.
        assertEquals(paris.waveRows, frame.length);
        assertEquals(paris.waveColumns, frame[0].length);
    }

    @Test
    public void theWaveRunsOnADeviceOfOneColumn() {
        Paris paris = new Paris();
        paris.macAddress = "C0:00:00:00:00:08";
        // A single column is the narrowest grid; the first frame must still start with the first
        // colour.
        paris.waveColumns = 1;
        recordAdapterCalls(paris.productId);

        NotificationEffectPresenter.Companion.getInstance().applyEffect(paris,
                EffectFactory.createWaveDynamic(new int[]{Color.RED, Color.BLUE}, WaveDynamic.Direction.values()[0]), true);

        int[][] frame = (int[][]) awaitCall("sendChromaFrame")[2];
        NotificationEffectPresenter.Companion.getInstance().stopFrameGeneratorByDeviceKkey(paris.getDevicekey());
        assertEquals(Color.RED, frame[0][0]);
    }

    /**
     * Throws instead of returning a default when the mode has no speed property, so a missing
     * speed cannot pass as equal.
     */
    private static int speedOf(ChromaKitMode mode) {
        for (ChromaModeProperty property : mode.getModeProperties()) {
            if (property.getId() == ChromaProperty.SPEED) return property.getValue();
        }
        throw new AssertionError("no speed in " + mode);
    }

    private void recordAdapterCalls(int productId) {
        RazerDeviceManager.deviceMapAdapter.put(productId, (IDeviceAdapter) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IDeviceAdapter.class}, (proxy, method, args) -> {
                    // Slot 0 holds the method name and the arguments follow; the proxy API passes
                    // null args for methods with no parameters, which gives a one-slot entry.
                    Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                    call[0] = method.getName();
                    if (args != null) System.arraycopy(args, 0, call, 1, args.length);
                    calls.add(call);
                    Class<?> r = method.getReturnType();
                    // Unlike the recorder in the presenter test, boolean calls answer true here;
                    // int and long calls answer zero and all others null.
                    return r == boolean.class ? (Object) Boolean.TRUE : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
                }));
    }

    /** The dashboard after a start, each saved device connected from its tile. */
    private static Activity connectedDashboard() {
        Activity main = BleDeviceJobsTest.dashboard();
        RecyclerView grid = main.findViewById(R.id.appChromaDeviceList);
        // Waits until every adapter item has a laid-out child, so the loop below can reach each
        // tile by index.
        assertTrue(BleDeviceJobsTest.run(() -> grid.getChildCount() == grid.getAdapter().getItemCount(), 5000));
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The tile is fetched again after the click, and the wait allows up to 30 s for it to
            // show connected.
            BleDeviceJobsTest.tile(main, i).performClick();
            View tile = BleDeviceJobsTest.tile(main, i);
            assertTrue(BleDeviceJobsTest.run(() -> BleDeviceJobsTest.showsConnected(tile), 30000));
        }
        return main;
    }

    /** Taps the device's tile; the picker it opens. */
    private static Activity openPicker(Activity main, String mac) {
        RecyclerView grid = main.findViewById(R.id.appChromaDeviceList);
        // Reads the adapter's private mValues list to map an address to its tile position.
        List<ChromaDevice> tiles = ReflectionHelpers.getField(grid.getAdapter(), "mValues");
        for (int i = 0; i < tiles.size(); i++) {
            if (mac.equals(((BluetoothChromaDevice) tiles.get(i)).macAddress)) {
                // Clicking a connected tile opens the picker; the loop does not break, so an
                // address listed twice would click twice.
                BleDeviceJobsTest.tile(main, i).performClick();
            }
        }
        // If the started activity is not the picker, the assertion message shows what it was.
        Activity picker = Screens.next(main);
        assertTrue(String.valueOf(picker), picker instanceof ChromaPickerActivity);
        Screens.runFor(1000);
        return picker;
    }

    /** Brings the effect to the middle of the picker's mode carousel. */
    public static void choose(Activity picker, EffectType type) {
        ChromaConfiguration config = (ChromaConfiguration) picker.getIntent().getSerializableExtra("config");
        List<ChromaKitMode> modes = config.getChromaZoneList().get(config.getSelectedZoneIndex()).getChromaModeList();
        int index = -1;
        for (int i = 0; i < modes.size(); i++) {
            // The last matching mode wins if an id appears twice; index stays -1 when none
            // matches.
            if (modes.get(i).getModeId() == type.getId()) index = i;
        }
        assertTrue(type + " not offered", index >= 0);
        RecyclerView carousel = picker.findViewById(R.id.rvChromaModes);
        // A finger keeps the screen in touch mode, where the focus that leaves the closed keypad
        // does not land on (and scroll to) a mode icon; Robolectric's window is not in touch mode.
        carousel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        carousel.scrollToPosition(index);
        // Runs the clock so the scroll is laid out; without it, findViewHolderForAdapterPosition
        // can return null for the index.
        Screens.runClockUntil(() -> false, 500);
        // A swipe that brings the mode's icon to the middle, where the carousel snaps to it.
        View icon = carousel.findViewHolderForAdapterPosition(index).itemView;
        // Scrolls by the icon's centre minus the carousel's centre, plus one pixel; for example,
        // an icon spanning 300 to 400 on a carousel 500 wide gives (700 − 500) / 2 + 1 = 101.
        carousel.smoothScrollBy((icon.getLeft() + icon.getRight() - carousel.getWidth()) / 2 + 1, 0);
        Screens.runClockUntil(() -> false, 1500);
    }

    /** Types the colour's hex digits on the picker's keypad and presses done. */
    public static void enterColour(Activity picker, String hex) {
        enterColour(picker.getWindow().getDecorView(), hex);
    }

    /** The same on a picker's own view (a dialog's). */
    public static void enterColour(View picker, String hex) {
        // Tapping the hex text is what brings up the keypad.
        picker.findViewById(R.id.mcHexText).performClick();
        KeyboardView keypad = picker.findViewById(R.id.keyboardView);
        // A newline is appended so that the last key pressed is done, which commits the colour.
        for (char key : (hex + "\n").toCharArray()) {
            // Digits are matched by their char code, so the hex must use the same letter case as
            // the keypad's key codes.
            int code = key == '\n' ? Keyboard.KEYCODE_DONE : key;
            for (Keyboard.Key k : keypad.getKeyboard().getKeys()) {
                if (k.codes[0] != code) continue;
                // The touch lands on the key's centre, shifted by the keypad's padding.
                float x = keypad.getPaddingLeft() + k.x + k.width / 2f, y = keypad.getPaddingTop() + k.y + k.height / 2f;
                keypad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                keypad.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        Screens.runClockUntil(() -> false, 1000);
    }

    /**
     * Waits until the device holds the effect of this kind that the app recorded for it, sent as
     * the factory builds it: the command header, then the effect's payload for the zone.
     */
    private static Effect awaitEffectAt(LightingDevice standIn, String mac, Class<? extends Effect> kind) {
        Effect[] found = {null};
        assertTrue(mac + " " + kind.getSimpleName(), BleDeviceJobsTest.run(() -> {
            ChromaDevice device = ChromaPickerActivity.Companion.getChromaDevice();
            // Zone id 5 is used for the Paris product id, otherwise the zone id at key 1 of
            // zoneIdResource; the effect is read from zones index 0 or 1 to match.
            int zone = device.productId == 0x0F36 ? 5 : device.zoneIdResource.get(1);
            Effect effect = device.zones.get(device.productId == 0x0F36 ? 0 : 1);
            if (!kind.isInstance(effect)) return false;
            // The expected header and payload come from the same factory the app uses. Header
            // bytes 1 to 7 are compared and byte 0 is left out.
            byte[][] expected = ChromaFirmwareEffectFactoryProtocol3.createBluetoothFirmwareEffectDataProtocol3(effect, 1, zone);
            byte[] header = lastHeader(standIn);
            found[0] = effect;
            return header != null && Arrays.equals(Arrays.copyOfRange(expected[0], 1, 8), Arrays.copyOfRange(header, 1, 8))
                    && Arrays.equals(expected[1], standIn.effects.get(zone));
        }, 8000));
        return found[0];
    }

    private static byte[] lastHeader(LightingDevice standIn) {
        synchronized (standIn) {
            // Searched from the newest write backwards so that the latest set-effect header is
            // found; bytes 4 and 5 hold 0x10 and 0x03, the same 0x1003 command the payloads helper
            // filters on.
            for (int i = standIn.received.size() - 1; i >= 0; i--) {
                byte[] write = standIn.received.get(i);
                if (write.length >= 8 && write[4] == 0x10 && write[5] == 0x03) return write;
            }
        }
        return null;
    }

    private static List<Integer> colours(Effect effect) {
        List<Integer> out = new ArrayList<>();
        for (int c : effect.colors) out.add(c);
        return colours(out);
    }

    private static List<Integer> colours(List<Integer> colors) {
        List<Integer> out = new ArrayList<>();
        // Alpha is forced to 0xFF, so a colour stored without it, such as 0x00FF0000, compares
        // equal to Color.RED.
        for (int c : colors) out.add(c | 0xFF000000);
        return out;
    }

    private Object[] awaitCall(String name) {
        // A one-element array lets the lambda hand the match back to the caller.
        Object[][] found = new Object[1][];
        assertTrue(name, Screens.runUntil(() -> {
            for (Object[] call : calls) {
                if (call[0].equals(name)) {
                    found[0] = call;
                    // Removed once matched, so a later wait for the same name finds a newer call;
                    // CopyOnWriteArrayList iterates over a snapshot, so removing during the loop
                    // does not throw.
                    calls.remove(call);
                    return true;
                }
            }
            return false;
        }, 5000));
        return found[0];
    }
}
