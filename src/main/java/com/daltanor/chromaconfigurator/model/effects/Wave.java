/*
 * Firmware-generated wave effect that holds a direction, a rate and a pattern number along with
 * the base colors. EffectFactory stores the direction by ordinal, so the order of the Direction
 * constants is part of the saved format.
 */
package com.daltanor.chromaconfigurator.model.effects;

public class Wave extends Effect {
    public static final String EFFECT_NAME = "wave";

    private Direction direction;
    private int rate;
    private int wavePattern;

    Wave(int[] colors, Direction direction, int rate, int wavePattern) {
        super(colors);
        this.direction = direction;
        generationType = GenerationType.FIRMWARE;
        this.rate = rate;
        this.wavePattern = wavePattern;
        effectName = Wave.EFFECT_NAME;
    }

    public int getRate() {
        return rate;
    }

    public Wave.Direction getDirection() {
        return direction;
    }

    /**
     * Adds direction, rate, pattern and profileTarget to the base comparison, which must pass
     * first.
     */
    @Override
    public boolean equals(Object otherObj) {
        if (!super.equals(otherObj)) {
            return false;
        }

        if (!(otherObj instanceof Wave)) {
            return false;
        }

        Wave otherWave = (Wave) otherObj;

        if (this.direction != otherWave.getDirection()) return false;

        if (this.rate != otherWave.rate) return false;

        if (this.wavePattern != otherWave.wavePattern) return false;

        return this.profileTarget == otherWave.profileTarget;
    }

    public int getWavePattern() {
        return wavePattern;
    }


    /**
     * Returns false only for rates 2000 and 2346. Every other value, including 0 and negative
     * numbers, returns true.
     */
    public static boolean rateSpeedSupport(int rate) {
        if (rate == 2000 || rate == 2346)
            return false;

        return true;
    }


    @Override
    public String toString() {

        return "Wave";
    }

    /**
     * Saved by ordinal: 0 is LeftToRight and 1 is RightToLeft. Reordering these constants changes
     * how stored effects load.
     */
    public enum Direction {
        LeftToRight,
        RightToLeft
    }
}
