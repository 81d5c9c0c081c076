/*
 * Flashes the grid in 100 ms animator runs, restarting from onAnimationEnd a set number of times
 * before notifying the listener and stopping. Each update queues an executor task that picks a
 * color from mColors at the animated fraction, fills the frame and delivers it; if no listener is
 * present for more than 30 updates, the effect stops itself.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.daltanor.chromaconfigurator.model.ChromaDevice;

public class FlashEffectChromaFrameGenerator extends ChromaFrameGenerator {


    /**
     * -1 means flash until stop is called.
     */
    private int mFlashCount;

    FlashEffectChromaFrameGenerator(ChromaDevice chromaDevice, int flashCount, int mColumns, int mRows, int... mColors) {
        super(chromaDevice, mColumns, mRows, mColors);


        mFlashCount = flashCount;

        valueAnimator = new ValueAnimator();
        valueAnimator.addUpdateListener(animationListener);
        valueAnimator.setDuration(100);
        valueAnimator.setFloatValues(0, 1);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Counting from 0, each end with currentCounter at or below mFlashCount restarts
                // and increments; e.g. with mFlashCount 2 the ends see 0, 1 and 2 and restart,
                // then 3 > 2 ends the effect, so the animator runs four times.
                if ((currentCounter > mFlashCount) && mFlashCount != -1) {

                    if (mlistener != null && mlistener.get() != null) {
                        mlistener.get().onChromaFrameGeneratorEnd();
                    }

                    stop();

                } else {
                    animation.start();
                    currentCounter++;
                }

            }
        });
    }


    int currentCounter = 0;
    /**
     * Queues a task that zeroes every cell of the frame and delivers it with the last color as
     * accent.
     */
    private void sendBlack() {
        nonUIExecutor.execute(new Runnable() {
            @Override
            public void run() {


                int i, j;

                for (i = 0; i < mRows; i++) {
                    for (j = 0; j < mColumns; j++) {
                        frame[i][j] = 0;
                    }
                }

                if (mlistener != null) {
                    mlistener.get().onChromaFrameGenerated(chromaDevice, frame, mColors[(mColors.length - 1)]);
                }

                nonUIExecutor.remove(this);

            }
        });
    }

    private int errorCount = 0;
    private ValueAnimator.AnimatorUpdateListener animationListener = animation -> {
        if (nonUIExecutor.isShutdown() || nonUIExecutor.isTerminating() || nonUIExecutor.isTerminated()) {
            return;
        }

        nonUIExecutor.execute(new Runnable() {

            @Override
            public void run() {

                float value = (float) animation.getAnimatedValue();
                int color = ColorInterpolator.interpolate(value, mColors);

                int i, j;

                // With halfPoint at mColumns-1 the check holds for every column, e.g. 22 columns
                // gives j from 0 to 21, all at or below 21, so each whole row is filled.
                int halfPoint = mColumns-1;
                for (i = 0; i < mRows; i++) {
                    for (j = 0; j < mColumns; j++) {

                        if (j >= 0 && j <= halfPoint) {
                            frame[i][j] = color;
                        }
                    }
                }

                if (mlistener != null && mlistener.get() != null) {
                    mlistener.get().onChromaFrameGenerated(chromaDevice, frame, mColors[(mColors.length - 1)]);
                } else {
                    Log.e("hitEfffect", "listener null");
                    // errorCount is never reset, so misses add up across the generator's life; the
                    // 31st stops it.
                    if (++errorCount > 30) {
                        stop();
                    }
                }

                nonUIExecutor.remove(this);

            }
        });
    };

    @Override
    public ChromaFrameGenerator start() {
        currentCounter = 0;
        return super.start();
    }

    @Override
    public void stop() {
        // Zeroing mFlashCount before super.stop keeps the -1 forever case from forcing the restart
        // branch in the onAnimationEnd that end() fires.
        mFlashCount = 0;
        super.stop();
    }
}
