/*
 * Spectrum effect whose public rate is written to storage and read back by EffectFactory.
 */
package com.daltanor.chromaconfigurator.model.effects;

import java.util.Arrays;

public class Spectrum extends Effect {
    public static final String EFFECT_NAME = "spectrum";
    public int rate;

    Spectrum(int[] colors) {
        super(colors);
        effectName = Spectrum.EFFECT_NAME;
    }

    /**
     * Decides equality from rate, color contents and profileTarget only, without calling
     * super.equals. A null or non-Spectrum argument gives false.
     */
    @Override
    public boolean equals(Object otherObj) {
        if (otherObj == null) return false;

        if (!(otherObj instanceof Spectrum)) {
            return false;
        }

        Spectrum otherSpectrum = (Spectrum) otherObj;
        if (this.rate != otherSpectrum.rate) return false;

        if (!Arrays.equals(this.colors, otherSpectrum.colors)) return false;

        return this.profileTarget == otherSpectrum.profileTarget;
    }

    @Override
    public String toString() {

        return "Spectrum";
    }
}
