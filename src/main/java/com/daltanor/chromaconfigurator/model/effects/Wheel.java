/*
 * Firmware-generated wheel effect that holds a direction, a rate and a pattern number along with
 * the base colors. It mirrors Wave, and EffectFactory saves it under the same "direction" and
 * "rate" keys, with "wheelPattern" for the pattern.
 */
package com.daltanor.chromaconfigurator.model.effects;

public class Wheel extends Effect {
    public static final String EFFECT_NAME = "wheel";

    private Direction direction;
    private int rate;
    private int wheelPattern;

    Wheel(int[] colors, Direction direction, int rate, int wheelPattern) {
        super(colors);
        this.direction = direction;
        generationType = GenerationType.FIRMWARE;
        this.rate = rate;
        this.wheelPattern = wheelPattern;
        effectName = Wheel.EFFECT_NAME;
    }

    public int getRate() {
        return rate;
    }

    public Wheel.Direction getDirection() {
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

        if (!(otherObj instanceof Wheel)) {
            return false;
        }

        Wheel otherWheel = (Wheel) otherObj;

        if (this.direction != otherWheel.getDirection()) return false;

        if (this.rate != otherWheel.rate) return false;

        if (this.wheelPattern != otherWheel.wheelPattern) return false;

        return this.profileTarget == otherWheel.profileTarget;
    }

    public int getWheelPattern() {
        return wheelPattern;
    }

    /**
     * Returns false only for rates 2000 and 2346, which are the same two values Wave rejects.
     */
    public static boolean rateSpeedSupport(int rate) {
        if (rate == 2000 || rate == 2346)
            return false;

        return true;
    }

    @Override
    public String toString() {

        return "Wheel";
    }

    /**
     * Saved by ordinal: 0 is Clockwise and 1 is CounterClockwise. Reordering these constants
     * changes how stored wheels load.
     */
    public enum Direction {
        Clockwise, CounterClockwise
    }
}
