/*
 * Runs the whole app under Robolectric against Bluetooth LE lighting devices modelled by
 * LightingDevice objects. Each test saves device records with saved, opens the dashboard with
 * dashboard, taps grid tiles, and then polls with run until the app's own threads and the main
 * looper reach the expected state. Assertions look at two things: the tile views (progress bar,
 * name alpha, icons, slider) and the BluetoothChromaDevice record read back from ObjectBox by
 * record. Together, the ObjectBox store and the RazerDeviceManager singleton carry the state
 * between a tap and these checks.
 */
package com.daltanor.chromaconfigurator.adapters.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltanor.chromaconfigurator.NewProcess;
import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.Screens;
import com.daltanor.chromaconfigurator.model.ObjectBox;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.effects.EffectType;
import com.daltanor.chromaconfigurator.view.activities.ChromaPickerActivity;
import com.daltanor.chromaconfigurator.view.dialog.AlertDialog;
import com.daltanor.commonbluetooth.base.ble.GattDevice;
import com.dorlaren.model.ChromaConfiguration;
import com.dorlaren.model.ChromaKitMode;
import com.dorlaren.view.custom.BrightnessSeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.device.LightingDevice;

/** Bluetooth LE lighting devices on the dashboard, played by the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceJobsTest {
    /**
     * These MAC strings are the keys that record and connected search for, and String.equals
     * compares them case-sensitively.
     */
    private static final String GLITTER = "C8:2E:47:00:0F:2D";
    private static final String PARIS = "C8:2E:47:00:0F:36";

    @Rule
    public final NewProcess newProcess = new NewProcess();

    @Test
    public void tappingATileConnectsTheDeviceAndTheTileShowsItsState() {
        saved(0x0F2D, GLITTER);
        LightingDevice paris = saved(0x0F36, PARIS).standIn;
        // Sets the device's brightness entry for key 5 to 128 before any connection. 128 of 255 is
        // about 50 percent, the slider value checked further down.
        paris.brightness.put(5, 128);
        Activity main = dashboard();

        // A click only starts the connection; whether it succeeded is checked by polling below.
        tile(main, 0).performClick();
        tile(main, 1).performClick();

        // Waits up to 30 s, because both devices must be connected and both tiles must show the
        // connected look before the records are read.
        assertTrue(run(() -> connected(GLITTER) && connected(PARIS) && showsConnected(tile(main, 0)) && showsConnected(tile(main, 1)), 30000));
        // The record is read fresh from the store, so it holds whatever the app wrote while
        // connecting.
        BluetoothChromaDevice parisRecord = record(PARIS);
        assertEquals("1.0.7.0", parisRecord.version);
        assertEquals(128, (int) parisRecord.zoneBrightness.get(0));
        assertTrue(record(GLITTER).glitterBeenConnectedTo);
        assertEquals(4, record(GLITTER).zones.size());
        // Where the app shows them (Paris, the newest, is the first tile): its brightness slider in percent, the picker's description.
        assertTrue(run(() -> ((BrightnessSeekBar) tile(main, 0).findViewById(R.id.sbEnable)).getProgress() == 50, 5000));
        // Tapping an already connected tile opens the picker, and Screens.next returns that new
        // activity.
        tile(main, 0).performClick();
        assertEquals("1.0.7.0", ((TextView) Screens.next(main).findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void aChangeMadeOnTheDeviceReachesItsTile() {
        LightingDevice glitter = saved(0x0F2D, GLITTER).standIn;
        // With only one device saved, tile 0 is that device.
        Activity main = connectedFromTile(GLITTER);

        // The change starts on the device side, so the tile can only update once the app hears
        // about it from the device.
        glitter.switchedOnDevice(false);

        assertTrue(run(() -> tile(main, 0).findViewById(R.id.tvChromaOff).getVisibility() == View.VISIBLE, 5000));
        assertEquals(false, record(GLITTER).chromaOn);

        glitter.switchedOnDevice(true);

        assertTrue(run(() -> tile(main, 0).findViewById(R.id.tvChromaOff).getVisibility() == View.GONE, 5000));
        assertEquals(View.GONE, tile(main, 0).findViewById(R.id.ivChromaOff).getVisibility());
        assertEquals(true, record(GLITTER).chromaOn);
    }

    @Test
    public void aBrightnessChangedOnTheDeviceMovesItsTileSlider() {
        LightingDevice paris = saved(0x0F36, PARIS).standIn;
        Activity main = connectedFromTile(PARIS);

        // 64 of 255 is 25 percent (6400 / 255 = 25.09, kept as 25), which is what the slider must
        // show.
        paris.brightnessChangedOnDevice(64);

        assertTrue(run(() -> ((BrightnessSeekBar) tile(main, 0).findViewById(R.id.sbEnable)).getProgress() == 25, 5000));
        assertEquals(64, (int) record(PARIS).zoneBrightness.get(0));
    }

    @Test
    public void takenOverByThePcAppIsShownAndTakingControlSendsTheTakeOver() {
        LightingDevice paris = saved(0x0F36, PARIS).standIn;
        Activity main = connectedFromTile(PARIS);

        // After this the tile's ivSynapse icon must appear, and tapping the tile leads to a
        // confirmation prompt instead of going straight to effects.
        paris.takenOverByPc();
        assertTrue(run(() -> tile(main, 0).findViewById(R.id.ivSynapse).getVisibility() == View.VISIBLE, 5000));
        tile(main, 0).performClick();
        Activity picker = Screens.next(main);
        AlertDialog prompt = shown(picker);
        assertEquals(picker.getString(R.string.device_control_required), prompt.getArguments().getString("title"));
        ChromaKitMode breathing = mode(picker, EffectType.BreathingWithFirmare);
        ((ChromaPickerActivity) picker).onEffectApply(breathing, 0);
        prompt.getDialog().findViewById(R.id.btOk).performClick();

        assertTrue(run(() -> Arrays.equals(LightingDevice.PHONE_APP, paris.owner), 5000));
        // the record is stored once the device has answered the take-over
        assertTrue(run(() -> !record(PARIS).isControlledBySynapse, 5000));
        // The zone id is taken from the first device in the manager's list, which is Paris because
        // it is the only one saved.
        int zone = RazerDeviceManager.getInstance().getAllChromaDevice().get(0).zoneIdResource.get(0);
        // Waits for an effect for that zone whose first byte is 0x02. Its fifth byte must then
        // equal the red channel of the breathing mode's first colour.
        assertTrue(run(() -> paris.effects.containsKey(zone) && paris.effects.get(zone)[0] == 0x02, 5000));
        assertEquals(Color.red(breathing.getColors().get(0)), paris.effects.get(zone)[4] & 0xFF);
    }

    @Test
    public void aGlitterThePcAppHoldsIsTakenBackWhenItConnects() {
        LightingDevice glitter = saved(0x0F2D, GLITTER).standIn;
        // The owner gets its own copy of the array, so any in-place change the device makes to
        // owner cannot alter the shared PC_APP array.
        glitter.owner = LightingDevice.PC_APP.clone();
        connectedFromTile(GLITTER);

        // No prompt is answered here; the device must be taken back during connection alone.
        assertTrue(run(() -> record(GLITTER).glitterBeenConnectedTo, 10000));
        assertArrayEquals(LightingDevice.PHONE_APP, glitter.owner);
        assertEquals(false, record(GLITTER).isControlledBySynapse);
    }

    @Test
    public void aDeviceThatDoesNotAnswerEndsInDeviceNotFound() {
        // With inRange false the device never answers, so the connection attempt has to give up on
        // its own.
        saved(0x0F2D, GLITTER).inRange = false;
        Activity main = dashboard();

        tile(main, 0).performClick();

        // The error dialog belongs to the device_list fragment's child manager, not to the
        // activity's manager, so the FragmentManager form of shown is used here.
        Fragment list = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("device_list");
        assertTrue(run(() -> shown(list.getChildFragmentManager()) != null, 30000));
        assertEquals(main.getString(R.string.device_not_found), shown(list.getChildFragmentManager()).getArguments().getString("title"));
        assertEquals(false, connected(GLITTER));
    }

    /**
     * Taps tile 0 only, so it expects the wanted device to be the first tile, as it is when a
     * single device is saved.
     */
    public static Activity connectedFromTile(String mac) {
        Activity main = dashboard();
        tile(main, 0).performClick();
        assertTrue(run(() -> connected(mac) && showsConnected(tile(main, 0)), 30000));
        return main;
    }

    /**
     * Looks through the modes of zone 0 in the picker's config extra for the one whose id matches
     * the effect type. It returns null if none matches.
     */
    private static ChromaKitMode mode(Activity picker, EffectType type) {
        ChromaConfiguration config = (ChromaConfiguration) picker.getIntent().getSerializableExtra("config");
        for (ChromaKitMode mode : config.getChromaZoneList().get(0).getChromaModeList()) {
            if (mode.getModeId() == type.getId()) return mode;
        }
        return null;
    }

    /**
     * Fails the test when no dialog is showing, so callers always get a dialog back.
     */
    private static AlertDialog shown(Activity activity) {
        AlertDialog dialog = shown(((FragmentActivity) activity).getSupportFragmentManager());
        assertTrue(dialog != null);
        return dialog;
    }

    /**
     * Returns the first AlertDialog whose Dialog exists and is showing. Dismissed AlertDialog
     * fragments are skipped, and the result is null when none qualify.
     */
    private static AlertDialog shown(FragmentManager fragments) {
        for (Fragment f : fragments.getFragments()) {
            if (f instanceof AlertDialog && ((AlertDialog) f).getDialog() != null && ((AlertDialog) f).getDialog().isShowing()) return (AlertDialog) f;
        }
        return null;
    }

    /** A device saved as the app's scan saves it, bonded, played by the stand-in. */
    public static GattDevice saved(int productId, String mac) {
        // Pairs the MAC with a new LightingDevice for this product id. The stored record takes its
        // UUIDs from GattDevice's constants, and its read and notify UUIDs are both NOTIFY.
        GattDevice device = new GattDevice(mac, new LightingDevice(productId));
        BluetoothChromaDevice record = new BluetoothChromaDevice();
        record.productId = productId;
        record.macAddress = mac;
        record.serviceUUID = GattDevice.SERVICE.toString();
        record.writeUuid = GattDevice.WRITE.toString();
        record.readUuid = GattDevice.NOTIFY.toString();
        record.notifyUuid = GattDevice.NOTIFY.toString();
        // Once stored, the record is what the dashboard later lists as a tile.
        ObjectBox.get().boxFor(BluetoothChromaDevice.class).put(record);
        return device;
    }

    /**
     * Does a linear scan over every stored record on each call, so it always reflects the latest
     * saved state. It returns null when no MAC matches.
     */
    public static BluetoothChromaDevice record(String mac) {
        for (BluetoothChromaDevice d : ObjectBox.get().boxFor(BluetoothChromaDevice.class).getAll()) {
            if (d.macAddress.equals(mac)) return d;
        }
        return null;
    }

    public static boolean connected(String mac) {
        return RazerDeviceManager.getInstance().isConnected(record(mac));
    }

    /**
     * Launches the splash activity and lets 1500 ms pass before taking the next activity. It then
     * waits up to 10 s for at least one tile.
     */
    public static Activity dashboard() {
        Activity splash = Screens.launch();
        // The condition is always false, so this just turns the looper for the full 1500 ms.
        run(() -> false, 1500);
        Activity main = Screens.next(splash);
        assertTrue(run(() -> ((RecyclerView) main.findViewById(R.id.appChromaDeviceList)).getChildCount() > 0, 10000));
        return main;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so the
     * position must be on screen.
     */
    public static View tile(Activity main, int position) {
        RecyclerView grid = main.findViewById(R.id.appChromaDeviceList);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The connected look means the background progress bar is full at 100 and the device name is
     * fully opaque.
     */
    public static boolean showsConnected(View tile) {
        return ((ProgressBar) tile.findViewById(R.id.bgChromaDisconnected)).getProgress() == 100
                && tile.findViewById(R.id.tvDeviceNameTile).getAlpha() == 1f;
    }

    /** Turns the main looper, its clock following real time, while the app's threads talk to the devices. */
    public static boolean run(BooleanSupplier condition, long millis) {
        // The deadline uses the wall clock. Each pass idles the main looper for 20 ms of its clock
        // and then sleeps 20 ms of real time, so the looper clock keeps pace with the app's real
        // threads.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once as false, without a final check.
                return false;
            }
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return condition.getAsBoolean();
    }
}
