/*
 * Static helpers for byte work: an XOR checksum over a datagram, hex text in wrapped or flat form,
 * splitting a CRC value into two bytes, and single-bit test and set.
 */
package com.daltanor.commonbluetooth.base.ble;

import java.util.ArrayList;

public class ByteArrayhelper {

    /**
     * To calculate checksum once datagram (array of bytes) has been formed
     */
    public static Byte getCheckSum(final ArrayList<Byte> datagram) {

        int dLen = datagram.size();

        byte chk = 0;
        int m2Bytes = 2;

        //Exclude first and second bytes
        for (int i = m2Bytes; i < dLen; i++) {
            // XOR of the bytes from index 2 onward; e.g. [AA, BB, 01, 02, 04] gives 01^02^04 = 07,
            // and a list of two or fewer bytes gives 0.
            chk ^= datagram.get(i);
        }
        return chk;
    }

    public static String toString(byte b) {
        return String.format("%02X", b);
    }

    public static String toString(byte[] array) {
        StringBuffer b = new StringBuffer();
        b.append("\n");
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                b.append(" " + String.format("%02X", array[i]));
                // Output starts with a newline and breaks after every eighth byte; a null array
                // yields only that newline.
                if ((i + 1) % 8 == 0) {
                    b.append("\n");
                }
            }
        }
        return b.toString();
    }


    public static String toStringFlat(byte[] array) {
        StringBuffer b = new StringBuffer();
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                b.append(" " + String.format("%02X", array[i]));
            }
        }
        return b.toString();
    }

    public static byte[] CRC16(byte[] data) {
        int calculatedCRC = Crc16.ComputeCRC16(data);
        byte[] out = new byte[2];
        // Low byte first: a CRC of 0x1234 becomes {0x34, 0x12}.
        out[0] = (byte) (calculatedCRC & 0x00FF);
        out[1] = (byte) ((calculatedCRC >> 8) & 0x00FF);

        return out;
    }

    public static boolean isSet(byte target, int n) {
        // Shift binds looser than subtraction, so n counts from 1: n = 1 tests bit 0 (mask 0x01).
        // setBit below counts from 0.
        int mask = 1 << n - 1;
        int zeroMask = target & mask;
        boolean res = zeroMask >= 1;
        return res;
    }

    public static byte setBit(byte target, int n, boolean isSet) {
        if (isSet) {
            target |= 1 << n;
        } else {
            target &= ~(1 << n);
        }
        return target;
    }

}
