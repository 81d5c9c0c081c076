/*
 * Scrolls a fixed horizontal gradient across the device grid. start builds waveGrid and runs
 * animationRunnable on a new AnimationThread. That loop posts one frame task to nonUIExecutor
 * about every 66 ms, each with a larger offset. Each task copies waveGrid into the shared frame,
 * shifted by that offset with wrap-around, in the chosen direction, and hands the frame to the
 * listener. stop sets forceStop and interrupts the thread, which ends the loop.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects;

import com.daltanor.chromaconfigurator.model.ChromaDevice;

public class WaveChromaFrameGenerator extends ChromaFrameGenerator {
    public enum DIRECTION {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT
    }

    AnimationThread thread;
    private DIRECTION mDirection;
    /**
     * Written by start and stop, and read by the loop on the animation thread.
     */
    private volatile boolean forceStop = false;

    public WaveChromaFrameGenerator(ChromaDevice device, DIRECTION d, int rows, int columns, int... colors) {
        super(device, rows, columns, colors);
        mDirection = d;
    }

    int[][] waveGrid;

    /**
     * create grids of color for this wave effect
     */
    private int[][] createChromaWaveGrid(int rows, int columns) {
        int[][] grids = new int[rows][columns];
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // The fraction depends only on the column, so every row is the same. With 5
                // columns the fractions are 0, 0.2, 0.4, 0.6 and 0.8, never 1.
                float index = (float) column / (float) columns;
                int color = ColorInterpolator.interpolate(index, mColors);
                grids[row][column] = color;
            }
        }
        return grids;
    }


    @Override
    public ChromaFrameGenerator start() {
        super.start();
        log("wave start");
        // Interrupting wakes the old thread from its sleep and ends its loop. Its loop also ends
        // on forceStop or when the executor shuts down.
        if (thread != null) {
            log("wave interrupt");
            thread.interrupt();
        }

        // The grid is rebuilt on each start, so it uses the current colours and size.
        waveGrid = createChromaWaveGrid(mRows, mColumns);
        thread = new AnimationThread(animationRunnable, chromaDevice) {
            @Override
            public void interrupt() {
                super.interrupt();
            }
        };
        // Errors on the animation thread are logged instead of being left to the default handler.
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                log("uncaughtException exception " + e.toString());
            }
        });
        // This is cleared only after the old thread has been interrupted and just before the new
        // loop starts checking it.
        forceStop = false;
        thread.start();


        return this;
    }


    @Override
    public void stop() {
        super.stop();
        forceStop = true;
        if (thread != null) {
            // This wakes the loop from its sleep so it returns without waiting out the 66 ms.
            thread.interrupt();
        }
        thread = null;
    }

    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            int counter = 0;

            while (!forceStop && !nonUIExecutor.isTerminated() && !nonUIExecutor.isTerminating() && !nonUIExecutor.isShutdown()) {

                // The counter is copied into a final local so the lambda captures this frame's
                // offset and not later increments.
                final int c = counter;
                nonUIExecutor.execute(() -> {
                    for (int r = 0; r < mRows; r++) {
                        for (int animC = 0; animC < mColumns; animC++) {
                            int grid_c;
                            if (mDirection == DIRECTION.RIGHT_TO_LEFT) {
                                // Grid indexes run from 0 to mColumns - 1. With 5 columns,
                                // offset 1 and column 3 give (1 + 3) % 5 = 4.
                                grid_c = Math.abs((c + animC) % mColumns);
                            } else {
                                // Java keeps the sign of the left operand, so negative results
                                // are wrapped by adding mColumns. Offset 1 and column 3 give
                                // -2 % 5 = -2, which is used as 3.
                                grid_c = ((c - animC) % mColumns + mColumns) % mColumns;
                            }

                            int color = waveGrid[r][grid_c];
                            frame[r][animC] = color;
                        }
                    }
                    if (mlistener != null && mlistener.get() != null) {
                        try{
                            // Exceptions from the listener are swallowed so that a failing frame
                            // does not surface from the executor task.
                            mlistener.get().onChromaFrameGenerated(chromaDevice, frame, mColors[mColors.length - 1]);
                        }catch (Exception e){

                        }

                    }
                });

                // The offset grows by one column per frame, and the modulo in each task keeps it
                // inside the grid.
                counter++;

                try {
                    // A 66 ms sleep gives roughly 15 frames per second.
                    Thread.sleep(66L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    };

}
