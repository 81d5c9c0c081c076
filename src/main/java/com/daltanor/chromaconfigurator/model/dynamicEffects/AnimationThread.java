/*
 * Builds a thread that runs a device's animation Runnable as a maximum-priority daemon. The thread
 * is named after the device, logs any uncaught exception instead of letting it pass silently, and
 * logs each interrupt before delegating it.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects;

import android.util.Log;

import com.daltanor.chromaconfigurator.model.ChromaDevice;

public class AnimationThread extends Thread {

    /**
     * With no Runnable, Thread.run has nothing to execute, so starting this thread does no work.
     */
    public AnimationThread() {

    }

    public AnimationThread(Runnable r, ChromaDevice device) {
        super(r);
        // A daemon thread does not keep the process's JVM alive once the other threads finish.
        setDaemon(true);
        setName("animation Thread for:" + device.getName());
        setPriority(Thread.MAX_PRIORITY);
        // Any throwable that escapes the Runnable ends the thread and is only logged, with the
        // thread name as context.
        this.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e("AnimationThread", "uncaught exception in " + thread.getName(), throwable);

            }
        });
    }

    @Override
    public void interrupt() {
        // Logged at error level so every interrupt shows up in the log before the standard
        // interrupt runs.
        Log.e("AnimationThread", "interrupt");

        super.interrupt();
    }
}
