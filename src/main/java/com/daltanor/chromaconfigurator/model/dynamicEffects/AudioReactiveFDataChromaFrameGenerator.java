/*
 * Turns FFT audio data from EventBus Fdata events into whole-device color frames. For each event,
 * it queues a task on the inherited executor. The task converts the first 20 FFT bins to scaled
 * decibel values, maps the last bin's level against a fixed maximum to a point on the configured
 * color gradient, fills every cell of the inherited frame with that color, and hands the frame to
 * the listener. Raw waveform captures are ignored.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects;

import android.media.audiofx.Visualizer;
import android.util.Log;

import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.audioData.Fdata;

import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;

public class AudioReactiveFDataChromaFrameGenerator extends BaseAudioReactiveChromaFrameGenerator implements Visualizer.OnDataCaptureListener {

    private int mSensitivity;
    int index = 0;
    /**
     * Level that maps to the end of the gradient; the largest bin value possible is 360, so loud
     * bins clamp to full.
     */
    int max_amplitude = 130;
    int sampleSize = 20;
    /**
     * Sized from sampleSize when the object is created, so the task reads 20 bins, which is 40 FFT
     * bytes.
     */
    int[] magnitudePoints = new int[sampleSize];

    AudioReactiveFDataChromaFrameGenerator(ChromaDevice device, int led_index, int rows, int columns, int... colors) {
        super(device, rows, columns, colors);
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {

    }

    @Override
    public void stop() {
        super.stop();
    }

    @Subscribe()
    public void onEvent(Fdata e) {
        // EventBus calls this for each posted Fdata event once the generator is registered.
        onFdata1(e.fft);
    }

    public void onFdata1(final byte[] fft) {

        // Events that arrive after the executor has begun shutting down are dropped instead of
        // being submitted.
        if (nonUIExecutor.isShutdown() || nonUIExecutor.isTerminating() || nonUIExecutor.isTerminated())
            return;

        nonUIExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // magnitude of each FFT bin (real/imaginary byte pairs) in scaled decibels
                for (int i = 0; i < magnitudePoints.length; i++) {
                    // Bin i is the byte pair at 2i and 2i+1, so fft must hold at least 40 bytes
                    // here.
                    byte rfk = fft[2 * i];
                    byte ifk = fft[2 * i + 1];
                    float magnitude = (rfk * rfk + ifk * ifk);
                    // Example: re=10, im=0 gives magnitude 100, 20 dB and a stored 160. A silent
                    // bin gives log10(0) = -Infinity, which casts to Integer.MIN_VALUE, and
                    // multiplying that by 8 overflows to 0. So every stored value lies between 0
                    // and 360.
                    int dbValue = (int) (10 * Math.log10(magnitude));
                    double avg = Math.round(dbValue * 8);
                    try {
                        magnitudePoints[i] = (int) avg;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Only the last of the 20 bins drives the color; the others are only logged.
                float avg = magnitudePoints[magnitudePoints.length - 1];

                // Example: a last-bin value of 65 gives 65/130 = 0.5, the middle of the gradient.
                float colorFraction = avg / (float) (max_amplitude);
                if (colorFraction > 1)
                    colorFraction = 1f;
                Log.e("audio_reactive", "max apli:" + max_amplitude
                        + ", avg:" + avg
                        + " mangi:" + Arrays.toString(magnitudePoints)
                );

                // A single color is used, so every row and column of the device shows the same
                // color.
                int color = ColorInterpolator.interpolate(colorFraction, mColors);

                for (int row = 0; row < mRows; row++) {
                    for (int column = 0; column < mColumns; column++) {
                        frame[row][column] = color;
                    }
                }

                // The listener reference is checked for both null and a cleared referent before
                // the frame is delivered. The frame array is filled in place and passed as it is,
                // together with the last configured color.
                if (mlistener != null && mlistener.get() != null) {
                    mlistener.get().onChromaFrameGenerated(chromaDevice,
                            frame,
                            mColors[mColors.length - 1]);
                }else{
                    ChromaFrameGenerator.log("listener audio AudioReactiveFDataChromaFrameGenerator is null:" +  chromaDevice.getName());
                }

                nonUIExecutor.remove(this);

            }
        });

    }

}
