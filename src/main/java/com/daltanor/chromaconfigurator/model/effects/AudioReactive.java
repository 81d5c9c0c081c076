/*
 * Describes an audio-reactive lighting effect that is generated dynamically rather than by
 * firmware; the constructor sets the generation type and name that Effect.equals later compares.
 */
package com.daltanor.chromaconfigurator.model.effects;

import androidx.annotation.NonNull;

public class AudioReactive extends Effect {

    public static final String EFFECT_NAME = "audioreactive";

    float sensitivity;

    AudioReactive(int[] colors) {
        super(colors);
        generationType = GenerationType.DYNAMIC;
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
