package com.daltanor.chromaconfigurator.model.dynamicEffects.filechroma;

/**
 * One frame of a 2D animation: its duration in seconds and one colour per row and column.
 */
class FChromaSDKColorFrame2D {
    private float duration;
    private int[][] colors;

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public int[][] getColors() {
        return colors;
    }

    public void setColors(int[][] colors) {
        this.colors = colors;
    }
}
