/*
 * Builds request byte arrays for a device protocol as static helpers. One family makes fixed
 * 90-byte frames. Each has an 8-byte constant header, five command bytes and 25 RGB triples, then
 * a checksum and a trailing zero. The other family writes the shared static transactionId into
 * byte 0 of an 8-byte header. It returns either the header alone or a {header, payload} pair, and
 * byte 1 often holds the payload length. Each call in that family advances the counter, so the
 * order of calls decides which id every request carries. adjustColorsByIntensity is a separate
 * helper that scales colors, and its result can then be packed into a frame.
 */
package com.daltanor.chromaconfigurator.model;

import android.graphics.Color;

import at.favre.lib.bytes.Bytes;

import com.dorlaren.utils.ColorUtilsKt;
import com.daltanor.commonbluetooth.base.ble.ByteArrayhelper;

import java.util.ArrayList;

public class ChromaProtocolHelper {



    /**
     * Rolling id shared by every transaction-stamped builder. It starts at 0x0A. Through
     * increamentTransactionID it cycles 0x0B..0xFE and then back to 0x0A.
     */
    private static short transactionId = 0x0A;

    /**
     * Assembles the 90-byte brightness query: 8 header bytes, command bytes 0x01 0 0 0 0, 75 zero
     * color bytes, the checksum and a trailing 0x00. No transaction id is used, so repeated calls
     * return arrays with equal contents.
     */
    public static byte[] createGetCurrentBrightnessData() {
        ArrayList<Byte> data = new ArrayList<>();

        byte[] header = createGetCurrentBrightnessHeader();

        for(int i =0;i<header.length;i++)
            data.add(header[i]);


        data.add((byte) 0x01);
        data.add((byte)0x00);
        data.add((byte)0x00);
        data.add((byte)0x00);
        data.add((byte)0x00);


        // 25 triples give 75 zero bytes, which keeps this frame the same length as a color frame
        // from createChromaFrame.
        for(int i=0;i<25;i++)//empty color payload
        {
            try
            {

                data.add((byte)0x00);
                data.add((byte)0x00);
                data.add((byte)0x00);
            }
            catch (Exception ex)
            {
                data.add((byte)0x00);
                data.add((byte)0x00);
                data.add((byte)0x00);

            }
        }

        // The checksum is computed over everything added so far, header included; the trailing
        // zero added after it is not covered.
        byte chk = ByteArrayhelper.getCheckSum(data);
        data.add(chk);
        data.add((byte)0x00);

        // Unboxes the list into a primitive array of 8 + 5 + 75 + 1 + 1 = 90 bytes.
        byte[] result = new byte[data.size()];
        for (int i = 0; i < data.size(); i++) {
            result[i] = data.get(i);
        }
        return result;
    }

    /**
     * Same layout and length as createGetCurrentBrightnessData; only the header from
     * createGetCurrentEffectHeader differs, in byte 7.
     */
    public static byte[] createGetCurrentEffectData()
    {
        ArrayList<Byte> data = new ArrayList<>();

        byte[] header = createGetCurrentEffectHeader();

        for(int i =0;i<header.length;i++)
            data.add(header[i]);


        data.add((byte) 0x01);
        data.add((byte)0x00);
        data.add((byte)0x00);
        data.add((byte)0x00);
        data.add((byte)0x00);


        for(int i=0;i<25;i++)//empty color payload
        {
            try
            {

                data.add((byte)0x00);
                data.add((byte)0x00);
                data.add((byte)0x00);
            }
            catch (Exception ex)
            {
                data.add((byte)0x00);
                data.add((byte)0x00);
                data.add((byte)0x00);

            }
        }

        byte chk = ByteArrayhelper.getCheckSum(data);
        data.add(chk);
        data.add((byte)0x00);

        byte[] result = new byte[data.size()];
        for (int i = 0; i < data.size(); i++) {
            result[i] = data.get(i);
        }
        return result;
    }

