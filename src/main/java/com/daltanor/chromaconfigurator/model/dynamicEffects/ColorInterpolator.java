package com.daltanor.chromaconfigurator.model.dynamicEffects;

/**
 * Colour at a position of a palette: 0 gives the first colour, 1 the last, and the stops are
 * spread evenly in between; two neighbouring stops are blended by GammaEvaluator.
 */
public class ColorInterpolator {

    public static int interpolate(float fraction, int... colors) {
        if (colors.length == 1 || fraction <= 0f) {
            return colors[0];
        }
        if (fraction >= 1f) {
            return colors[colors.length - 1];
        }
        float position = fraction * (colors.length - 1);
        int stop = (int) position;
        return (Integer) GammaEvaluator.getInstance().evaluate(position - stop, colors[stop], colors[stop + 1]);
    }
}
