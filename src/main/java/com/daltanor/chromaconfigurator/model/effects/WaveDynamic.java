/*
 * Wave effect generated dynamically rather than by firmware, holding only a direction. It extends
 * Effect directly, so instanceof Wave checks do not match it, and equals adds a direction
 * comparison to the base comparison.
 */
package com.daltanor.chromaconfigurator.model.effects;

public class WaveDynamic extends Effect {
    public static final String EFFECT_NAME = "waveDynamic";

    private Direction direction;

    WaveDynamic(int[] colors, Direction direction) {
        super(colors);
        this.direction = direction;
        generationType = GenerationType.DYNAMIC;
        effectName = WaveDynamic.EFFECT_NAME;
    }

    public Direction getDirection() {
        return direction;
    }

    @Override
    public boolean equals(Object otherObj) {
        if (!super.equals(otherObj)) {
            return false;
        }

        if (!(otherObj instanceof WaveDynamic)) {
            return false;
        }

        return ((WaveDynamic) otherObj).getDirection() == this.getDirection();
    }

    /**
     * Returns the same text as Wave, so this string cannot tell the two kinds apart.
     */
    @Override
    public String toString() {

        return "Wave";
    }

    public enum Direction {
        LeftToRight,
        RightToLeft
    }
}
