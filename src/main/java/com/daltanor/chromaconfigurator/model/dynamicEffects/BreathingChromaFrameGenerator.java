/*
 * Fades the whole grid from black to one color and back, then moves on to the next color in
 * mColors. The animator runs 0 to 1 over 8 s and reverses once, so each color lasts about 16 s;
 * onAnimationEnd restarts it and advances index unless forceStop is set. Each update queues a task
 * on the shared executor that fills the frame and hands it to the listener.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.daltanor.chromaconfigurator.model.ChromaDevice;

public class BreathingChromaFrameGenerator extends ChromaFrameGenerator {
    private static final long BREATH_SPEED = 8000;
    int index;
    boolean forceStop;
    BreathingChromaFrameGenerator(ChromaDevice chromaDevice, int mColumns, int mRows, int... mColors) {
        super(chromaDevice, mColumns, mRows, mColors);

        index = 0;
        forceStop = false;
        valueAnimator = new ValueAnimator();
        valueAnimator.addUpdateListener(animationListener);
        valueAnimator.setDuration(BREATH_SPEED);
        valueAnimator.setFloatValues(0, 1);
        valueAnimator.setRepeatCount(1);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if(!forceStop) {
                    animation.start();
                    // index is read modulo mColors.length, so with three colors the values 3 and 4
                    // pick colors 0 and 1.
                    index ++;
                }
            }
        });
    }


    private ValueAnimator.AnimatorUpdateListener animationListener = animation -> {
        // Skips the frame once the executor is shutting down, instead of handing it a job it would
        // reject.
        if (nonUIExecutor.isShutdown() || nonUIExecutor.isTerminating() || nonUIExecutor.isTerminated()) {
            return;
        }

        nonUIExecutor.execute(new Runnable() {

            @Override
            public void run() {

                float value = (float) animation.getAnimatedValue();
                int color = (int) GammaEvaluator.getInstance().evaluate(value, 0xff000000, mColors[index%mColors.length]);
                int i, j;

                // Locks the generator so two queued tasks cannot write the shared frame at once or
                // while the listener reads it.
                synchronized (BreathingChromaFrameGenerator.this) {
                for (i = 0; i < mRows; i++) {
                    for (j = 0; j < mColumns; j++) {
                        frame[i][j] = color;
                    }
                }

                if (mlistener != null && mlistener.get() != null) {
                    mlistener.get().onChromaFrameGenerated(chromaDevice, frame, mColors[(mColors.length - 1)]);
                }
                }

                nonUIExecutor.remove(this);

            }
        });
    };

    @Override
    public ChromaFrameGenerator start(){
        forceStop = false;
        return super.start();
    }

    @Override
    public void stop(){
        // Must be set before super.stop, whose end() call fires onAnimationEnd; otherwise that
        // callback would restart the animation.
        forceStop = true;
        super.stop();
    }
}
