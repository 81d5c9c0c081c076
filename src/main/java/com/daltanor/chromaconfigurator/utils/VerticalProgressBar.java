/*
 * Skips ProgressBar's own drawing: onDraw paints one rectangle whose top edge rises as progress
 * grows.
 */
package com.daltanor.chromaconfigurator.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A progress bar that fills from the bottom up, in its progress tint colour.
 */
public class VerticalProgressBar extends ProgressBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style gives a determinate bar, and setMax(100) makes progress a
        // percentage.
        super(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal);
        setIndeterminate(false);
        setMax(100);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        ColorStateList tint = getProgressTintList();
        paint.setColor(tint != null ? tint.getDefaultColor() : Color.BLACK);
        // Top is measured down from the view's top, so progress 25 of 100 on a 200 px view gives
        // top 150 and fills the lowest 50 px.
        float top = getHeight() * (1f - getProgress() / (float) getMax());
        canvas.drawRect(0, top, getWidth(), getHeight(), paint);
    }
}