    /**
     * Same 90-byte layout, but the first command byte is 0x00 instead of 0x01 and the header comes
     * from createGetMIdHeader.
     */
    public static byte[] createGetMIDData()
    {
        ArrayList<Byte> data = new ArrayList<>();

        byte[] header = createGetMIdHeader();

        for(int i =0;i<header.length;i++)
            data.add(header[i]);


        data.add((byte)0x00);
        data.add((byte)0x00);
        data.add((byte)0x00);
        data.add((byte)0x00);
        data.add((byte)0x00);


        for(int i=0;i<25;i++)//empty color payload
        {
            try
            {

                data.add((byte)0x00);
                data.add((byte)0x00);
                data.add((byte)0x00);
            }
            catch (Exception ex)
            {
                data.add((byte)0x00);
                data.add((byte)0x00);
                data.add((byte)0x00);

            }
        }

        byte chk = ByteArrayhelper.getCheckSum(data);
        data.add(chk);
        data.add((byte)0x00);

        byte[] result = new byte[data.size()];
        for (int i = 0; i < data.size(); i++) {
            result[i] = data.get(i);
        }
        return result;
    }

    /**
     * The serial request: createGetSerialHeader and the same all-zero body as createGetMIDData.
     */
    public static byte[] createGeSerialData()
    {
        ArrayList<Byte> data = new ArrayList<>();

        byte[] header = createGetSerialHeader();

        for(int i =0;i<header.length;i++)
            data.add(header[i]);


        data.add((byte)0x00);
        data.add((byte)0x00);
        data.add((byte)0x00);
        data.add((byte)0x00);
        data.add((byte)0x00);


        for(int i=0;i<25;i++)//empty color payload
        {
            try
            {

                data.add((byte)0x00);
                data.add((byte)0x00);
                data.add((byte)0x00);
            }
            catch (Exception ex)
            {
                data.add((byte)0x00);
                data.add((byte)0x00);
                data.add((byte)0x00);

            }
        }

        byte chk = ByteArrayhelper.getCheckSum(data);
        data.add(chk);
        data.add((byte)0x00);

        byte[] result = new byte[data.size()];
        for (int i = 0; i < data.size(); i++) {
            result[i] = data.get(i);
        }
        return result;
    }


    /**
     * Packs colors into one 90-byte frame addressed by row, column and channel, each truncated to
     * its low eight bits. Color.red, green and blue take bits 23..16, 15..8 and 7..0, so alpha is
     * dropped; for example 0xFF336699 yields 0x33, 0x66, 0x99.
     */
    public static byte[] createChromaFrame(int row, int column, int channel, int[] colors)
    {
        ArrayList<Byte> data = new ArrayList<>();

        // Passes 0 as the header value, so byte 5 of this header is 0.
        byte[] header = createNewChromaHeader(0);

        for(int i =0;i<header.length;i++)
            data.add(header[i]);


        data.add((byte)0x00);
        data.add((byte)0x00);
        data.add((byte)row);
        data.add((byte)column);
        data.add((byte)channel);

        // Entries past index 24 are ignored; a null array makes every index throw, so the whole
        // frame is black.
        for(int i=0;i<25;i++)//missing colors are sent as black
        {
            try
            {

                int red, green, blue;
                red = Color.red(colors[i]);
                green = Color.green(colors[i]);
                blue = Color.blue(colors[i]);
                data.add((byte) red);
                data.add((byte) green);
                data.add((byte) blue);
            }
            catch (Exception ex)
            {
                data.add((byte)0x00);
                data.add((byte)0x00);
                data.add((byte)0x00);

            }
        }

        // Taken after the colors, so the checksum covers the header, the five addressing bytes and
        // all 75 color bytes.
        byte chk = ByteArrayhelper.getCheckSum(data);
        data.add(chk);
        data.add((byte)0x00);

        byte[] result = new byte[data.size()];
        for (int i = 0; i < data.size(); i++) {
            result[i] = data.get(i);
        }
        return result;

    }

