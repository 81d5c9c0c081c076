/*
 * Runs a 1500 ms blocking scan on its own thread, waits until the scanner has registered a
 * callback with the shadow LE scanner, and feeds that callback four advertisements by hand. The
 * filter asks for product 0x0F with model -1, and the assertions check that the result keeps one
 * entry per matching address, holds the latest reading for a repeated one and puts the stronger
 * signal first.
 */
package com.daltanor.commonbluetooth.base.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RazerBleScannerTest {

    /** An advertisement whose manufacturer data is {product, model, edition}. */
    private static ScanResult advertisement(String address, int product, int model, int rssi) {
        byte[] bytes = {0x06, (byte) 0xFF, 0x68, 0x15, (byte) product, (byte) model, 0x01};
        // parseFromBytes is not public API, so it is called by reflection; the record is then
        // parsed by platform code as a received one would be.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, bytes));
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), record, rssi, 0);
    }

    @Test
    public void blockingScanKeepsOneResultPerDeviceOfTheAskedProductStrongestFirst() throws Exception {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        RazerBleScanner scanner = new RazerBleScanner(RuntimeEnvironment.getApplication(), new ArrayList<ScanFilter>());
        // Model -1 with product 0x0F keeps both models 0x2D and 0x36 below, so it lets any model
        // through.
        DeviceModelFilter filter = new DeviceModelFilter.Builder().setProducType(0x0F).setModelId(-1).setUseLowBits(false).build();

        FutureTask<List<ScanResult>> scan = new FutureTask<>(() -> scanner.getSynchronizedResult(1500, filter));
        new Thread(scan).start();
        while (shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks().isEmpty()) Thread.sleep(5);
        ScanCallback radio = shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // Trace: 00:02 is dropped for product 0x10 despite the strongest -40, 00:01 keeps its
        // second reading of -50, and -50 sorts before 00:03's -60.
        radio.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("C8:2E:47:00:00:01", 0x0F, 0x2D, -70));
        radio.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("C8:2E:47:00:00:02", 0x10, 0x2D, -40));
        radio.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("C8:2E:47:00:00:03", 0x0F, 0x36, -60));
        radio.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("C8:2E:47:00:00:01", 0x0F, 0x2D, -50));
        // Returns once the 1500 ms scan ends; 5 s bounds a run that hangs.
        List<ScanResult> results = scan.get(5, TimeUnit.SECONDS);

        assertEquals(2, results.size());
        assertEquals("C8:2E:47:00:00:01", results.get(0).getDevice().getAddress());
        assertEquals(-50, results.get(0).getRssi());
        assertEquals("C8:2E:47:00:00:03", results.get(1).getDevice().getAddress());
    }
}
