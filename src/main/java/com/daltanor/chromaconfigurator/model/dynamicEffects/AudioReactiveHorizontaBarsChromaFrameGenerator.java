/*
 * Turns FFT audio data from EventBus Fdata events into bar-graph frames, with each event processed
 * by a task on the inherited executor. On a one-row device, a single horizontal bar follows the
 * first FFT bin. On taller devices, each column shows a vertical bar for its own bin, rising from
 * the bottom row. Bar cells take colors from the configured gradient, and unlit cells are set to
 * opaque black.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects;

import android.media.audiofx.Visualizer;

import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.audioData.Fdata;

import org.greenrobot.eventbus.Subscribe;

public class AudioReactiveHorizontaBarsChromaFrameGenerator extends BaseAudioReactiveChromaFrameGenerator {

    int[] magnitudePoints;
    /**
     * Read only by the one-row path. The multi-row path updates it but scales its bars by a fixed
     * 320.
     */
    int max_amplitude = 300;
    private int[] interpolatedColors;
    /**
     * Maximum from the previous multi-row frame, used to detect two silent frames in a row.
     */
    int lastMagnitude = 1;

    AudioReactiveHorizontaBarsChromaFrameGenerator(ChromaDevice device, int led_index, int rows, int columns, int... colors) {
        super(device, rows, columns, colors);
        // Devices with fewer than 10 rows get 20 bins, taller ones one bin per row, never fewer than columns.
        magnitudePoints = new int[Math.max(rows < 10 ? 20 : rows, columns)];
        // Column gradient colors are precomputed once, so column i uses fraction (i+1)/mColumns.
        // With 18 columns, the last column gets fraction 1, the final gradient color.
        interpolatedColors = new int[mColumns];
        for (int i = 0; i < mColumns; i++)
            interpolatedColors[i] = ColorInterpolator.interpolate(((i + 1) / (float) (mColumns)), mColors);
    }

    @Subscribe()
    public void onEvent(Fdata e) {
        onFdata2(e.fft);
    }

    /**
     * Both paths read two FFT bytes per bin, so fft must cover every bin they compute.
     */
    public void onFdata2(final byte[] fft) {

        // Events that arrive after the executor has begun shutting down are dropped instead of
        // being queued.
        if (nonUIExecutor.isShutdown() || nonUIExecutor.isTerminating() || nonUIExecutor.isTerminated())
            return;

        nonUIExecutor.execute(new Runnable() {

            @Override
            public void run() {

                // The branch is chosen per frame from the row count; a 1x18 mousepad takes this
                // path, and a 6x21 keyboard takes the other.
                if (mRows == 1) {
                    // single row: one horizontal bar whose length follows the first FFT bin
                    for (int i = 0; i < magnitudePoints.length; i++) {
                        // All magnitudePoints.length bins are computed; for a 1x18 device that is
                        // max(20, 18) = 20 bins, or 40 bytes. A silent bin stores 0, because
                        // -Infinity dB overflows to 0 after the multiply.
                        byte rfk = fft[2 * i];
                        byte ifk = fft[2 * i + 1];
                        float magnitude = (rfk * rfk + ifk * ifk);
                        int dbValue = (int) (10 * Math.log10(magnitude));
                        double avg = Math.round(dbValue * 8);
                        try {
                            magnitudePoints[i] = (int) avg;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    int max_point = 0;
                    int avg_point = 0;
                    for (int i = 0; i < magnitudePoints.length; i++)
                        if (magnitudePoints[i] > max_point) {
                            max_point = magnitudePoints[i];
                            avg_point = magnitudePoints[i];
                        }
                    float avg = 0;

                    // Only bin 0 sets the bar length; the maximum found above does not affect it.
                    avg = magnitudePoints[0];
                    float colorFraction = avg / (float) (max_amplitude);

                    if (colorFraction > 1)
                        colorFraction = 1f;

                    int row = 0;
                    int bars = 0;
                    // Example: bin 0 = 150 gives 150/300 = 0.5, and 18 columns give 9 lit columns
                    // (0 to 8), with the rest black.
                    bars = (int) (mColumns * colorFraction);
                    for (int column = 0; column < mColumns; column++) {
                        frame[row][column] = bars > column ? interpolatedColors[column] : 0xff000000;
                    }

                    if (mlistener != null && mlistener.get() != null) {
                        mlistener.get().onChromaFrameGenerated(chromaDevice,
                                frame,
                                mColors[mColors.length - 1]);
                    }

                    nonUIExecutor.remove(this);
                } else {

                    // several rows: one vertical bar per column
                    for (int i = 0; i < mColumns; i++) {
                        byte rfk = fft[2 * i];
                        byte ifk = fft[2 * i + 1];
                        float magnitude = (rfk * rfk + ifk * ifk);
                        int dbValue = (int) (10 * Math.log10(magnitude));
                        double avg = Math.round(dbValue * 8);
                        try {
                            magnitudePoints[i] = (int) avg;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    int max_point = 0;
                    for (int i = 0; i < magnitudePoints.length; i++)
                        if (magnitudePoints[i] > max_point) {
                            max_point = magnitudePoints[i];
                        }
                    // If both this frame and the previous one have no signal, max_amplitude is
                    // reset to 320; otherwise it only grows, tracking the largest maximum seen.
                    if (lastMagnitude == 0 && max_point == 0) {
                        max_amplitude = 320;
                    }
                    lastMagnitude = max_point;
                    max_amplitude = Math.max(max_point, max_amplitude);
                    for (int i = 0; i < mColumns; i++) {
                        // Example: 160/320 = 0.5, so with 6 rows, bars = 3.
                        float colorFraction = magnitudePoints[i] / 320f;
                        if (colorFraction > 1)
                            colorFraction = 1f;

                        int bars = 0;

                        bars = (int) (mRows * (colorFraction));
                        for (int j = 0; j < mRows; j++) {
                            int c = ColorInterpolator.interpolate(((j + 1) / (float) (mRows)), mColors);
                            // Row index mRows-j-1 places j=0 on the bottom row. With bars = 3 on 6
                            // rows, rows 5, 4 and 3 are lit with gradient colors 1/6, 2/6 and 3/6,
                            // and rows 2 to 0 are black.
                            frame[mRows - j - 1][i] = bars > j ? c : 0xff000000;
                        }
                    }

                    // The inherited frame is filled in place and delivered only when the listener
                    // reference and its referent are both present; otherwise a log line records
                    // the miss.
                    if (mlistener != null && mlistener.get() != null) {
                        mlistener.get().onChromaFrameGenerated(chromaDevice,
                                frame,
                                mColors[mColors.length - 1]);
                    } else {
                        ChromaFrameGenerator.log("listener audio reactive is null:" + chromaDevice.getName());
                    }

                    nonUIExecutor.remove(this);


                }


            }
        });

    }

    /**
     * Waveform captures are ignored; frames come only from FFT data delivered through onEvent.
     */
    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {

    }
}
