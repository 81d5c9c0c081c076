package com.daltanor.chromaconfigurator.model.dynamicEffects;

import android.animation.TypeEvaluator;

/**
 * Blends two ARGB ints, with RGB interpolated in linear light and alpha interpolated directly.
 * This shared instance holds no state.
 */
class GammaEvaluator implements TypeEvaluator {


    private static final GammaEvaluator instance = new GammaEvaluator();

    public static GammaEvaluator getInstance() {
        return instance;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be Integer, or the cast throws ClassCastException.
        int startInt = (Integer) startValue;
        float startA = ((startInt >> 24) & 0xff) / 255.0f;
        float startR = EOCF_sRGB(((startInt >> 16) & 0xff) / 255.0f);
        float startG = EOCF_sRGB(((startInt >> 8) & 0xff) / 255.0f);
        float startB = EOCF_sRGB((startInt & 0xff) / 255.0f);

        int endInt = (Integer) endValue;
        float endA = ((endInt >> 24) & 0xff) / 255.0f;
        float endR = EOCF_sRGB(((endInt >> 16) & 0xff) / 255.0f);
        float endG = EOCF_sRGB(((endInt >> 8) & 0xff) / 255.0f);
        float endB = EOCF_sRGB((endInt & 0xff) / 255.0f);

        // Interpolate in linear space, then encode back to sRGB
        float r = OECF_sRGB(startR + (endR - startR) * fraction) * 255.0f;
        float g = OECF_sRGB(startG + (endG - startG) * fraction) * 255.0f;
        float b = OECF_sRGB(startB + fraction * (endB - startB)) * 255.0f;
        // Black to 0xffff0000 at 0.5 gives linear red 0.5, which encodes to about 0.735 and rounds
        // to 188.
        int a = Math.round((startA + (endA - startA) * fraction) * 255.0f) << 24;

        // Alpha is already shifted into place, so the channels are simply ORed together.
        return Math.round(r) << 16 | a | Math.round(g) << 8 | Math.round(b);
    }

    public static float OECF_sRGB(float linear) {
        // Send this function a linear color value
        // between 0.0 and 1.0, and it returns an sRGB gamma encoded value.

        if (linear <= 0.0031308f) {
            // Below this threshold sRGB uses a straight line instead of the power curve.
            return (linear * 12.92f);
        } else {
            return (float) (1.055f * Math.pow(linear, 1.f / 2.4f) - 0.055f);
        }
    }

    public static float EOCF_sRGB(float srgb) {
        // Send this function a decimal sRGB gamma encoded color value
        // between 0.0 and 1.0, and it returns a linearized value.
        if (srgb <= 0.04045f) {
            return srgb / 12.92f;
        } else {
            return (float) Math.pow((srgb + 0.055f) / 1.055f, 2.4f);
        }
    }

}
