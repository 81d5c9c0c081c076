/*
 * An audio-reactive effect produced by firmware; it shows the same display text as the dynamic
 * AudioReactive, yet equals still separates the two because their generation type and name differ.
 */
package com.daltanor.chromaconfigurator.model.effects;

import androidx.annotation.NonNull;

public class AudioReactiveFirmware extends Effect {

    public static final String EFFECT_NAME = "audioreactivefirmware";

    float sensitivity;

    AudioReactiveFirmware(int[] colors) {
        super(colors);
        generationType = GenerationType.FIRMWARE;
        effectName = EFFECT_NAME;
    }

    public float getSensitivity() {
        return sensitivity;
    }

    @NonNull
    @Override
    public String toString() {
        return "Audio Reactive";
    }
}
