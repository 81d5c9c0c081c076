package com.tallavik.android.ui.custom;

/**
 * Paces MoviePlayer to the presentation times of the video: before each frame is released to the
 * surface it sleeps until that frame is due.
 */
public class SpeedControlCallback implements MoviePlayer.FrameCallback {
    private long mStartNanos = -1;
    private long mFirstPtsUsec;

    @Override
    public void preRender(long presentationTimeUsec) {
        long now = System.nanoTime();
        if (mStartNanos < 0) {
            mStartNanos = now;
            mFirstPtsUsec = presentationTimeUsec;
            return;
        }
        long dueNanos = mStartNanos + (presentationTimeUsec - mFirstPtsUsec) * 1000L;
        long waitNanos = dueNanos - now;
        if (waitNanos > 0) {
            try {
                Thread.sleep(waitNanos / 1000000L, (int) (waitNanos % 1000000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void loopReset() {
        mStartNanos = -1;
    }
}
