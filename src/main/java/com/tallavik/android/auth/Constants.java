package com.tallavik.android.auth;

/**
 * Constants of the account SDK.
 */
public class Constants {
    /** Prefix of the hashed device id sent in the JWT. */
    public static String salt = "mkit.device.";
}
