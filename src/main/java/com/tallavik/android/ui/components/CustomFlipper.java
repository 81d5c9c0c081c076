/*
 * A FrameLayout that shows its children one at a time and slides the next one in from the right on
 * a timer. startFlipping snapshots the current children into an array, detaches them all and
 * reattaches only the current one. It then posts showTwomax, which every mDuration milliseconds
 * adds the next child, animates it in, removes the previous child when the slide ends, and reposts
 * itself. stopFlipping cancels the pending showTwomax post. mRunnable is a second cycle that keeps
 * every child attached and toggles visibility instead; none of the shown methods post it.
 */
package com.tallavik.android.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class CustomFlipper extends FrameLayout {

    /**
     * Index into the children snapshot of the view currently shown.
     */
    private int mCurrentIndex = 0;
    /**
     * Pause in milliseconds between slides; setDuration affects the next repost.
     */
    private long mDuration = 3000;

    public CustomFlipper(Context context) {
        super(context);
    }

    public CustomFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFlipper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDuration(long millis) {
        mDuration = millis;
    }

    public void startFlipping() {
        // The snapshot must be taken before the first removeAllViews, because afterwards only one
        // child stays attached; later starts reuse it, so children added after the first start are
        // ignored. With no children, indexing children[mCurrentIndex] fails.
        if (children == null) {

            children = new View[getChildCount()];
            for (int i = 0; i < getChildCount(); i++) {
                children[i] = getChildAt(i);
            }
        }
        // Leaves exactly one attached child at index 0, which showTwomax relies on when it reads
        // positions 0 and 1.
        removeAllViews();
        addView(children[mCurrentIndex]);
        // Each call queues another self-reposting chain, so stopFlipping should come before
        // restarting.
        postDelayed(showTwomax, mDuration);
    }

    public void stopFlipping() {
        // Only pending posts are removed; a slide already running still finishes and removes its
        // old view.
        removeCallbacks(showTwomax);
    }

    private View[] children;

    public Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            int showPrevious = mCurrentIndex;
            mCurrentIndex++;
            // Wraps by attached child count, e.g. with 3 children index 2 advances to 3, which
            // exceeds 2 and becomes 0.
            if (mCurrentIndex > getChildCount() - 1) mCurrentIndex = 0;

            final View toHide = getChildAt(showPrevious);
            final View toShow = getChildAt(mCurrentIndex);
            toShow.setVisibility(View.VISIBLE);
            // Starts the view one full container width to the right and moves it to its resting
            // position.
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(getWidth(), 0, 0, 0);
            translateAnimation.setDuration(300);

            toShow.startAnimation(translateAnimation);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toHide.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            CustomFlipper.this.postDelayed(this, mDuration);
        }
    };

    public Runnable showTwomax = new Runnable() {
        @Override
        public void run() {
            // With fewer than two children it returns without reposting, which ends the chain
            // until startFlipping is called again.
            if (children.length < 2)
                return;
            int showPrevious = mCurrentIndex;
            mCurrentIndex++;

            if (mCurrentIndex >= children.length)
                mCurrentIndex = 0;
            try {
                // addView throws IllegalStateException if the view still has a parent, for
                // instance when the earlier slide has not yet removed it; the error is swallowed
                // and the tick carries on with whatever is attached.
                addView(children[mCurrentIndex]);
            } catch (IllegalStateException ex) {

            }
            // Expects the old view at index 0 and the just-added view at index 1.
            final View toHide = getChildAt(0);
            final View toShow = getChildAt(1);
            toShow.setVisibility(View.VISIBLE);
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(getWidth(), 0, 0, 0);
            translateAnimation.setInterpolator(new DecelerateInterpolator());
            translateAnimation.setDuration(200);

            toShow.startAnimation(translateAnimation);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toHide.setVisibility(View.INVISIBLE);
                    // Removing the old view returns the container to a single child at index 0 for
                    // the next tick.
                    removeView(toHide);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Reposts itself, so the cycle runs until stopFlipping or until fewer than two
            // children remain.
            CustomFlipper.this.postDelayed(this, mDuration);
        }
    };
}
