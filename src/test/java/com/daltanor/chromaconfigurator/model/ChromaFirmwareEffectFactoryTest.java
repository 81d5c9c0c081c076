/*
 * Compares the byte layouts built by ChromaFirmwareEffectFactory for USB and by
 * ChromaFirmwareEffectFactoryProtocol3 for Bluetooth LE against fixed expected arrays. No device
 * or adapter is involved.
 */
package com.daltanor.chromaconfigurator.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;

import com.daltanor.chromaconfigurator.model.effects.Breathing;
import com.daltanor.chromaconfigurator.model.effects.EffectFactory;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChromaFirmwareEffectFactoryTest {

    @Test
    public void usbStaticReportIs90BytesClosedByTheXorOfBytes2To87() {
        byte[] report = ChromaFirmwareEffectFactory.createFirmwareEffectData(EffectFactory.createStaticEffect(Color.BLUE));

        assertEquals(90, report.length);
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 3, 0x0F, 0x02, 1, 0, 1, 0, 0, 1, 0, 0, (byte) 0xFF},
                Arrays.copyOf(report, 17));
        // Recomputes the checksum as the XOR of bytes 2 through 87 inclusive; the loop stops
        // before 88, which is where the result is stored.
        byte xor = 0;
        for (int i = 2; i < 88; i++) {
            xor ^= report[i];
        }
        assertEquals(xor, report[88]);
        // The final byte, index 89, must be zero.
        assertEquals(0, report[89]);
    }

    @Test
    public void bleStaticEffectIsZoneHeaderPlusColourPayload() {
        // The arguments 1 and 26 show up as the last two bytes of the header slice. The payload
        // ends with 1, 2, 3, the channels given to Color.rgb.
        byte[][] data = ChromaFirmwareEffectFactoryProtocol3.createBluetoothFirmwareEffectDataProtocol3(
                EffectFactory.createStaticEffect(Color.rgb(1, 2, 3)), 1, 26);

        // Byte 0 of the header is skipped; only bytes 1 to 7 are compared.
        assertArrayEquals(new byte[]{7, 0, 0, 0x10, 0x03, 1, 26}, Arrays.copyOfRange(data[0], 1, 8));
        assertArrayEquals(new byte[]{1, 0, 0, 1, 1, 2, 3}, data[1]);
    }

    @Test
    public void bleSpeedCodesAreTheOnesTheAdaptersReadBack() {
        // The Glitter and Paris adapters read code 1 as rate 255 and code 3 as rate 0.
        Breathing fast = EffectFactory.createBreathing(new int[]{Color.RED});
        fast.rate = 255;
        Breathing slow = EffectFactory.createBreathing(new int[]{Color.RED});
        slow.rate = 0;

        // Index [1][2] is the third byte of the payload, where the speed code sits.
        assertEquals(1, ChromaFirmwareEffectFactoryProtocol3.createBluetoothFirmwareEffectDataProtocol3(fast, 1, 0)[1][2]);
        assertEquals(3, ChromaFirmwareEffectFactoryProtocol3.createBluetoothFirmwareEffectDataProtocol3(slow, 1, 0)[1][2]);
    }

    @Test
    public void bleBrightnessIsAnEightByteHeaderAndTheValue() {
        // 27 ends the header, and 200 is the only payload byte. It is written as (byte) 200
        // because Java bytes are signed and 200 does not fit without the cast.
        byte[][] data = ChromaFirmwareEffectFactoryProtocol3.createBleSetBrightness(1, 200, 27);

        assertArrayEquals(new byte[]{1, 0, 0, 0x10, 0x05, 1, 27}, Arrays.copyOfRange(data[0], 1, 8));
        assertEquals(8, data[0].length);
        assertArrayEquals(new byte[]{(byte) 200}, data[1]);
    }
}
