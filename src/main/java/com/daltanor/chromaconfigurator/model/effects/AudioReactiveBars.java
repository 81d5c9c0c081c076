/*
 * A variant of the audio-reactive effect whose constructor overwrites the name after the parent's,
 * so equals tells bars apart from plain audio-reactive effects.
 */
package com.daltanor.chromaconfigurator.model.effects;

import androidx.annotation.NonNull;

public class AudioReactiveBars extends AudioReactive {

    public static final String EFFECT_NAME = "audioreactivebars";

    AudioReactiveBars(int[] colors) {
        super(colors);
        generationType = GenerationType.DYNAMIC;
        effectName = EFFECT_NAME;
    }

    @NonNull
    @Override
    public String toString() {
        return "Audio Reactive bars";
    }
}
