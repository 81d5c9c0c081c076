/*
 * Holds the frames of an animation for a device whose LEDs form a grid of rows and columns, and
 * serves them by index through the AnimationBase contract. The file reader appends to the list
 * returned by getFrames. showFrame paints one view per LED, taking each color from the frame's
 * matrix.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects.filechroma;

import android.graphics.Color;
import android.widget.ImageView;

import java.util.ArrayList;

class Animation2D extends AnimationBase {

    private EChromaSDKDevice2DEnum mDevice;


    /**
     * getFrames returns this list as it is, so the reader's appends land here.
     */
    private ArrayList<FChromaSDKColorFrame2D> mFrames;

    public Animation2D()
    {
        mDevice = EChromaSDKDevice2DEnum.DE_Keyboard;
        mFrames = new ArrayList<>();
    }

    public EChromaSDKDeviceTypeEnum getDeviceType() {
        return EChromaSDKDeviceTypeEnum.DE_2D;
    }

    public EChromaSDKDevice2DEnum getDevice() {
        return mDevice;
    }

    public void setDevice(EChromaSDKDevice2DEnum mDevice) {
        this.mDevice = mDevice;
    }

    public ArrayList<FChromaSDKColorFrame2D> getFrames() {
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
        // Out-of-range indices return 0.033 seconds instead of throwing.
        return 0.033F;
    }


    public void showFrame(ArrayList<ArrayList<ImageView>> viewArrayList, int i)
    {
        // An invalid index leaves every view unchanged.
        if ((i >= 0) && (i < mFrames.size()))
        {
            // The grid size comes from the device. Each frame's color matrix and the view grid,
            // both indexed [row][column], must be at least this large.
            int j = FChromaAnimationAPI.GetMaxRow(getDevice());
            int k = FChromaAnimationAPI.GetMaxColumn(getDevice());
            FChromaSDKColorFrame2D frame2D = (FChromaSDKColorFrame2D)mFrames.get(i);
            int[][] arrayOfInt = frame2D.getColors();
            for (int rr = 0; rr < j; rr++) {

                int r = rr;
                int[] arrayOfInt2 = arrayOfInt[r];

                for (int cc = 0; cc < k; cc++) {
                    int c = cc;
                    ImageView view = viewArrayList.get(r).get(c);

                    int color = arrayOfInt2[c];

                    int red = FChromaAnimationAPI.GetRed(color);

                    int g = FChromaAnimationAPI.GetGreen(color);

                    int b = FChromaAnimationAPI.GetBlue(color);
                    view.setBackgroundColor(Color.rgb(red,g,b));
                }
            }
        }
    }

    public int[][] getColorFrames(int i)
    {
        return mFrames.get(i).getColors();
    }
}
