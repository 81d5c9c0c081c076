/*
 * Flashes the whole grid in groups of quick blinks until it is stopped. Run length comes from
 * speed. Each group is three runs, and groups are separated by a 250 ms pause posted to the main
 * looper. Update tasks on nonUIExecutor fill every cell with a colour interpolated from mColors
 * and send the frame. The volatile stopped flag is set by stop() and cleared by start(). The end
 * listener and the delayed restart both check it, so no restart slips through after stop().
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

public class QuickIndefiniteFlashEffectChromaFrameGenerator extends ChromaFrameGenerator {

    private int mFlashCount;
    private Handler handler;

    QuickIndefiniteFlashEffectChromaFrameGenerator(ChromaDevice chromaDevice, int flashCount, int rows, int cols, float speed, int... colors) {
        super(chromaDevice, rows, cols, colors);
        mFlashCount = flashCount;

        handler = new Handler(Looper.getMainLooper());
        valueAnimator = new ValueAnimator();
        valueAnimator.addUpdateListener(animationListener);
        // Speed maps linearly onto duration: 0 gives 600 ms, 0.5 gives 350 ms and 1 gives 100 ms.
        // A speed above 1.2 gives a negative duration, which setDuration rejects. Speeds at or
        // below -1 use 500 ms.
        if (speed > -1)
            valueAnimator.setDuration((long) (600 - (speed * 500)));
        else
            valueAnimator.setDuration(500);

        valueAnimator.setFloatValues(0, 1);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);

        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Blinks in groups forever; only a missing listener or stop() ends it
                if (stopped)
                    return;
                if (internalCounter < blinksPerCount) {
                    animator.start();
                    internalCounter++;
                    Log.e("animationCount", "count:" + internalCounter);
                } else {
                    internalCounter = 0;
                    currentCounter++;
                    // The flag is checked again inside the post, because it can be set during the
                    // 250 ms pause.
                    handler.postDelayed(() -> {
                        if (!stopped)
                            animator.start();
                    }, 250);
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
                    Log.e("hitEfffect", "listener null");
                    // The generator stops itself, and this call comes from the executor thread,
                    // not the main thread.
                    stop();
                }
                nonUIExecutor.remove(this);

            }
        });
    };
    int currentCounter = 0;
    int internalCounter = 0;
    int blinksPerCount = 2;
    /**
     * Volatile because stop() can run on the executor thread while the animator callbacks read the
     * flag on the main thread.
     */
    private volatile boolean stopped;

    @Override
    public ChromaFrameGenerator start() {
        currentCounter = 0;
        stopped = false;
        return super.start();
    }

    @Override
    public void stop() {
        mFlashCount = 0;
        // Set before super.stop(), so if that ends the animator, the end listener returns instead
        // of restarting.
        stopped = true;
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
