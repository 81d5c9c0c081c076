/*
 * Flashes every cell of the device grid with the colour that ColorInterpolator gives for the
 * animated fraction, a fixed number of times, and then reports that it has finished. A
 * ValueAnimator runs from 0 to 1 over a duration derived from speed. Each update posts a task to
 * nonUIExecutor that fills the shared frame and passes it to the listener. The end listener counts
 * completed runs and restarts the animator after a pause via the main-looper handler, until the
 * count passes mFlashCount. It then calls onChromaFrameGeneratorEnd and stop. start resets the
 * count, and stop clears any pending restarts.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.daltanor.chromaconfigurator.model.ChromaDevice;

public class SinglePulseFlashEffectChromaFrameGenerator extends ChromaFrameGenerator {


    /**
     * Completed animator runs since start, compared with mFlashCount. With flashCount 3 the runs
     * end at counts 1, 2, 3 and 4, so four flashes play before the end is reported.
     */
    int currentCounter = 0;
    int internalCounter = 0;
    private Handler handler;

    double speed = 0.5;
    private int mFlashCount;

    SinglePulseFlashEffectChromaFrameGenerator(ChromaDevice device, int flashCount, int rows, int columns, float speed, int... colors) {
        super(device, rows, columns, colors);
        handler = new Handler(Looper.getMainLooper());

        //this time is in milli-second
        // 100 ms ~ 300 ms
        final long finalduration = (long) ((1 - speed) * 200 + 100);
        mFlashCount = flashCount;


        valueAnimator = new ValueAnimator();
        this.speed = speed;

        valueAnimator.addUpdateListener(animationListener);

        valueAnimator.setDuration(finalduration);
        valueAnimator.setFloatValues(0, 1f);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);

        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                internalCounter = 0;
                currentCounter++;
                //repeat for specific required times
                if (currentCounter <= mFlashCount) {
                    // The pause between flashes equals one flash's duration. Posting through the
                    // main-looper handler means stop can cancel it with
                    // removeCallbacksAndMessages.
                    handler.postDelayed(() -> animation.start(), finalduration);
                } else {
                    // The listener is told first, then stop zeroes mFlashCount and drops any
                    // restart still queued on the handler.
                    if (mlistener != null && mlistener.get() != null) {
                        mlistener.get().onChromaFrameGeneratorEnd();
                    }
                    stop();
                }
            }
        });
    }

    private void sendBlack() {
        nonUIExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (int r = 0; r < mRows; r++) {
                    for (int c = 0; c < mColumns; c++) {
                        frame[r][c] = 0;
                    }
                }
                if (mlistener != null) {
                    mlistener.get().onChromaFrameGenerated(chromaDevice, frame, mColors[mColors.length - 1]);
                }
                nonUIExecutor.remove(this);
            }
        });
    }

    private ValueAnimator.AnimatorUpdateListener animationListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(final ValueAnimator animation) {
            // No frame task is submitted once the executor has begun shutting down.
            if (!nonUIExecutor.isShutdown() && !nonUIExecutor.isTerminating() && !nonUIExecutor.isTerminated()) {
                nonUIExecutor.execute(new Runnable() {
                    @Override
                    public void run() {

                        //blink
                        int result = ColorInterpolator.interpolate((float) animation.getAnimatedValue(), mColors);
                        // start and end cover every column, so the skip below never fires and each
                        // cell gets the same colour.
                        int start = 0;
                        int end = mColumns - 1;
                        for (int r = 0; r < mRows; r++) {
                            for (int c = 0; c < mColumns; c++) {
                                if (c < start || c > end)
                                    continue;

                                frame[r][c] = result;
                            }
                        }
                        if (mlistener != null && mlistener.get() != null) {
                            // The last colour of mColors travels with each frame.
                            mlistener.get().onChromaFrameGenerated(chromaDevice, frame, mColors[mColors.length - 1]);
                        }else{
                            Log.e("hitEfffect", "listener null");
                        }
                        nonUIExecutor.remove(this);
                    }
                });

            }
        }
    };

    /**
     * Resetting the count lets a stopped or finished flash sequence play its full count again.
     */
    public ChromaFrameGenerator start() {
        currentCounter = 0;
        return super.start();
    }

    /**
     * Zeroing mFlashCount also makes any run still ending take the finish branch instead of
     * restarting.
     */
    public void stop() {
        mFlashCount = 0;
        handler.removeCallbacksAndMessages(null);
        super.stop();
    }

}
