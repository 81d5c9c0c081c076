/*
 * A RelativeLayout that adds a set number of centred circle views and drives them with one
 * AnimatorSet. Each circle scales from 1 to the scale factor while fading to transparent, looping
 * forever. The circles' start delays are spread evenly over one duration, so they leave the centre
 * one after another. startRippleAnimation shows the circles and starts the set, and
 * stopRippleAnimation ends it and hides them. The animationRunning flag turns a repeated call to
 * either into a no-op. Every circle draws with the layout's shared paint and strokeWidth, both
 * fixed in the constructor.
 */
package com.daltanor.commonbluetooth.base.bluetooth.custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.daltanor.commonbluetooth.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Concentric circles that grow from the centre and fade out, one after another, while the
 * animation runs. Attributes: rb_color, rb_strokeWidth, rb_radius, rb_duration, rb_rippleAmount,
 * rb_scale and rb_type (fillRipple or strokeRipple).
 */
public class RippleBackground extends RelativeLayout {
    /**
     * This is the rb_type value for filled circles; any other value draws outlines.
     */
    private static final int FILL_RIPPLE = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<View> rippleViews = new ArrayList<>();
    private final AnimatorSet animatorSet = new AnimatorSet();
    private float strokeWidth;
    /**
     * Lets start and stop act only when the state actually changes.
     */
    private boolean animationRunning = false;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground);
        int color = a.getColor(R.styleable.RippleBackground_rb_color, Color.WHITE);
        strokeWidth = a.getDimension(R.styleable.RippleBackground_rb_strokeWidth, 2 * density);
        float radius = a.getDimension(R.styleable.RippleBackground_rb_radius, 64 * density);
        int duration = a.getInt(R.styleable.RippleBackground_rb_duration, 3000);
        // Keeps at least one ripple, which also keeps the delay division below from dividing by
        // zero.
        int amount = Math.max(1, a.getInt(R.styleable.RippleBackground_rb_rippleAmount, 6));
        float scale = a.getFloat(R.styleable.RippleBackground_rb_scale, 6f);
        int type = a.getInt(R.styleable.RippleBackground_rb_type, FILL_RIPPLE);
        a.recycle();

        paint.setColor(color);
        if (type == FILL_RIPPLE) {
            // A filled circle has no stroke, so the inset in RippleView.onDraw drops to zero and
            // the circle fills its view.
            strokeWidth = 0;
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }

        // Each view is sized to fit the radius plus the stroke on both sides, so an outline is not
        // clipped. A 64 px radius with a 2 px stroke gives a 132 px square.
        int size = (int) (2 * (radius + strokeWidth));
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < amount; i++) {
            RippleView rippleView = new RippleView(context);
            LayoutParams params = new LayoutParams(size, size);
            params.addRule(CENTER_IN_PARENT, TRUE);
            addView(rippleView, params);
            rippleViews.add(rippleView);
            // Spaces the start times evenly: a 3000 ms duration with 6 ripples gives delays of 0,
            // 500, 1000, 1500, 2000 and 2500 ms. The multiplication is done in long.
            long delay = (long) i * duration / amount;
            // The three animators of a view share one delay and duration, so growth and fade stay
            // in step.
            animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "scaleX", 1f, scale), delay, duration));
            animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "scaleY", 1f, scale), delay, duration));
            animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "alpha", 1f, 0f), delay, duration));
        }
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(animators);
    }

    /**
     * Makes one animator loop from its start value after an initial delay. With ValueAnimator, the
     * start delay comes only before the first run, not between repeats, so the stagger holds.
     */
    private static ObjectAnimator repeating(ObjectAnimator animator, long delay, long duration) {
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        return animator;
    }

    public void startRippleAnimation() {
        if (!animationRunning) {
            for (View rippleView : rippleViews) {
                rippleView.setVisibility(VISIBLE);
            }
            animatorSet.start();
            animationRunning = true;
        }
    }

    public void stopRippleAnimation() {
        if (animationRunning) {
            animatorSet.end();
            for (View rippleView : rippleViews) {
                rippleView.setVisibility(INVISIBLE);
            }
            animationRunning = false;
        }
    }

    /**
     * A non-static inner class, so it reads the layout's paint and strokeWidth directly.
     */
    private class RippleView extends View {
        RippleView(Context context) {
            super(context);
            // Hidden until startRippleAnimation makes it visible.
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Half the shorter side is both the centre and the outer radius. Subtracting
            // strokeWidth keeps an outline inside the bounds: in a 132 px view with a 2 px stroke,
            // the circle's radius is 64.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
        }
    }
}