    /**
     * Returns {header, body}, where body is 3 + 3 × colors.length bytes: marker 2, channel,
     * intensity, then RGB per color, with no checksum. The header's size byte equals the body
     * length; for example 10 colors give 33 in both. Because it is cast to a byte, that size is
     * exact only up to 84 colors (255). colors must not be null, since colors.length is read
     * outside any try.
     */
    public static byte[][] createChromaFrameV3(int length, int zone, int channel, int intensity, int[] colors)
    {
        // length lands in header byte 6, and zone lands in byte 7 through the parameter named
        // channel.
        byte[] header = createNewChromaHeaderv3(colors.length * 3 + 3, length, zone);

        ArrayList<Byte> data = new ArrayList<>();

        data.add((byte) 2);
        data.add((byte) channel);//channel
        data.add((byte) intensity);


        for(int i=0;i<colors.length;i++)
        {
            try
            {
                int red, green, blue;
                red = Color.red(colors[i]);
                green = Color.green(colors[i]);
                blue = Color.blue(colors[i]);
                data.add((byte) red);
                data.add((byte) green);
                data.add((byte) blue);
            }
            catch (Exception ex)
            {
                data.add((byte)0x00);
                data.add((byte)0x00);
                data.add((byte)0x00);
            }
        }

        byte[] result = new byte[data.size()];
        for (int i = 0; i < data.size(); i++) {
            result[i] = data.get(i);
        }
        return new byte[][] { header, result };
    }

    /**
     * Constant 8-byte header for the serial request. It takes nothing from transactionId, so every
     * call returns equal contents in a fresh array.
     */
    public static byte[] createGetSerialHeader()
    {
        byte[] header = new byte[8];
        header[0] = 0x02;
        header[1] = (byte) 0x80;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x00;
        header[5] = 0x16;
        header[6] = 0x00;
        header[7] = (byte) 0x82;
        return header;
    }

    public static byte[] createGetMIdHeader()
    {
        byte[] header = new byte[8];
        header[0] = 0x00;
        header[1] = 0x00;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x00;
        header[5] = 0x06;
        header[6] = 0x00;
        header[7] = (byte) 0xA4;
        return header;
    }

    /**
     * Differs from createGetCurrentBrightnessHeader only in byte 7 (0x82 versus 0x84).
     */
    public static byte[] createGetCurrentEffectHeader()
    {
        byte[] header = new byte[8];
        header[0] = 0x02;
        header[1] = 0x00;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x00;
        header[5] = 0x02;
        header[6] = 0x0F;
        header[7] = (byte) 0x82;
        return header;
    }

    public static byte[] createGetCurrentBrightnessHeader()
    {
        byte[] header = new byte[8];
        header[0] = 0x02;
        header[1] = 0x00;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x00;
        header[5] = 0x02;
        header[6] = 0x0F;
        header[7] = (byte) 0x84;
        return header;
    }

    /**
     * Increments transactionId directly rather than through increamentTransactionID, so the 0xFE
     * wrap is not applied here, and the byte cast keeps the low eight bits. A later
     * increamentTransactionID call resets any value above 0xFE to 0x0A.
     */
    public static byte[] createNewChromaHeaderv3(int size, int length, int channel)
    {

        byte[] header = new byte[8];
        header[0] = (byte) ++transactionId;//transaction id
        header[1] = (byte) size;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x10;
        header[5] = 0x04;
        header[6] = (byte) length;
        header[7] = (byte) channel;
        return header;
    }



    /**
     * Builds only an 8-byte header with the same bytes 4–5 as createNewChromaHeaderv3. Here byte 6
     * is channel and byte 7 is intesity, and the id advances the same direct way.
     */
    public static byte[] createChromaFrameParis(int length, int channel, int intesity)
    {
        byte[] header = new byte[8];
        header[0] = (byte) ++transactionId;//transaction id
        header[1] = (byte) length;

        header[2] = 0x00;
        header[3] = 0x00;

        header[4] = 0x10;
        header[5] = 0x04;

        header[6] = (byte) channel;
        header[7] = (byte) intesity;
        return header;

    }

