/*
 * Holds the frames of an animation for a device whose LEDs form a single line, and serves them by
 * index through the AnimationBase contract. The file reader fills the list returned by getFrames
 * directly. getColorFrames wraps the one color row in a one-row matrix, so both animation kinds
 * hand out int[][].
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects.filechroma;

import android.graphics.Color;
import android.widget.ImageView;

import java.util.ArrayList;

class Animation1D extends AnimationBase {

    private EChromaSDKDevice1DEnum mDevice;
    /**
     * getFrames returns this list itself, so any frames appended there become part of the
     * animation.
     */
    private ArrayList<FChromaSDKColorFrame1D> mFrames;
    public Animation1D()
    {
        mDevice = EChromaSDKDevice1DEnum.DE_ChromaLink;
        mFrames = new ArrayList<>();
    }

    public EChromaSDKDeviceTypeEnum getDeviceType() {
        return EChromaSDKDeviceTypeEnum.DE_1D;
    }

    public EChromaSDKDevice1DEnum getDevice() {
        return mDevice;
    }

    public void setDevice(EChromaSDKDevice1DEnum mDevice) {
        this.mDevice = mDevice;
    }

    public ArrayList<FChromaSDKColorFrame1D> getFrames() {
        return mFrames;
    }

    public int getFrameCount()
    {
        return mFrames.size();
    }

    public float getDuration(int i)
    {
        if ((i >= 0) && (i < mFrames.size())) {
            return mFrames.get(i).getDuration();
        }
        // An index outside the frames falls back to 0.033 seconds instead of throwing.
        return 0.033F;
    }


    public void showFrame(ArrayList<ArrayList<ImageView>> viewArrayList, int i)
    {
        if ((i >= 0) && (i < mFrames.size()))
        {
            // The LED count comes from the device, not from the frame. The color array and the
            // first row of views must each hold at least this many entries.
            int j = FChromaAnimationAPI.GetMaxLeds(getDevice());
            FChromaSDKColorFrame1D frame1D = (FChromaSDKColorFrame1D)mFrames.get(i);
            int[] arrayOfInt = frame1D.getColors();
            for (int k = 0; k < j; k++) {

                ImageView view = viewArrayList.get(0).get(k);

                int c = arrayOfInt[k];
                int r = FChromaAnimationAPI.GetRed(c);
                int g = FChromaAnimationAPI.GetGreen(c);
                int b = FChromaAnimationAPI.GetBlue(c);
                view.setBackgroundColor(Color.rgb(r,g,b));
            }
        }
    }
    public int[][] getColorFrames(int i)
    {
        return new int[][]{mFrames.get(i).getColors()};
    }
}
