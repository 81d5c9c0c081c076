/*
 * Flashes the whole grid in groups of quick blinks, for a set number of groups, and then ends.
 * Each 250 ms animator run triggers update tasks on nonUIExecutor that fill every cell with a
 * colour interpolated from mColors and send the frame to the listener. The end listener restarts
 * the animator at once within a group. Between groups it posts a delayed restart to the main
 * looper. After the last group it notifies the listener that the effect ended and calls stop().
 * start() restores the counters and the configured count, so one instance can be replayed.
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

public class QuickFlashEffectChromaFrameGenerator extends ChromaFrameGenerator {

    /**
     * Working count, which stop() zeroes to force the sequence to finish.
     */
    private int mFlashCount;
    /**
     * Kept unchanged so that start() can restore mFlashCount after a stop().
     */
    private final int mConfiguredFlashCount;
    /**
     * Bound to the main looper, so delayed restarts run on the main thread.
     */
    private Handler handler;

    QuickFlashEffectChromaFrameGenerator(ChromaDevice chromaDevice, int flashCount, int rows, int cols, int... colors) {
        super(chromaDevice, rows, cols, colors);
        mFlashCount = flashCount;
        mConfiguredFlashCount = flashCount;

        handler = new Handler(Looper.getMainLooper());
        valueAnimator = new ValueAnimator();
        valueAnimator.addUpdateListener(animationListener);
        valueAnimator.setDuration(250);
        valueAnimator.setFloatValues(0, 1);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);

        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Each flash consists of several quick blinks, separated by a short pause
                if (internalCounter < blinksPerCount) {
                    animator.start();
                    internalCounter++;
                    Log.e("animationCount", "count:" + internalCounter);
                } else {
                    internalCounter = 0;
                    currentCounter++;
                    // With flashCount 2, group ends that bring currentCounter to 1 and 2 schedule
                    // another group, and reaching 3 finishes, so three groups play.
                    if (currentCounter <= mFlashCount) {
                        // The restart is posted to the main looper after the pause. stop()
                        // cancels this post.
                        handler.postDelayed(() -> animator.start(), 250);
                    } else {
                        if (mlistener != null && mlistener.get() != null) {
                            mlistener.get().onChromaFrameGeneratorEnd();
                        }
                        // The end is reported before stop(), so listeners hear of it even though
                        // stop() zeroes mFlashCount.
                        stop();
                    }
                }
            }
        });
    }

    private ValueAnimator.AnimatorUpdateListener animationListener = animation -> {
        if (nonUIExecutor.isShutdown() || nonUIExecutor.isTerminating() || nonUIExecutor.isTerminated())
            return;

        nonUIExecutor.execute(new Runnable() {
            @Override
            public void run() {
                float fraction = (float) animation.getAnimatedValue();

                int color = ColorInterpolator.interpolate(fraction, mColors);
                int amountOfCharactersEnabled;

                int startingIndex;
                // With the inclusive upper test this end index covers columns 0 to mColumns - 1,
                // so every cell gets the colour.
                amountOfCharactersEnabled = mColumns - 1;
                startingIndex = 0;
                for (int i = 0; i < mRows; i++) {
                    for (int j = 0; j < mColumns; j++) {
                        if (j >= startingIndex && j <= amountOfCharactersEnabled) {
                            frame[i][j] = color;
                        }
                    }
                }
                if (mlistener != null && mlistener.get() != null) {
                    mlistener.get().onChromaFrameGenerated(chromaDevice, frame, mColors[mColors.length - 1]);
                } else {
                    // A missing or collected listener is only logged; the animation keeps running.
                    Log.e("hitEfffect", "listener null");
                }
                nonUIExecutor.remove(this);

            }
        });
    };
    int currentCounter = 0;
    int internalCounter = 0;
    /**
     * The check runs after each run ends, so a value of 2 yields three runs per group: the first
     * plus two immediate restarts.
     */
    int blinksPerCount = 2;

    @Override
    public ChromaFrameGenerator start() {
        // Counters and the configured flash count are reset for each run.
        internalCounter = 0;
        mFlashCount = mConfiguredFlashCount;
        currentCounter = 0;
        return super.start();
    }

    @Override
    public void stop() {
        // Once mFlashCount is zeroed, the next group end takes the finishing branch. start()
        // restores the configured count.
        mFlashCount = 0;
        handler.removeCallbacksAndMessages(null);
        super.stop();
    }

    /**
     * Zeroes every cell and sends the frame with the last configured colour.
     */
    private void sendBlack() {
        nonUIExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mRows; i++) {
                    for (int j = 0; j < mColumns; j++) {

                        frame[i][j] = 0;
                    }
                }

                if (mlistener != null) {
                    mlistener.get().onChromaFrameGenerated(chromaDevice, frame, mColors[mColors.length - 1]);
                }
                nonUIExecutor.remove(this);
            }
        });
    }
}
