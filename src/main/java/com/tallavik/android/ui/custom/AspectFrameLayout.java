package com.tallavik.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the background video surface: it fills its parent's height and takes the width the
 * video's aspect ratio needs (wider than the screen crops the sides). With parallax it is made
 * wider still, so the tilt margins of BgCustomizableActivity never show an edge.
 */
public class AspectFrameLayout extends FrameLayout {
    /** Extra width on each side for the parallax shift (BgCustomizableActivity moves up to 250 px). */
    private static final int PARALLAX_EXTRA = 250;
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mParallax;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoDimension(int width, int height, boolean parallax) {
        mVideoWidth = width;
        mVideoHeight = height;
        mParallax = parallax;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int wanted = (int) ((long) height * mVideoWidth / mVideoHeight);
            if (wanted < width) {
                height = (int) ((long) width * mVideoHeight / mVideoWidth);
                wanted = width;
            }
            if (mParallax) {
                wanted += 2 * PARALLAX_EXTRA;
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(wanted, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
