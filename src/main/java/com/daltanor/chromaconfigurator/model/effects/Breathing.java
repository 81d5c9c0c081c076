/*
 * A breathing effect with a rate; its generation type stays at the inherited FIRMWARE default, and
 * equality adds the rate to the base comparison.
 */
package com.daltanor.chromaconfigurator.model.effects;

import androidx.annotation.NonNull;

public class Breathing extends Effect {

    public static final String EFFECT_NAME = "breathing";
    public int rate;

    Breathing(int[] colors) {
        super(colors);
        effectName = EFFECT_NAME;
    }


    @Override
    public boolean equals(Object obj) {
        // The base check already covers name, type, arrays and profile target, so a differing rate
        // alone makes two breathing effects unequal.
        if (!super.equals(obj)) return false;

        if (!(obj instanceof Breathing)) return false;
        return rate == ((Breathing) obj).rate && profileTarget == ((Breathing) obj).profileTarget;
    }

    @NonNull
    @Override
    public String toString() {
        return "Breathing";
    }
}
