package com.daltanor.chromaconfigurator.model.dynamicEffects.filechroma;

/**
 * One frame of a 1D animation: its duration in seconds and one colour per LED.
 */
class FChromaSDKColorFrame1D {
    private float duration;
    private int[] colors;

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public int[] getColors() {
        return colors;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }
}
