/*
 * Shares one static Visualizer on audio session 0 among all audio-reactive generators and
 * republishes each FFT capture as an Fdata event on the default EventBus. usageCount tracks how
 * many instances are started: start increments it, recreates the Visualizer if it was released,
 * enables it and registers the instance on the bus, while stop unregisters, decrements and
 * releases the Visualizer once the count reaches zero.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects;

import android.media.audiofx.Visualizer;
import android.util.Log;

import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.audioData.Fdata;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseAudioReactiveChromaFrameGenerator extends ChromaFrameGenerator implements Visualizer.OnDataCaptureListener {
    static  volatile int usageCount = 0;

    protected static Visualizer visualizer = null;

    public BaseAudioReactiveChromaFrameGenerator(ChromaDevice chromaDevice, int mColumns, int mRows, int... mColors) {
        super(chromaDevice, mColumns, mRows, mColors);
        if (visualizer == null) {
            visualizer = new Visualizer(0);
            visualizer.setEnabled(false);// Disable it first
            // Use the smallest supported capture size
            int maxCaptureRange[] = Visualizer.getCaptureSizeRange();
            visualizer.setCaptureSize(maxCaptureRange[0]);
            // Rate is 70% of the maximum in milliHertz, e.g. a 20000 mHz maximum gives 14000; the
            // flags request FFT data only, not waveform.
            int minRate = (int)(Visualizer.getMaxCaptureRate() * 0.7);
            visualizer.setDataCaptureListener(this,minRate, false, true);
        }
    }


    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int i) {
                EventBus.getDefault().post(new Fdata(bytes));
    }


    @Override
    public ChromaFrameGenerator start() {
        usageCount++;
        // Needed because the last stop releases the Visualizer and sets it to null.
        if (visualizer == null) {
            visualizer = new Visualizer(0);
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
            visualizer.setDataCaptureListener(this, (int)(Visualizer.getMaxCaptureRate() * 0.7), false, true);
        }
        if(!visualizer.getEnabled()) {
            visualizer.setEnabled(true);
        }
        EventBus.getDefault().register(this);
        return this;
    }

    @Override
    public void stop() {
        EventBus.getDefault().unregister(this);

        usageCount--;
        // Using <= also covers stop being called more times than start.
        if(usageCount <= 0){
            if(visualizer != null){
                visualizer.setEnabled(false);
                visualizer.release();
                visualizer = null;
            }
            Log.e("audioreactive","disposing");
        } else {
            Log.e("audioreactive","still in use. noisy ");
        }

    }

}
