/*
 * Follows the add-device flow under Robolectric from the dashboard through product selection,
 * pairing instructions and scan to the saved record. Static helpers grant Bluetooth permissions,
 * boot to the dashboard, build fake advertisements, tap with the clock moved forward, and fetch
 * the scan callback the app registered. Fake results are fed straight into that callback. Outcomes
 * are read from the ObjectBox store and `RazerDeviceManager`. Scenarios cover a first device, a
 * second device of a known product, an empty scan, Bluetooth off, and entry from settings or the
 * pair screen.
 */
package com.daltanor.chromaconfigurator.view.activities.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.daltanor.chromaconfigurator.NewProcess;
import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.Screens;
import com.daltanor.chromaconfigurator.model.ObjectBox;
import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Paris;
import com.daltanor.chromaconfigurator.view.fragments.BtPermissionDialogFragment;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.view.activities.MainActivity;
import com.daltanor.chromaconfigurator.view.activities.bluetooth.deviceSelection.DeviceSelectionActivity;
import com.daltanor.chromaconfigurator.view.activities.bluetooth.scan_connect_pair.ScanPairInstructionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Adding a device: choose the product, follow the pairing instructions, scan, remember. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    @Rule
    public final NewProcess newProcess = new NewProcess();

    /** An advertisement of the HID service with manufacturer data {product id, edition, GRS}. */
    static ScanResult advertisement(String address, int productId, int grs, int rssi) {
        // The product id is written big-endian over two bytes, high byte first: 0x0F36 gives 0x0F
        // then 0x36. The last byte is `grs` cut to its low eight bits.
        byte[] bytes = {0x03, 0x03, 0x12, 0x18,
                0x07, (byte) 0xFF, 0x68, 0x15, (byte) (productId >> 8), (byte) productId, 0x00, (byte) grs};
        // `parseFromBytes` is not public in the SDK, so it is called reflectively to get a real
        // parsed record.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, bytes));
        // Timestamp 0; the RSSI varies so tests can give some devices a stronger signal than
        // others.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), record, rssi, 0);
    }

    static ActivityController<MainActivity> startToDashboard() {
        // Both runtime Bluetooth permissions and an enabled adapter are set before the splash
        // starts, so the dashboard is reached without permission or enable prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity splash = Screens.launch();
        Screens.runFor(1500);
        // The splash must have started the dashboard after 1.5 s; its intent is replayed into a
        // controller so tests can drive the dashboard's lifecycle.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Screens.runFor(300);
        // The controller is returned rather than the activity so callers can pause, stop, restart
        // or destroy it.
        return main;
    }

    /** A user's tap: the app's click guards drop taps within a second of the device's boot clock. */
    static void tap(View view) {
        // Two seconds is more than the one-second guard, so back-to-back taps in a test all get
        // through.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // `performClick` returns true only when a click listener ran, so tapping a view with no
        // listener fails the test.
        assertTrue(view.performClick());
    }

    /** Taps the list row that shows the text. */
    static void tapRow(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // The text must be on screen, and it must sit inside a RecyclerView row.
        if (view == null) throw new AssertionError(text + " not in " + Screens.texts(activity));
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        // The row is the ancestor whose parent is the RecyclerView; tapping the row rather than
        // the text view reaches the row's click listener.
        tap(view);
    }

    private static View find(View view, String text) {
        // Depth-first in child order, returning the first exact match; `contentEquals` compares
        // the text's characters, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The app's pairing screens hand the radio's results and the system's broadcasts to the code under test. */
    static ScanCallback radio() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Waits for the app to register a scan, then returns the first callback registered.
        assertTrue(Screens.runUntil(() -> !shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks().isEmpty(), 5000));
        return shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
    }

    static Activity openSelection(Activity main) {
        // With no devices the empty-state text is visible and serves as the add entry; otherwise
        // the toolbar's add item is tapped.
        tap(main.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE
                ? main.findViewById(R.id.emptyText) : main.findViewById(R.id.menu_add));
        Activity selection = Screens.next(main);
        assertTrue(String.valueOf(selection), selection instanceof DeviceSelectionActivity);
        return selection;
    }

    @Test
    public void firstDeviceOfAProductShowsItsInstructionsThenTheScanRemembersItAndTheDashboardConnectsIt() {
        ActivityController<MainActivity> dashboard = startToDashboard();
        Activity main = dashboard.get();
        Activity selection = openSelection(main);
        tapRow(selection, selection.getString(R.string.device_name_glitter));
        Activity instructions = Screens.next(selection);
        assertTrue(String.valueOf(instructions), instructions instanceof ScanPairInstructionActivity);
        assertTrue(Screens.texts(instructions).contains(instructions.getString(R.string.activate_pairing_mode_desc)));

        tap(instructions.findViewById(R.id.button_search));
        // A Glitter advertisement with GRS 5 and RSSI -50 goes into the app's scan callback.
        radio().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("C8:2E:47:00:00:01", 0x0F2D, 0x05, -50));
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // The LE result is followed by a classic discovery, and the found-device broadcast is only
        // sent once discovery has started.
        assertTrue(Screens.runUntil(bluetooth::isDiscovering, 5000));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, bluetooth.getRemoteDevice("C8:2E:47:00:00:01")));
        assertTrue(Screens.runUntil(instructions::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(instructions).getResultCode());
        // The instructions' result is delivered to the selection screen by hand; selection must
        // then finish.
        shadowOf(selection).receiveResult(instructions.getIntent(), Activity.RESULT_OK, null);
        assertTrue(selection.isFinishing());

        // Cycles the dashboard through stop and restart so it reloads and starts connecting the
        // new device.
        dashboard.pause().stop().restart().start().resume();
        RecyclerView grid = main.findViewById(R.id.appChromaDeviceList);
        assertTrue(Screens.runUntil(() -> grid.getChildCount() == 1
                && grid.getChildAt(0).findViewById(R.id.dottedProgress).getVisibility() == View.VISIBLE, 5000));
        BluetoothChromaDevice saved = ObjectBox.get().boxFor(BluetoothChromaDevice.class).getAll().get(0);
        assertEquals("C8:2E:47:00:00:01", saved.macAddress);
        assertEquals(0x0F2D, saved.productId);
        // No device answers the connection: the tile stops showing it once the attempts end.
        assertTrue(Screens.runUntil(() -> grid.getChildAt(0).findViewById(R.id.dottedProgress).getVisibility() == View.GONE, 60000));

        // A new process reads its devices from the database: the tile is still there.
        dashboard.pause().stop().destroy();
        // Clearing the singleton and initialising again makes the manager rebuild its device list
        // from the database, as in a new process.
        ReflectionHelpers.setStaticField(RazerDeviceManager.class, "instance", null);
        RazerDeviceManager.initialize(RuntimeEnvironment.getApplication());
        RecyclerView restarted = startToDashboard().get().findViewById(R.id.appChromaDeviceList);
        assertTrue(Screens.runUntil(() -> restarted.getChildCount() == 1, 5000));
        assertEquals("C8:2E:47:00:00:01", ((BluetoothChromaDevice) RazerDeviceManager.getInstance().getAllChromaDevice().get(0)).macAddress);
    }

    @Test
    public void thePairScreenRemembersTheDeviceItsScanFinds() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The pair activity is built directly, so permissions and adapter state are set here
        // instead of through `startToDashboard`.
        Activity pair = Robolectric.buildActivity(BluetoothPairActivity.class).setup().get();
        tap(pair.findViewById(R.id.btAddDevice));
        radio().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("C8:2E:47:00:05:05", 0x0F36, 0x05, -50));

        assertTrue(Screens.runUntil(pair::isFinishing, 8000));
        // The save may land after the screen finishes, so the count is polled.
        assertTrue(Screens.runUntil(() -> ObjectBox.get().boxFor(BluetoothChromaDevice.class).count() == 1, 3000));
        BluetoothChromaDevice saved = ObjectBox.get().boxFor(BluetoothChromaDevice.class).getAll().get(0);
        assertEquals(0x0F36, saved.productId);
        assertEquals("C8:2E:47:00:05:05", saved.macAddress);
    }

    @Test
    public void addingFromSettingsOpensTheDashboardToConnectTheNewDevice() {
        Activity main = startToDashboard().get();
        tap(main.findViewById(R.id.menu_settings));
        Screens.runFor(300);
        Activity settings = Screens.next(main);
        tapRow(settings, settings.getString(R.string.add_new_device));
        Activity selection = Screens.next(settings);
        assertTrue(String.valueOf(selection), selection instanceof DeviceSelectionActivity);
        tapRow(selection, selection.getString(R.string.device_name_paris));
        Activity instructions = Screens.next(selection);
        tap(instructions.findViewById(R.id.button_search));
        radio().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("C8:2E:47:00:04:04", 0x0F36, 0x05, -50));
        // Entered from settings, the instructions screen starts the dashboard itself instead of
        // returning a result.
        assertTrue(Screens.runUntil(() -> shadowOf(instructions).peekNextStartedActivity() != null, 5000));

        Intent dashboard = shadowOf(instructions).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), dashboard.getComponent().getClassName());
        // The dashboard intent carries the found device as a serializable `Paris` under
        // "connect_to_this".
        BluetoothChromaDevice connect = (BluetoothChromaDevice) dashboard.getSerializableExtra("connect_to_this");
        assertTrue(connect instanceof Paris);
        assertEquals("C8:2E:47:00:04:04", connect.macAddress);
        assertTrue(Screens.runUntil(() -> ObjectBox.get().boxFor(BluetoothChromaDevice.class).count() == 1, 3000));
        assertEquals("C8:2E:47:00:04:04", ObjectBox.get().boxFor(BluetoothChromaDevice.class).getAll().get(0).macAddress);
    }

    @Test
    public void anotherDeviceOfAKnownProductIsScannedAtOnceAndTheKnownAddressIsSkipped() {
        // A saved Paris makes the product known, so choosing Paris skips the instructions and
        // opens the scan screen directly.
        BluetoothChromaDevice known = new Paris();
        known.macAddress = "C8:2E:47:00:01:01";
        ObjectBox.get().boxFor(BluetoothChromaDevice.class).put(known);
        ActivityController<MainActivity> dashboard = startToDashboard();
        Activity selection = openSelection(dashboard.get());
        tapRow(selection, selection.getString(R.string.device_name_paris));
        Activity scan = Screens.next(selection);
        assertTrue(String.valueOf(scan), scan instanceof ScanPairActivity);

        ScanCallback radio = radio();
        // Three results arrive: the known address with the strongest Paris signal, a new Paris at
        // -60, and a Glitter at -30 that is stronger still but of another product.
        radio.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("C8:2E:47:00:01:01", 0x0F36, 0x05, -40));
        radio.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("C8:2E:47:00:02:02", 0x0F36, 0x05, -60));
        radio.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("C8:2E:47:00:03:03", 0x0F2D, 0x05, -30));
        assertTrue(Screens.runUntil(scan::isFinishing, 8000));

        // Only the new Paris is added: two records, with the known device listed first.
        assertTrue(Screens.runUntil(() -> ObjectBox.get().boxFor(BluetoothChromaDevice.class).count() == 2, 3000));
        List<String> addresses = new ArrayList<>();
        for (ChromaDevice device : RazerDeviceManager.getInstance().getAllChromaDevice()) {
            addresses.add(((BluetoothChromaDevice) device).macAddress);
        }
        assertEquals(Arrays.asList("C8:2E:47:00:01:01", "C8:2E:47:00:02:02"), addresses);
    }

    @Test
    public void withNoDeviceAdvertisingTheScanSaysNothingWasFound() {
        Activity main = startToDashboard().get();
        Activity selection = openSelection(main);
        tapRow(selection, selection.getString(R.string.device_name_paris));
        Activity instructions = Screens.next(selection);
        tap(instructions.findViewById(R.id.button_search));
        // Only confirms the scan started; no result is ever delivered.
        radio();

        TextView status = instructions.findViewById(R.id.tvSearch);
        // Within six seconds the status must say nothing was found, while the screen stays open
        // and no device is added.
        assertTrue(Screens.runUntil(() -> status.getText().toString()
                .equals(instructions.getString(R.string.unable_to_find_your_device)), 6000));
        assertFalse(instructions.isFinishing());
        assertEquals(0, RazerDeviceManager.getInstance().getAllChromaDevice().size());
    }

    @Test
    public void withBluetoothOffThePairingScreenAsksToTurnItOn() {
        Activity main = startToDashboard().get();
        // Bluetooth is turned off after the dashboard is up, so only the pairing screen meets the
        // disabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity selection = openSelection(main);
        tapRow(selection, selection.getString(R.string.device_name_glitter));
        Activity instructions = Screens.next(selection);
        // Gives the instructions screen time to add its Bluetooth dialog fragment.
        Screens.runFor(300);

        View dialog = null;
        for (Fragment fragment : ((FragmentActivity) instructions).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BtPermissionDialogFragment) dialog = fragment.getView();
        }
        assertNotNull(dialog);
        assertEquals(instructions.getString(R.string.permission_bluetooth_required),
                ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
        View enable = dialog.findViewById(R.id.btDialogEnable);
        assertNotNull(enable);
        tap(enable);
        // The enable button must ask the system to turn Bluetooth on with the standard
        // request-enable action.
        Intent asked = shadowOf(instructions).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
    }
}
