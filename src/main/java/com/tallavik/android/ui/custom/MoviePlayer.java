/*
 * Decodes the first video track of a file with MediaExtractor and MediaCodec straight onto a
 * Surface. The constructor opens the file once just to read the video size; play() then opens it
 * again and runs a loop that feeds samples to the decoder and releases each decoded frame to the
 * surface. Before each frame it calls the FrameCallback, which can hold the frame until it is due.
 * PlayTask runs play() on its own thread, lets another thread wait for the end and posts
 * PlayerFeedback to the main thread. Stopping relies on a volatile flag that the decode loop
 * checks on each turn.
 */
package com.tallavik.android.ui.custom;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;

/**
 * Decodes the video track of an mp4 file onto a Surface (the background video of
 * BgCustomizableActivity), paced by a FrameCallback. With startPaused only the first frame is
 * shown.
 */
public class MoviePlayer {
    private static final String TAG = "MoviePlayer";
    /**
     * Microseconds each dequeue waits for a buffer (10 ms). One loop turn can wait twice this,
     * plus any sleep in preRender, and that bounds how late a stop request is noticed.
     */
    private static final long TIMEOUT_USEC = 10000;

    /** Called around each decoded frame. */
    public interface FrameCallback {
        void preRender(long presentationTimeUsec);

        void loopReset();
    }

    /** Told on the main thread once playback has stopped. */
    public interface PlayerFeedback {
        void playbackStopped();
    }

    private final File mSourceFile;
    private final Surface mOutputSurface;
    private final FrameCallback mFrameCallback;
    private final boolean mStartPaused;
    private final int mVideoWidth;
    private final int mVideoHeight;
    private boolean mLoop;
    /**
     * Written by requestStop from another thread and read by the decode loop, hence volatile.
     */
    private volatile boolean mIsStopRequested;

    public MoviePlayer(File sourceFile, Surface outputSurface, FrameCallback frameCallback, boolean startPaused) throws IOException {
        mSourceFile = sourceFile;
        mOutputSurface = outputSurface;
        mFrameCallback = frameCallback;
        mStartPaused = startPaused;
        // A separate extractor, released right away, used only to read width and height. A file
        // with no video track fails here with IOException.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(sourceFile.toString());
            MediaFormat format = extractor.getTrackFormat(selectTrack(extractor));
            mVideoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            mVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        } finally {
            extractor.release();
        }
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setLoopMode(boolean loop) {
        mLoop = loop;
    }

    public void requestStop() {
        mIsStopRequested = true;
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video/".
     */
    private static int selectTrack(MediaExtractor extractor) throws IOException {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/")) {
                return i;
            }
        }
        throw new IOException("no video track");
    }

    /** Decodes until the end (or forever in loop mode) or until requestStop. */
    public void play() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try {
            extractor.setDataSource(mSourceFile.toString());
            int track = selectTrack(extractor);
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, mOutputSurface, null, 0);
            decoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            // Input and output are pumped in the same loop: each turn queues at most one sample
            // and takes at most one decoded buffer.
            while (!outputDone && !mIsStopRequested) {
                if (!inputDone) {
                    int inIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC);
                    if (inIndex >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(inIndex), 0);
                        // readSampleData returns a negative size once the extractor has no samples
                        // left. An empty buffer flagged END_OF_STREAM tells the decoder, and input
                        // then stops unless a loop restart resumes it.
                        if (size < 0) {
                            decoder.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
                if (outIndex >= 0) {
                    boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    // A buffer of size 0, such as a bare end-of-stream one, is released without
                    // drawing.
                    boolean render = info.size != 0;
                    if (render && mFrameCallback != null) {
                        // Called before releaseOutputBuffer so that a pacing callback can sleep
                        // until the frame is due before it reaches the surface.
                        mFrameCallback.preRender(info.presentationTimeUs);
                    }
                    decoder.releaseOutputBuffer(outIndex, render);
                    // In paused mode the loop ends after the first drawn frame, which leaves that
                    // frame on the surface.
                    if (render && mStartPaused) {
                        outputDone = true;
                    } else if (end) {
                        if (mLoop) {
                            // Restart: seek to the first sync sample, flush to drop buffers still
                            // in the decoder, and resume input. loopReset lets the callback
                            // restart its timing.
                            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            decoder.flush();
                            inputDone = false;
                            if (mFrameCallback != null) mFrameCallback.loopReset();
                        } else {
                            outputDone = true;
                        }
                    }
                }
            }
        } finally {
            // The decoder is stopped and released even when decoding throws. If creating it
            // failed, decoder stays null and only the extractor is released.
            if (decoder != null) {
                decoder.stop();
                decoder.release();
            }
            extractor.release();
        }
    }

    /** Plays a MoviePlayer on its own thread. */
    public static class PlayTask implements Runnable {
        private final MoviePlayer mPlayer;
        private final PlayerFeedback mFeedback;
        private final Object mStopLock = new Object();
        private boolean mStopped = false;
        private Thread mThread;

        public PlayTask(MoviePlayer player, PlayerFeedback feedback) {
            mPlayer = player;
            mFeedback = feedback;
        }

        public void setLoopMode(boolean loop) {
            mPlayer.setLoopMode(loop);
        }

        /**
         * Each call starts a new thread named "Movie Player" that runs run().
         */
        public void execute() {
            mThread = new Thread(this, "Movie Player");
            mThread.start();
        }

        /**
         * Only raises the flag, and the thread ends at the next loop turn. Call waitForStop to
         * know the decoder has been released.
         */
        public void requestStop() {
            mPlayer.requestStop();
        }

        /** Blocks until the playing thread has finished. */
        public void waitForStop() {
            // Returns at once if execute was never called. An interrupt ends the wait early and
            // sets the interrupt flag again.
            synchronized (mStopLock) {
                while (!mStopped && mThread != null) {
                    try {
                        mStopLock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }

        @Override
        public void run() {
            try {
                mPlayer.play();
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "playback failed", e);
            } finally {
                // mStopped is set and waiters are woken under the lock before the main-thread
                // notice is posted, so playbackStopped follows every ending, failed or not.
                synchronized (mStopLock) {
                    mStopped = true;
                    mStopLock.notifyAll();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mFeedback.playbackStopped();
                    }
                });
            }
        }
    }
}
