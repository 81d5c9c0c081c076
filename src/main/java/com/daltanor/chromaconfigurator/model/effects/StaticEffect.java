/*
 * Single-color effect; the constructor wraps the color in a one-element array that getColor reads
 * back at index 0.
 */
package com.daltanor.chromaconfigurator.model.effects;

public class StaticEffect extends Effect {
    public static final String EFFECT_NAME = "static";

    StaticEffect(int color) {
        super(new int[]{color});
        effectName = StaticEffect.EFFECT_NAME;
    }

    public int getColor() {
        return colors[0];
    }

    @Override
    public String toString() {
        return "Static";
    }
}
