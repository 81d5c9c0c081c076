/*
 * Wraps a byte array named fft in a public field, stored as passed without copying.
 */
package com.daltanor.chromaconfigurator.model.audioData;

public class Fdata {
    public byte[] fft;

    public Fdata(byte[] fft) {
        this.fft = fft;
    }
}
