/*
 * Base for Chroma lighting effects: it owns a row-by-column frame buffer, the color list, a weakly
 * held listener and an optional ValueAnimator that subclasses set up in their constructors. start
 * runs the animator, while stop ends and cancels it and then clears both the animator and the
 * listener, so a start after stop has nothing left to run. Subclasses compute frames on the static
 * nonUIExecutor shared by all instances.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects;

import android.animation.ValueAnimator;
import android.util.Log;

import com.daltanor.chromaconfigurator.model.ChromaDevice;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ChromaFrameGenerator {

    protected final int FPS = 21;
    protected ChromaDevice chromaDevice;
    protected int[][] frame;
    /**
     * Held weakly so a generator does not keep its listener alive; get() can return null once it
     * is collected.
     */
    protected WeakReference<ChromaFrameListener> mlistener;
    protected int[] mColors;
    protected int mColumns, mRows;
    protected ValueAnimator valueAnimator;

    public static ThreadPoolExecutor nonUIExecutor;

    static{
        reinitExecutor();
    }

    public ChromaFrameGenerator(ChromaDevice chromaDevice, int mColumns, int mRows, int... mColors) {
        this.chromaDevice = chromaDevice;
        this.mlistener = null;
        this.mColumns = mColumns;
        this.mRows = mRows;
        this.mColors = mColors;
        frame = new int[mRows][mColumns];

    }

    /**
     * Builds the pool only when none exists: 2 core threads, up to 10, extra threads idle out
     * after 400 ms, and 100 queued jobs; beyond that, jobs are dropped with a log line.
     */
    public static void reinitExecutor() {
        if (nonUIExecutor == null) {
            ThreadFactory factory = runnable -> {
                Thread thread = new Thread(runnable);
                thread.setUncaughtExceptionHandler((thread1, throwable) -> throwable.printStackTrace());
                thread.setPriority(Thread.NORM_PRIORITY);
                return thread;
            };

            nonUIExecutor = new ThreadPoolExecutor(2, 10, 400L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(100), factory);
            nonUIExecutor.setRejectedExecutionHandler((r, executor) -> log("job rejected"));

        }
    }

    public boolean isRunning(){
        return valueAnimator!=null ? valueAnimator.isRunning() : false;
    }

    public static void log(String text) {
        Log.e("razer animator", text);
    }

    public ChromaFrameGenerator start() {
        log("start");
        if(valueAnimator!=null) {
            valueAnimator.start();
        }
        return this;
    }

    public ChromaFrameGenerator setListener(ChromaFrameListener listener){
        if(listener != null){
            this.mlistener = new WeakReference<>(listener);
        } else {
            this.mlistener = null;
        }

        return this;
    }

    /**
     * end() jumps to the final value and fires onAnimationEnd, so subclasses set their stop flags
     * before calling this; exceptions from either call are ignored.
     */
    public void stop() {
        log("stop");
        try{
            if (valueAnimator != null
                    && valueAnimator.isRunning()) {
                valueAnimator.end();
            }
        }catch (Exception ex){

        }

        try {
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
        }catch (Exception ex){

        }

        this.valueAnimator = null;
        this.mlistener = null;

    }
}