    /**
     * Writes interval little-endian into bytes 1–3; for example 300 (0x012C) gives 0x2C, 0x01,
     * 0x00. Since interval is a short, byte 3 is 0 for non-negative values and 0xFF for negative
     * ones, through sign extension.
     */
    public static byte[] createBluetoothStaticSetEffectHeader(short interval, int zone, int variableStorage)
    {
        increamentTransactionID();
        byte[] header = new byte[8];
        header[0] = (byte) transactionId;
        header[1] = (byte) (interval & 0xFF);
        header[2] = (byte) ((interval >> 8) & 0xFF);
        header[3] = (byte) ((interval >> 16) & 0xFF);
        header[4] = 0x10;
        header[5] = 0x03;
        header[6] = (byte) zone;
        header[7] = (byte) variableStorage;
        return header;

    }

    //Interpolate and adjust colors by intensity input
    public static int[] adjustColorsByIntensity(int[] colors, int[] intensities) {
        // Scales each color toward 0 by intensities[i]/255 through interpolateColorLinear, giving
        // colors.length entries. The array starts empty, so a failure before allocation, such as
        // null colors, returns a zero-length array rather than null.
        int[] adjustedColors = new int[0];
        try {
            adjustedColors = new int[colors.length];
            for (int i = 0; i < colors.length; i++) {
                // Defaults to full intensity: a missing index or a null intensities array leaves
                // ratio at 255, which is 1.0 after division.
                float ratio = 255.0f;
                try
                {
                    ratio = (float) intensities[i];
                } catch (Exception ex) {}
                // For example intensity 128 gives a ratio of about 0.502; values above 255 give
                // ratios above 1, passed on unchanged.
                ratio = ratio / 255.0f;
                adjustedColors[i] = ColorUtilsKt.interpolateColorLinear(0, colors[i], ratio);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return adjustedColors;
    }

    /**
     * Pre-increments and then wraps: from 0xFE the increment yields 0xFF, which exceeds 0xFE, so
     * the counter restarts at 0x0A and the next call yields 0x0B.
     */
    private static void increamentTransactionID()
    {
        if (++transactionId > 0xFE) {
            transactionId = 0xA;
        }

    }

    /**
     * This and the stamped headers after it call increamentTransactionID first and then copy the
     * new value into byte 0, so each request uses a fresh id.
     */
    public static byte[] createBlueoothGetEffectHeader(int zone, int variableStorage)
    {
        increamentTransactionID();
        byte[] header = new byte[8];
        header[0] = (byte) transactionId;
        header[1] = 0x00;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x10;
        header[5] = (byte) 0x83;
        header[6] = (byte) zone;
        header[7] = (byte) variableStorage;
        return header;
    }

    /**
     * Header-only request; bytes 1–3 are zero, matching the absence of a payload.
     */
    public static byte[] createGetFirmwareVersion()
    {
        increamentTransactionID();
        byte[] header = new byte[8];
        header[0] = (byte) transactionId;
        header[1] = 0x00;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x00;
        header[5] = (byte) 0x81;
        header[6] = (byte) 0x00;
        header[7] = (byte) 0x00;
        return header;
    }

    public static byte[] createGetBattery()
    {
        increamentTransactionID();
        byte[] header = new byte[8];
        header[0] = (byte) transactionId;
        header[1] = 0x00;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x05;
        header[5] = (byte) 0x81;
        header[6] = (byte) 0x00;
        header[7] = (byte) 0x00;
        return header;
    }

    /**
     * Returns {header, 4-byte payload}; header byte 1 is 4, the payload length, and the fan index
     * goes in payload byte 1.
     */
    public static byte[][] createGetFanSpeed(byte fan)
    {
        increamentTransactionID();
        byte[] header = new byte[8];
        header[0] = (byte) transactionId;
        header[1] = 0x04;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = (byte) 0x11;
        header[5] = (byte) 0x81;
        header[6] = (byte) 0x01;
        header[7] = (byte) 0x00;

        byte[] data = new byte[4];
        data[0] = 0x01;
        data[1] = fan;
        data[2] = 0x00;
        data[3] = 0x00;


        return new byte[][]{header, data};
    }

    /**
     * The payload is six bytes, as header byte 1 states. value is written twice, at bytes 3 and 5,
     * each truncated to eight bits; for example 300 becomes 44.
     */
    public static byte[][] createSetFanSpeed(int fan,int value)
    {
        increamentTransactionID();
        byte[] header = new byte[8];
        header[0] = (byte) transactionId;
        header[1] = 0x06;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = (byte) 0x11;
        header[5] = (byte) 0x01;
        header[6] = (byte) 0x01;
        header[7] = (byte) 0x00;

        byte[] data = new byte[6];
        data[0] = 0x01;
        data[1] = (byte) fan;
        data[2] = 0x00;
        data[3] = (byte) value;
        data[4] = 0x00;
        data[5] = (byte) value;

        return new byte[][]{header, data};
    }

    public static byte[] createGetActiveConnection()
    {
        increamentTransactionID();
        byte[] header = new byte[8];
        header[0] = (byte) transactionId;
        header[1] = 0x00;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x01;
        header[5] = (byte) 0x93;
        header[6] = (byte) 0x00;
        header[7] = (byte) 0x00;

        return header;
    }
    /**
     * createFactoryResetParis differs from this header only in byte 7 (0x01 instead of 0x00).
     */
    public static byte[] createFactoryReset()
    {
        increamentTransactionID();
        byte[] header = new byte[8];
        header[0] = (byte) transactionId;
        header[1] = 0x00;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x01;
        header[5] = 0x01;
        header[6] = (byte) 0x00;
        header[7] = (byte) 0x00;

        return header;
    }

    public static byte[] createFactoryResetParis()
    {
        increamentTransactionID();
        byte[] header = new byte[8];
        header[0] = (byte) transactionId;
        header[1] = 0x00;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x01;
        header[5] = 0x01;
        header[6] = (byte) 0x00;
        header[7] = (byte) 0x01;

        return header;
    }

    /**
     * Two-byte payload 0x03 0x01. createReleaseConnection uses the same byte 5 (0x13) with payload
     * 0x03 0x00, but header byte 4 is 0x00 instead of 0x01.
     */
    public static byte[][] createSetBleActiveConnection8Bytes()
    {
        increamentTransactionID();

        byte[] header = new byte[8];
        header[0] = (byte)transactionId;
        header[1] = 0x02;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x01;
        header[5] = 0x13;
        header[6] = (byte) 0x00;
        header[7] = (byte) 0x00;

        byte[] data = new byte[2];
        data[0] = 0x03;
        data[1] = (byte) 0x01;

        return new byte[][]{header, data};
    }

    public static byte[] createGetLEDCount()
    {
        increamentTransactionID();
        byte[] header = new byte[8];
        header[0] = (byte) transactionId;
        header[1] = 0x00;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x01;
        header[5] = (byte) 0x95;
        header[6] = (byte) 0x00;
        header[7] = (byte) 0x00;

        return header;
    }

    /**
     * One payload byte: 1 when set is true, else 0; createSetChromaOFFOn encodes its flag the same
     * way.
     */
    public static byte[][] initiateLedCount(boolean set)
    {
        increamentTransactionID();

        byte[] header = new byte[8];
        header[0] = (byte)transactionId;
        header[1] = 0x01;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x01;
        header[5] = 0x16;
        header[6] = (byte) 0x00;
        header[7] = (byte) 0x00;

        byte[] data = new byte[1];
        data[0] = (byte) (set ? (byte) 1 : (byte) 0);

        return new byte[][]{header, data};
    }

    public static byte[] createGetChromaOnOFF()
    {
        increamentTransactionID();
        byte[] header = new byte[8];
        header[0] = (byte) transactionId;
        header[1] = 0x00;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x01;
        header[5] = (byte) 0x8f;
        header[6] = (byte) 0x00;
        header[7] = (byte) 0x00;

        return header;
    }

    public static byte[][] createSetChromaOFFOn(boolean set)
    {
        increamentTransactionID();

        byte[] header = new byte[8];
        header[0] = (byte)transactionId;
        header[1] = 0x01;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x01;
        header[5] = 0x0f;
        header[6] = (byte) 0x00;
        header[7] = (byte) 0x00;

        byte[] data = new byte[1];
        data[0] = (byte)(set ? 1 : 0);

        return new byte[][]{header, data};
    }


    public static byte[][] createReleaseConnection()
    {
        increamentTransactionID();

        byte[] header = new byte[8];
        header[0] = (byte)transactionId;
        header[1] = 0x02;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x00;
        header[5] = 0x13;
        header[6] = (byte) 0x00;
        header[7] = (byte) 0x00;

        byte[] data = new byte[2];
        data[0] = 0x03;
        data[1] = (byte) 0x00;

        return new byte[][]{header, data};
    }

    /**
     * One-byte payload 0x01, with header byte 1 set to 1 to match.
     */
    public static byte[][] switchToDfuMode()
    {
        increamentTransactionID();

        byte[] header = new byte[8];
        header[0] = (byte)transactionId;
        header[1] = 0x01;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x01;
        header[5] = 0x02;
        header[6] = (byte) 0x00;
        header[7] = (byte) 0x00;

        byte[] data = new byte[1];
        data[0] = 0x01;

        return new byte[][]{header, data};
    }

    /**
     * Uses the same bytes 4–5 (0x10, 0x03) as createBluetoothStaticSetEffectHeader, here with a
     * one-byte zero payload returned beside the header.
     */
    public static byte[][] createBluetoothOffEffectv3(int profile, int variableStorage)
    {
        increamentTransactionID();

        byte[] header = new byte[8];
        header[0] = (byte)transactionId;
        header[1] = 0x01;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x10;
        header[5] = 0x03;
        header[6] = (byte) profile;
        header[7] = (byte) variableStorage;

        byte[] data = new byte[1];
        data[0] = (byte)0x00;

        ByteArrayhelper.toString(header);
        ByteArrayhelper.toString(data);

        return new byte[][]{header, data};
    }

    /**
     * Unlike the v3 variant, joins the header and a fixed 10-byte payload into one 18-byte array
     * with Bytes.append, leaving header byte 1 at 0.
     */
    public static byte[] createBluetoothOffEffect(int profile, int variableStorage)
    {
        increamentTransactionID();
        Bytes header = Bytes.wrap(new byte[]{(byte) transactionId, 0x00, 0x00, 0x00, 0x10, 0x03, (byte) profile, (byte) variableStorage});
        byte[] data = new byte[]{0x00, 0x01, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        byte[] set = header.append(data).array();
        return set;
    }

    /**
     * Returns one 14-byte array: an 8-byte header whose byte 1 is 6, then the three timeouts as
     * little-endian 16-bit values. For example, 1000 (0x03E8) is written as 0xE8, 0x03.
     */
    public static byte[] createBlueoothSetTimeout(short timeOut, short timeOut2, short timeOut3)
    {
        increamentTransactionID();
        byte[] header = new byte[14];
        header[0] = (byte) transactionId;
        header[1] = 0x06;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x01;
        header[5] = 0x0B;
        header[6] = (byte) 0x00;
        header[7] = (byte) 0x00;

        header[8] = (byte)(timeOut & 0xff);
        header[9] = (byte)((timeOut>>8) & 0xff);

        header[10] = (byte)(timeOut2 & 0xff);
        header[11] = (byte)((timeOut2>>8) & 0xff);

        header[12] = (byte)(timeOut3 & 0xff);
        header[13] = (byte)((timeOut3>>8) & 0xff);

        return header;
    }

    /**
     * Nine bytes: the header plus the low eight bits of value at index 8, so a value of 256 would
     * be sent as 0.
     */
    public static byte[] createBlueoothSetBrightness(int zone, int value, int variableStorage)
    {
        increamentTransactionID();
        byte[] header = new byte[9];
        header[0] = (byte) transactionId;
        header[1] = 0x01;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x10;
        header[5] = (byte) 0x05;
        header[6] = (byte) zone;
        header[7] = (byte) variableStorage;

        header[8] = (byte)(value & 0xff);

        return header;

    }


    /**
     * Query counterpart of createBlueoothSetBrightness: same byte 4, byte 5 set to 0x85, and no
     * payload.
     */
    public static byte[] createBlueoothGetBrightnessHeader(int zone, int variableStorage)
    {
        increamentTransactionID();
        byte[] header = new byte[8];
        header[0] = (byte) transactionId;
        header[1] = 0x00;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x10;
        header[5] = (byte) 0x85;
        header[6] = (byte) zone;
        header[7] = (byte) variableStorage;

        return header;

    }

    /**
     * Builds a 64-byte frame: 8 header bytes, six fixed and addressing bytes, then colors until 64
     * bytes. With 14 bytes used, at most 16 colors fit (14 + 48 = 62). A 17th color would reach
     * 65, so it is not written and the last 2 bytes are zero. No checksum is appended.
     */
    public static byte[] createChromaTurretFrame(int profile, int variableStorage, int[] colors)
    {
        ArrayList<Byte> data = new ArrayList<>();

        byte[] header = createChromaTurretHeader();

        for(int i =0;i<header.length;i++)
            data.add(header[i]);

        data.add((byte)0x03);
        data.add((byte)0x00);
        data.add((byte)0x04);
        data.add((byte)profile);
        data.add((byte)variableStorage);

        data.add((byte)0x00);

        int counter = 0;
        while (data.size()<64)//fill up to 64 bytes; past the colors, pad with zeros
        {
            try
            {
                // Forcing the exception sends the last partial slot into single-byte zero padding,
                // so the frame never exceeds 64 bytes.
                if (data.size() + 3 > 64)
                    throw new IndexOutOfBoundsException();
                int red, green, blue;
                red = Color.red(colors[counter]);
                green = Color.green(colors[counter]);
                blue = Color.blue(colors[counter]);
                data.add((byte) red);
                data.add((byte) green);
                data.add((byte) blue);
                counter++;
            }
            catch (Exception ex)
            {
                data.add((byte)0x00);
                // counter also advances while padding, so once an index fails, every later index
                // is out of range too and the rest is filled with zeros.
                counter++;
            }
        }

        byte[] result = new byte[data.size()];
        for (int i = 0; i < data.size(); i++) {
            result[i] = data.get(i);

        }
        return result;
    }

    public static byte[] createChromaTurretHeader()
    {
        byte[] header = new byte[8];

        header[0] = (byte) 0x07; //Subheader lenght
        header[1] = (byte) 0x00; //Padding
        header[2] = (byte) 0x00; //Padding
        header[3] = (byte) 0x00; //Padding
        header[4] = (byte) 0x00; //Padding
        header[5] = (byte) 0x00; //Padding
        header[6] = (byte) 0x00; //Padding
        header[7] = (byte) 0x0F; //Matrix Identifier
        return header;
    }

    /**
     * Constant except byte 5, which takes the low eight bits of value. createNewChromaHeader and
     * createStaticEffectHeader share this shape but differ in byte 1 and byte 7.
     */
    public static byte[] createBrightnessHeader(int value)
    {
        byte[] header = new byte[8];
        header[0] = 0x00;
        header[1] = 0x00;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x00;
        header[5] = (byte) value;
        header[6] = 0x0F;
        header[7] = 0x04;
        return header;
    }

    public static byte[] createNewChromaHeader(int value)
    {
        byte[] header = new byte[8];
        header[0] = 0x00;
        header[1] = 0x1F;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x00;
        header[5] = (byte) value;
        header[6] = 0x0F;
        header[7] = 0x03;
        return header;
    }

    public static byte[] createStaticEffectHeader(int value)
    {
        byte[] header = new byte[8];
        header[0] = 0x00;
        header[1] = 0x00;
        header[2] = 0x00;
        header[3] = 0x00;
        header[4] = 0x00;
        header[5] = (byte) value;
        header[6] = 0x0F;
        header[7] = 0x02;
        return header;
    }

}
