/*
 * A VideoView that enlarges its measured size so the video fills the given space and recentres it.
 * onMeasure lets the superclass measure first, then compares that result with the space offered by
 * the measure specs. It stores how far the enlarged box overhangs that space in leftAdjustment and
 * topAdjustment. layout then moves all four edges by those offsets, so onMeasure must run before
 * layout for the offsets to match the current size.
 */
package com.tallavik.android.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CenterCropVideoView extends VideoView
{

	public CenterCropVideoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public CenterCropVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CenterCropVideoView(Context context)
	{
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();

		// getDefaultSize with a default of 0 returns the spec's size for AT_MOST or EXACTLY and 0
		// for UNSPECIFIED.
		int size = getDefaultSize(0, widthMeasureSpec);

		int height = getDefaultSize(0, heightMeasureSpec);
		leftAdjustment = 0;
		topAdjustment = 0;

		// The superclass kept the full offered width, so the video box is shorter than the space.
		// Its width is scaled to fill the height, e.g. 1080x608 offered 1080x1920 gives ratio
		// 1.776, newWidth 3410 and leftAdjustment -1165.
		if (measuredWidth == size)
		{
			float ratio = (float)measuredWidth / measuredHeight;
			int newWidth = (int)(ratio * height);
			setMeasuredDimension(newWidth, height);
			leftAdjustment = -(newWidth - size)/2;
		}
		else if (measuredWidth > measuredHeight)
		{
			float ratio = (float)measuredHeight / measuredWidth;
			int newHeight = (int)(size * ratio);
			setMeasuredDimension(size, newHeight);
			topAdjustment = -(newHeight-height)/2;
			leftAdjustment = 0;
			System.out.print("");
		}
		else
		{
			// Keeps the superclass height at the offered width; leftAdjustment works out to zero
			// here, so only the vertical offset applies.
			setMeasuredDimension(size, measuredHeight);
			leftAdjustment = -(measuredWidth-measuredWidth)/2;
			topAdjustment = -(measuredHeight-height)/2;
			System.out.print("");
		}
		System.out.print("");
	}

	/**
	 * Horizontal shift in pixels applied by layout, recomputed on every measure pass.
	 */
	private int leftAdjustment = 0;

	private int topAdjustment = 0;

	// Shift the view by the offsets computed in onMeasure to center the video
	@Override
	public void layout(int l, int t, int r, int b)
	{
		// Both edges of each axis move by the same amount, so the measured width and height are
		// preserved while the box slides.
		l += leftAdjustment;
		t += topAdjustment;
		r += leftAdjustment;
		b += topAdjustment;
		super.layout(l, t, r, b);
	}
}
