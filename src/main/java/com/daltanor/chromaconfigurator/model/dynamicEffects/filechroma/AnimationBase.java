/*
 * Common contract for both animation kinds: frame count, per-frame duration, painting a frame onto
 * a grid of ImageViews, and a frame's colors as rows.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects.filechroma;

import android.widget.ImageView;

import java.util.ArrayList;

abstract class AnimationBase {

    public abstract EChromaSDKDeviceTypeEnum getDeviceType();
    public abstract int getFrameCount();
    public abstract float getDuration(int i);

    public abstract void showFrame(ArrayList<ArrayList<ImageView>> viewArrayList, int i);

    public abstract int[][] getColorFrames(int i);

}
