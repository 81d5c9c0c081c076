/*
 * Drives MaeWithAIFlasher through a whole over-the-air update against a GattDevice peer that plays
 * the device side in memory. The peer's write handler keeps the DATA payloads of the current load
 * and answers CRC requests with a CRC-16 of them. When told to flash, it records that load, so
 * each flashed image can be compared byte for byte with a zip entry. The zip holds a firmware, an
 * AI and two language images, and the flasher is loaded with language "de". The test expects
 * exactly three loads, in the order AI, firmware, German, and total progress ending at 1.0.
 */
package com.daltanor.commonbluetooth.base.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.daltanor.commonbluetooth.base.ble.Crc16;
import com.daltanor.commonbluetooth.base.ble.GattDevice;
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaeWithAIFlasherTest {
    private static final String ADDRESS = "C8:2E:47:00:00:01";

    /**
     * Byte i is seed + 7*i cut to a byte, so seed 1 gives 1, 8, 15, ...; different seeds keep the
     * images distinct so a swapped order would fail the array checks.
     */
    private static byte[] image(int size, int seed) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (seed + i * 7);
        return b;
    }

    /**
     * Arguments alternate entry name and bytes; an odd count fails on the last name. Closing the
     * ZipOutputStream in try-with-resources writes the central directory before the bytes are
     * taken.
     */
    private static byte[] zip(Object... nameAndData) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < nameAndData.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) nameAndData[i]));
                zip.write((byte[]) nameAndData[i + 1]);
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void updateSendsTheAiImageThenFirmwareAndLanguageAndEachIsCrcCheckedAndFlashed() throws Exception {
        GattDevice peer = new GattDevice(ADDRESS);
        RazerBleAdapter adapter = GattDevice.adapter();
        peer.connect(adapter);
        // The device in OTA mode: it keeps what it receives per load and flashes it when told.
        ByteArrayOutputStream[] loading = {new ByteArrayOutputStream()};
        List<byte[]> flashed = new ArrayList<>();
        // The first byte of each command selects the case; DATA carries its payload after a 6-byte
        // header, and every reply starts with the command byte followed by 0.
        peer.answerWrites(cmd -> {
            switch (cmd[0]) {
                // A new LOAD_INFORMATION starts a fresh buffer, so each flashed entry holds only
                // its own load's bytes and each CRC covers only that load.
                case OTA.LOAD_INFORMATION: loading[0] = new ByteArrayOutputStream(); break;
                case OTA.DATA: loading[0].write(cmd, 6, cmd.length - 6); break;
                case OTA.CALCULATE_CRC:
                    int crc = Crc16.ComputeCRC16(loading[0].toByteArray());
                    // The CRC reply appends the CRC's low byte then its high byte after the
                    // command byte and 0.
                    return new byte[][]{{cmd[0], 0, (byte) crc, (byte) (crc >> 8)}};
                case OTA.FLASH: flashed.add(loading[0].toByteArray()); break;
            }
            return new byte[][]{{cmd[0], 0}};
        });
        byte[] firmware = image(40, 1), ai = image(30, 2), german = image(20, 3);
        CountDownLatch done = new CountDownLatch(1);
        float[] progress = {0};
        MaeWithAIFlasher flasher = new MaeWithAIFlasher(adapter, ADDRESS, new FlashListener() {
            public void onTotalProgress(float p) { progress[0] = p; }
            public void onError(Exception exception) { exception.printStackTrace(); }
            public void onSuccess() { done.countDown(); }
            public void onFailedToRecon() { }
            public boolean reconnectionRequest() { return true; }
        });

        flasher.loadVersion(RuntimeEnvironment.getApplication(), zip("CT_1.2.0.bin", firmware, "AI_0.9.bin", ai,
                "AD_en_1.0.bin", image(20, 4), "AD_de_1.0.bin", german), "de");
        flasher.startUpdate(false, true, true, false);

        assertEquals("1.2.0", flasher.getLoadedVersion());
        // onSuccess counts the latch down; the wait goes through GattDevice.offMain with a 25 s
        // outer limit above the latch's own 20 s.
        assertTrue(GattDevice.offMain(() -> done.await(20, TimeUnit.SECONDS), 25000));
        assertEquals(3, flashed.size());
        assertArrayEquals(ai, flashed.get(0));
        assertArrayEquals(firmware, flashed.get(1));
        assertArrayEquals(german, flashed.get(2));
        // Progress may be reported through the main looper, so it is drained before checking that
        // the last value is 1.0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.0f, progress[0], 0.001f);
    }
}
