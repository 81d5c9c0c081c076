/*
 * Fades the whole grid through mColors one colour at a time, starting from black, with each fade
 * lasting one 8-second ValueAnimator run. Each animation update posts a task to nonUIExecutor.
 * That task blends the previous and current colour with GammaEvaluator at the animated fraction,
 * fills the shared frame and hands it to the listener. When a run ends and forceStop is not set,
 * index advances and the animator restarts, so the cycle only ends through stop.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.daltanor.chromaconfigurator.model.ChromaDevice;

public final class SpectrumChromaFrameGenerator extends ChromaFrameGenerator {
    /**
     * Length of one fade in milliseconds.
     */
    private static final long BREATH_SPEED = 8000;//smaller is fast
    /**
     * Count of completed fades. It is written by the end listener and read by executor tasks.
     */
    volatile int index = 0;

    public SpectrumChromaFrameGenerator(ChromaDevice device, int rows, int columns, int... colors) {
        super(device, rows, columns, colors);
        valueAnimator = new ValueAnimator();
        valueAnimator.addUpdateListener(animationListener);
        valueAnimator.setDuration(BREATH_SPEED);
        valueAnimator.setFloatValues(0, 1f);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //repeat until stop is called
                if (!forceStop) {
                    index++;
                    animation.start();
                }
            }
        });
    }

    /**
     * Set by stop and cleared by start. The end listener checks it so that a run ending after stop
     * does not restart.
     */
    boolean forceStop = false;


    private ValueAnimator.AnimatorUpdateListener animationListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(final ValueAnimator animation) {
            if (!nonUIExecutor.isShutdown() && !nonUIExecutor.isTerminating() && !nonUIExecutor.isTerminated()) {
                nonUIExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final float fraction = (float) animation.getAnimatedValue();
                        // The count wraps over the palette. With 3 colours and index 4,
                        // currentIndex is 1 and beforeIndex is 0, so the fade goes from mColors[0]
                        // to mColors[1]. At index 3, currentIndex is 0 and beforeIndex wraps to 2.
                        final int currentIndex = index % (mColors.length);
                        int beforeIndex = currentIndex - 1;
                        if (beforeIndex < 0) {
                            beforeIndex = mColors.length - 1;
                        }

                        final int before;
                        // Only the first fade after construction starts from black. Later fades
                        // start from the previous palette colour.
                        if (index == 0) {
                            before = Color.BLACK;
                        } else {
                            before = mColors[beforeIndex];
                        }

                        // The result is boxed, so it is unboxed here to an ARGB int.
                        final int interpolate = (Integer)GammaEvaluator.getInstance().evaluate(fraction, before, mColors[currentIndex]);

                        for (int r = 0; r < mRows; r++) {
                            for (int c = 0; c < mColumns; c++) {
                                frame[r][c] = interpolate;
                            }
                        }

                        if (mlistener != null && mlistener.get() != null) {
                            mlistener.get().onChromaFrameGenerated(chromaDevice, frame, mColors[mColors.length - 1]);
                        }
                        nonUIExecutor.remove(this);

                    }
                });

            }
        }
    };

    public ChromaFrameGenerator start() {
        // Cleared before starting so the end listener keeps restarting the animator.
        forceStop = false;
        return super.start();
    }

    public void stop() {
        forceStop = true;
        super.stop();
    }

}
