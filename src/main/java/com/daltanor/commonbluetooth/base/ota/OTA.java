package com.daltanor.commonbluetooth.base.ota;

import com.daltanor.commonbluetooth.base.ble.BleDeviceTimeoutException;
import com.daltanor.commonbluetooth.base.ble.ByteArrayhelper;
import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter;

/**
 * The firmware update commands, sent through RazerBleAdapter's keyed replies: byte 0 names the
 * command and the reply echoes it, byte 1 of the reply is the status (0 is OK). Byte 1 of a
 * command names the region: 0 the device's firmware, 1 the AI image. Sizes and offsets are
 * little-endian; the CRC is the package's CRC-16, low byte first.
 */
public class OTA {
    static final byte ENTER_OTA = 0x70;
    static final byte ERASE = 0x71;
    static final byte LOAD_INFORMATION = 0x72;
    static final byte DATA = 0x73;
    static final byte CALCULATE_CRC = 0x74;
    static final byte FLASH = 0x75;
    static final byte REBOOT = 0x76;

    static final byte REGION_MAIN = 0;
    static final byte REGION_AI = 1;

    /** A 20-byte write (default MTU) less the 6-byte data header. */
    static final int CHUNK = 14;
    private static final long TIMEOUT = 3000;
    /** Erasing a flash region takes its time. */
    private static final long ERASE_TIMEOUT = 10000;
    private static final int TRIES = 3;

    public interface FileTransferProgressListener {
        void onProgress(long bytes);

        void onFileTransferCompleted(long bytes);
    }

    private static byte[] send(String address, RazerBleAdapter adapter, long timeout, byte... cmd) {
        try {
            return adapter.sendSchronizedCommandByAddress(address, cmd, timeout, TRIES);
        } catch (BleDeviceTimeoutException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private static boolean command(String address, RazerBleAdapter adapter, long timeout, byte... cmd) {
        byte[] reply = send(address, adapter, timeout, cmd);
        return reply != null && reply.length > 1 && reply[1] == 0;
    }

    private static byte[] littleEndian(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static boolean enterOta(String address, RazerBleAdapter adapter) {
        return command(address, adapter, TIMEOUT, ENTER_OTA, REGION_MAIN);
    }

    public static boolean enterOtaAI(String address, RazerBleAdapter adapter) {
        return command(address, adapter, TIMEOUT, ENTER_OTA, REGION_AI);
    }

    public static boolean eraseRegion(String address, RazerBleAdapter adapter) {
        return command(address, adapter, ERASE_TIMEOUT, ERASE, REGION_MAIN);
    }

    public static boolean eraseRegionAI(String address, RazerBleAdapter adapter) {
        return command(address, adapter, ERASE_TIMEOUT, ERASE, REGION_AI);
    }

    private static boolean setLoadInformation(String address, RazerBleAdapter adapter, byte region, int size) {
        byte[] s = littleEndian(size);
        return command(address, adapter, TIMEOUT, LOAD_INFORMATION, region, s[0], s[1], s[2], s[3]);
    }

    public static boolean setLoadInformation(String address, RazerBleAdapter adapter, int size) {
        return setLoadInformation(address, adapter, REGION_MAIN, size);
    }

    public static boolean setLoadInformationAI(String address, RazerBleAdapter adapter, int size) {
        return setLoadInformation(address, adapter, REGION_AI, size);
    }

    /**
     * Sends the image in chunks of {@link #CHUNK} bytes, each {DATA, region, offset, bytes} and
     * acknowledged by the device; stops at the first chunk it does not acknowledge.
     */
    public static boolean otaLoadDataMore(String address, RazerBleAdapter adapter, byte[] data,
                                          FileTransferProgressListener listener, Firmware.TYPE type) {
        byte region = type == Firmware.TYPE.AI ? REGION_AI : REGION_MAIN;
        for (int offset = 0; offset < data.length; offset += CHUNK) {
            int length = Math.min(CHUNK, data.length - offset);
            byte[] frame = new byte[6 + length];
            frame[0] = DATA;
            frame[1] = region;
            System.arraycopy(littleEndian(offset), 0, frame, 2, 4);
            System.arraycopy(data, offset, frame, 6, length);
            if (!command(address, adapter, TIMEOUT, frame)) {
                return false;
            }
            if (listener != null) listener.onProgress(length);
        }
        if (listener != null) listener.onFileTransferCompleted(data.length);
        return true;
    }

    /**
     * Asks the device for the CRC of what it received and compares it with the image's.
     */
    public static boolean otaCalculateCrc(String address, RazerBleAdapter adapter, byte[] data) {
        byte[] reply = send(address, adapter, TIMEOUT, CALCULATE_CRC);
        byte[] expected = ByteArrayhelper.CRC16(data);
        return reply != null && reply.length > 3 && reply[1] == 0 && reply[2] == expected[0] && reply[3] == expected[1];
    }

    public static boolean flash(String address, RazerBleAdapter adapter) {
        return command(address, adapter, ERASE_TIMEOUT, FLASH, REGION_MAIN);
    }

    public static boolean flashAI(String address, RazerBleAdapter adapter) {
        return command(address, adapter, ERASE_TIMEOUT, FLASH, REGION_AI);
    }

    /**
     * The device restarts at once and may not answer, so nothing waits for a reply.
     */
    public static void reboot(String address, RazerBleAdapter adapter) {
        try {
            adapter.sendSchronizedCommandByAddress(address, new byte[]{REBOOT}, 0);
        } catch (BleDeviceTimeoutException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
