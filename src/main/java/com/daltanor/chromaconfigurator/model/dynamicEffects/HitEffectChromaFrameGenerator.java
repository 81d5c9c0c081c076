/*
 * Lights a band of columns along one edge of a Chroma device grid in a repeated flash. A
 * ValueAnimator runs from 0 to 1 over 300 ms, and each update queues a task on nonUIExecutor. That
 * task picks a colour from mColors for the current fraction, paints the band into the shared frame
 * and hands the frame to the listener. When a run ends, the end listener restarts the animator
 * while currentCounter is below mFlashCount, then queues a task that blanks the frame. start()
 * resets the counter before delegating to the base class.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.daltanor.chromaconfigurator.model.ChromaDevice;

public class HitEffectChromaFrameGenerator extends ChromaFrameGenerator {
    /**
     * Chooses the edge the band grows from; any value other than LEFT is handled as the right
     * edge.
     */
    LOCATION mlocation;

    private final int mFlashCount;
    private final float mThickness;
    /**
     * Counts restarts so far; start() zeroes it so a generator can be run again.
     */
    int currentCounter = 0;

    HitEffectChromaFrameGenerator(ChromaDevice chromaDevice, LOCATION location, int flashCount, float
            thickness, int rows, int cols, int... colors) {
        super(chromaDevice, rows, cols, colors);
        mlocation = location;
        mThickness = thickness;
        mFlashCount = flashCount;

        valueAnimator = new ValueAnimator();
        valueAnimator.addUpdateListener(animationListener);
        valueAnimator.setDuration(300);
        valueAnimator.setFloatValues(0, 1);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Restart until the flash count is used up, then clear the device
                if (currentCounter < mFlashCount) {
                    animator.start();
                    currentCounter++;
                } else {
                    sendBlack();
                }
            }
        });
    }

    @Override
    public ChromaFrameGenerator start() {
        currentCounter = 0;
        return super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }

    private void sendBlack() {
        nonUIExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mRows; i++) {
                    for (int j = 0; j < mColumns; j++) {

                        frame[i][j] = 0;
                    }
                }

                if (mlistener != null && mlistener.get() != null) {
                    // The third argument is the last entry of mColors, so an empty colour array
                    // would throw here.
                    mlistener.get().onChromaFrameGenerated(chromaDevice, frame, mColors[mColors.length - 1]);
                }
                nonUIExecutor.remove(this);
            }
        });
    }

    private ValueAnimator.AnimatorUpdateListener animationListener = animation -> {
        // Updates arriving after the executor begins shutting down are dropped, because the
        // executor would reject new tasks.
        if (nonUIExecutor.isShutdown() || nonUIExecutor.isTerminating() || nonUIExecutor.isTerminated())
            return;
        nonUIExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The value is read when the task runs, not when the update fired, so a queued
                // task may paint a later fraction.
                float fraction = (float) animation.getAnimatedValue();

                int color = ColorInterpolator.interpolate(fraction, mColors);
                // The thickness fraction of the width, truncated; for example, 0.3 of 22 columns
                // is 6.6, giving 6.
                int columnAmountAffectedByHit = (int) (mThickness * (mColumns));
                int amountOfCharactersEnabled;

                int startingIndex;
                if (mlocation.equals(LOCATION.LEFT)) {
                    // Clamped to 0..mColumns. Because the bound at the column test is exclusive,
                    // 0.25 of 20 lights columns 0 to 4, which is five columns.
                    amountOfCharactersEnabled = Math.max(Math.min(columnAmountAffectedByHit, mColumns), 0);
                    startingIndex = 0;
                } else {
                    amountOfCharactersEnabled = mColumns;
                    // For the right edge the band ends at the last column; 0.25 of 20 gives 5, so
                    // columns 15 to 19 are lit. A thickness above 1 clamps the start to 0.
                    startingIndex = Math.max(mColumns - columnAmountAffectedByHit, 0);
                }

                Log.e("hitEfffect", "startingIndex:" + (startingIndex) + ", end:" + (amountOfCharactersEnabled));

                for (int i = 0; i < mRows; i++) {
                    for (int j = 0; j < mColumns; j++) {
                        // Cells outside the band are not written, so they keep whatever the frame
                        // held from earlier updates.
                        if (j >= startingIndex && j < amountOfCharactersEnabled) {
                            frame[i][j] = color;
                        }
                    }
                }
                if (mlistener != null && mlistener.get() != null) {
                    mlistener.get().onChromaFrameGenerated(chromaDevice, frame, mColors[mColors.length - 1]);
                }
                nonUIExecutor.remove(this);

            }
        });
    };

    /**
     * Package-private, so outside callers choose the edge through the factory's public LOCATION,
     * which is mapped onto this one.
     */
    enum LOCATION {
        RIGHT, LEFT
    }

}
