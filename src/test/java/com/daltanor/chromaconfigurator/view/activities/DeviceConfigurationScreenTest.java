/*
 * Drives the app's hidden per-device screen end to end under Robolectric. Each scenario saves a
 * device, stands up a fake GATT peer whose adapter is put into the product's adapter map, and
 * opens the screen. It then checks the bytes the peer receives, or the DFU service intent the app
 * starts. `received` is shared by every scenario: the peer's answer callback appends each written
 * command, and the assertions poll it with time limits. `peer` is replaced on each `connect`.
 */
package com.daltanor.chromaconfigurator.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltanor.chromaconfigurator.ChromaApplication;
import com.daltanor.chromaconfigurator.NewProcess;
import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.Screens;
import com.daltanor.chromaconfigurator.model.ObjectBox;
import com.daltanor.chromaconfigurator.model.RazerDeviceManager;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Glitter;
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Paris;
import com.daltanor.chromaconfigurator.services.RazerDfuService;
import com.daltanor.commonbluetooth.base.ble.GattDevice;
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import no.nordicsemi.android.dfu.DfuBaseService;

/** The hidden device screen: 16 taps on the picker's name, DFU firmware update, factory reset, OTA flash. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigurationScreenTest {
    /**
     * Device address used for every saved device, scan and connection in this class; the DFU
     * address checked later is this address with its last octet plus one.
     */
    private static final String MAC = "C0:00:00:00:00:03";
    /**
     * Product ids used both as the saved device's `productId` and to choose which adapter type's
     * connection map receives the fake connection.
     */
    private static final int PARIS = 0x0F36, GLITTER = 0x0F2D;

    @Rule
    public final NewProcess newProcess = new NewProcess();

    /**
     * Written by the peer's answer callback and read by polling lambdas, some of which stream over
     * it. A copy-on-write list lets those reads iterate while adds land without a
     * ConcurrentModificationException.
     */
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private GattDevice peer;

    @Test
    public void sixteenTapsOnTheDeviceNameOpenTheScreenForThatDevice() throws Exception {
        Activity picker = pickerOfConnectedParis();
        View name = picker.findViewById(R.id.tvDeviceName);
        // Fifteen taps must not start anything, so the next assertion pins the threshold to
        // exactly the sixteenth tap.
        for (int i = 0; i < 15; i++) name.performClick();
        assertNull(shadowOf(picker).peekNextStartedActivity());

        name.performClick();
        Activity screen = Screens.next(picker);
        assertTrue(String.valueOf(screen), screen instanceof DeviceConfigurationScreen);
        // The screen must be bound to the tapped device, identified by the same address that was
        // saved.
        assertEquals(MAC, ((BluetoothChromaDevice) ((DeviceConfigurationScreen) screen).getChromaDevice()).macAddress);
        assertTrue(Screens.texts(screen).toString(), screen.findViewById(R.id.initiateFirmwareUpdate).isShown());
    }

    @Test
    public void updateSwitchesTheDeviceToDfuModeAndStartsTheDfuServiceWithItsDfuAddressAndFirmware() throws Exception {
        Activity screen = Screens.next(tapSixteenTimes(pickerOfConnectedParis()));

        screen.findViewById(R.id.initiateFirmwareUpdate).performClick();

        // Waits up to five seconds for two writes to reach the peer.
        assertTrue(Screens.runUntil(() -> received.size() >= 2, 5000));
        // Compares bytes 1 through 7 of the first command, because `copyOfRange` excludes index 8;
        // byte 0 is left unchecked.
        assertEquals("[1, 0, 0, 1, 2, 0, 0]", Arrays.toString(Arrays.copyOfRange(received.get(0), 1, 8)));
        // The second write must be the single byte 1, not a padded packet.
        assertEquals("[1]", Arrays.toString(received.get(1)));
        // The bootloader advertises at MAC+1 once the device restarted in DFU mode.
        Intent started = dfuServiceStartedAfterBootloaderAdvertises("C0:00:00:00:00:04");
        // MAC "…:03" plus one gives "…:04", the address the scan result was faked for and the one
        // the service must be given.
        assertEquals("C0:00:00:00:00:04", started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(R.raw.paris_1_0_7_0, started.getIntExtra(DfuBaseService.EXTRA_FILE_RES_ID, 0));
        // What the DFU service reports is what the screen shows.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, "C0:00:00:00:00:04").putExtra(DfuBaseService.EXTRA_DATA, 42));
        // Gives the local broadcast time to reach the screen's receiver before the toast text is
        // read.
        Screens.runFor(100);
        assertEquals("progress:42%", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void factoryResetSendsTheResetCommandOfTheParisProtocol() throws Exception {
        Activity screen = Screens.next(tapSixteenTimes(pickerOfConnectedParis()));

        screen.findViewById(R.id.factoryReset).performClick();

        // One write is enough here; only the first command is inspected, from index 1 to 7 as in
        // the DFU test.
        assertTrue(Screens.runUntil(() -> received.size() >= 1, 5000));
        assertEquals("[0, 0, 0, 1, 1, 0, 1]", Arrays.toString(Arrays.copyOfRange(received.get(0), 1, 8)));
    }

    @Test
    public void flashRunsTheFlasherAgainstTheAdapterOfTheDevice() throws Exception {
        Activity screen = Screens.next(tapSixteenTimes(pickerOfConnectedParis()));
        DeviceConfigurationScreen config = (DeviceConfigurationScreen) screen;
        // The flasher must hold the very adapter instance registered for this MAC, so its writes
        // travel through the fake connection.
        assertSame(connections(PARIS).get(MAC), config.getOneSidedDeviceFlasher().getRazerBleAdapter());
        // The screen loads no firmware package itself; the test gives the flasher one.
        config.getOneSidedDeviceFlasher().loadVersion(screen, zip("CT_1.0.bin", new byte[28]), "en");

        screen.findViewById(R.id.updateKitty).performClick();

        // Enter OTA (0x70), then erase (0x71), reach the device through the held connection.
        assertTrue(Screens.runUntil(() -> received.size() >= 1, 8000));
        // Commands are matched on their first byte only.
        assertEquals(0x70, received.get(0)[0]);
        // Later writes may come in any number, so this scans every received command for one that
        // starts with 0x71 rather than reading a fixed index.
        assertTrue(Screens.runUntil(() -> received.stream().anyMatch(cmd -> cmd[0] == 0x71), 8000));
    }

    @Test
    public void aGlitterIsSwitchedToDfuModeThroughItsOwnAdapter() throws Exception {
        // The Glitter goes straight into the manager's device list and the screen is built with a
        // "mac" extra, bypassing dashboard and picker.
        Glitter glitter = new Glitter();
        glitter.macAddress = MAC;
        RazerDeviceManager.getInstance().devices.add(glitter);
        // Registering under the Glitter product id puts the connection in that adapter type's map,
        // so the command can only reach the peer through the Glitter's own adapter.
        connect(GLITTER);
        Activity screen = Robolectric.buildActivity(DeviceConfigurationScreen.class,
                new Intent().putExtra("mac", MAC)).setup().get();

        screen.findViewById(R.id.initiateFirmwareUpdate).performClick();

        assertTrue(Screens.runUntil(() -> received.size() >= 2, 5000));
        // Byte 5 of the first command is 0x02; the Paris DFU command above has 2 at the same index
        // (position 4 of the copied range).
        assertEquals(0x02, received.get(0)[5]);
    }

    @Test
    public void theDfuAddressOfAMacEndingInFfWrapsToZeroInTheLastOctetOnly() {
        // "ff" plus one becomes "00" with no carry into "01", and the result comes back upper-case
        // even though the input is lower-case.
        assertEquals("C0:00:00:00:01:00", BluetoothChromaDevice.plusOne("c0:00:00:00:01:ff"));
    }

    /** The dashboard of an app that knows one Paris, connected; its tile opens the picker. */
    private Activity pickerOfConnectedParis() throws Exception {
        // Saved as pairing saves it: with the zones of its model.
        Paris paired = new Paris();
        // A plain `BluetoothChromaDevice` is stored rather than a `Paris`, with the zone fields
        // copied from a fresh `Paris` instance.
        BluetoothChromaDevice saved = new BluetoothChromaDevice();
        saved.productId = PARIS;
        saved.macAddress = MAC;
        saved.zones = paired.zones;
        saved.zoneBrightness = paired.zoneBrightness;
        saved.profileNameResource = paired.profileNameResource;
        saved.zoneIdResource = paired.zoneIdResource;
        ObjectBox.get().boxFor(BluetoothChromaDevice.class).put(saved);
        // Starts from the splash screen and runs 1.5 s so the dashboard gets launched.
        Activity splash = Screens.launch();
        Screens.runFor(1500);
        Activity main = Screens.next(splash);
        RecyclerView grid = main.findViewById(R.id.appChromaDeviceList);
        // The saved device must appear as the dashboard's only tile within ten seconds before it
        // is connected.
        assertTrue(Screens.runUntil(() -> grid.getAdapter().getItemCount() == 1, 10000));
        connect(PARIS);
        // Flags the manager's first device as on before the tile is tapped; the short run
        // afterwards lets the UI settle.
        RazerDeviceManager.getInstance().getAllChromaDevice().get(0).chromaOn = true;
        Screens.runFor(300);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity picker = Screens.next(main);
        assertTrue(String.valueOf(picker), picker instanceof ChromaPickerActivity);
        return picker;
    }

    private static Activity tapSixteenTimes(Activity picker) {
        // Sixteen taps is the count the first test shows to open the screen; the picker is
        // returned so `Screens.next` can read the activity it started.
        for (int i = 0; i < 16; i++) picker.findViewById(R.id.tvDeviceName).performClick();
        return picker;
    }

    /** The device's connection, held by the adapter of its product; the device answers each command. */
    private void connect(int productId) throws Exception {
        // Builds a new peer each call and connects it to a fresh adapter from
        // `GattDevice.adapter()`.
        peer = new GattDevice(MAC);
        RazerBleAdapter ble = GattDevice.adapter();
        peer.connect(ble);
        // Writing into the map obtained by reflection changes the manager's own map, because the
        // field's map object itself is returned.
        connections(productId).put(MAC, ble);
        peer.answerWrites(cmd -> {
            received.add(cmd);
            // Every write gets exactly one reply packet: the command's first byte followed by
            // seven zeros.
            return new byte[][]{{cmd[0], 0, 0, 0, 0, 0, 0, 0}};
        });
    }

    private static Map<String, RazerBleAdapter> connections(int productId) {
        // The product id is widened to long for the lookup, and the private map field of the
        // returned adapter type is read by reflection.
        return ReflectionHelpers.getField(RazerDeviceManager.getInstance().getAdapterTypeByProductId((long) productId), "adapterHashMap");
    }

    private static Intent dfuServiceStartedAfterBootloaderAdvertises(String address) {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Scan results are only delivered once the application's scan latch exists and a scan
        // callback is registered; before that they would be lost.
        assertTrue(Screens.runUntil(() -> ChromaApplication.Companion.getScanLatch() != null
                && !shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks().isEmpty(), 5000));
        // A result with no scan record, RSSI -50 and timestamp 0, sent to every registered
        // callback so whichever one waits for the bootloader sees it.
        ScanResult result = new ScanResult(bluetooth.getRemoteDevice(address), null, -50, 0);
        for (ScanCallback callback : shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        // One-element array so the polling lambda can store the intent it finds.
        Intent[] started = {null};
        // `getNextStartedService` removes each intent it returns, so services started before the
        // DFU service are consumed and skipped until one targets `RazerDfuService`.
        assertTrue(Screens.runUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(RazerDfuService.class.getName()), 10000));
        return started[0];
    }

    private static byte[] zip(String name, byte[] data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream through try-with-resources finishes the archive; only after that does
        // `toByteArray` hold a complete zip.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(data);
        }
        return bytes.toByteArray();
    }
}
