package com.daltanor.commonbluetooth.base.ota;

/**
 * The kinds of image in a firmware package.
 */
public class Firmware {
    public enum TYPE {
        /** the device's own firmware */
        CT,
        /** the language (voice prompt) data */
        AD,
        /** the AI co-processor image, flashed to its own region */
        AI
    }
}
