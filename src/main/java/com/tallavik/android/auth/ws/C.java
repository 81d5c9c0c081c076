/*
 * Computes an uppercase hexadecimal SHA-1 digest of a string's UTF-8 bytes: sha1Hash digests the
 * text and passes the raw bytes to bytesToHex, which writes two characters from hexArray per byte.
 */
package com.tallavik.android.auth.ws;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class C {
    private static final String TAG = "C";
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String sha1Hash(String toHash) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = toHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();

            hash = bytesToHex(bytes);
        } catch( NoSuchAlgorithmException e ) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch( UnsupportedEncodingException e ) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return hash;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[ bytes.length * 2 ];
        for( int j = 0; j < bytes.length; j++ ) {
            // Masking makes the byte unsigned, e.g. -1 becomes 255, whose high and low nibbles are
            // both 15, giving "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
