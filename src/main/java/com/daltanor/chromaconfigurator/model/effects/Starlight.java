/*
 * Firmware-generated starlight effect with a public rate. EffectFactory builds it from zero, one
 * or two colors, and the no-color form passes the single value 0.
 */
package com.daltanor.chromaconfigurator.model.effects;

public class Starlight extends Effect {

    public static final String EFFECT_NAME = "starlight";
    public int rate = 0;

    Starlight(int[] colors) {
        super(colors);
        generationType = GenerationType.FIRMWARE;
        effectName = Starlight.EFFECT_NAME;
    }

    /**
     * Requires the base comparison to pass first, then an equal rate and profileTarget.
     */
    @Override
    public boolean equals(Object otherObj) {
        if (!super.equals(otherObj)) {
            return false;
        }

        if (!(otherObj instanceof Starlight)) {
            return false;
        }

        Starlight otherStarlight = (Starlight) otherObj;

        if (this.rate != otherStarlight.rate) return false;
        return this.profileTarget == otherStarlight.profileTarget;
    }

    @Override
    public String toString() {
        return "Starlight";
    }
}
