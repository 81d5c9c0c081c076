/*
 * Static builders for every effect generator. Each one constructs the effect from the given
 * device, grid size and colours, attaches the listener and returns it. Most pass their arguments
 * straight through. The hit effect maps this class's public LOCATION onto the generator's
 * package-private enum. The continuous flash supplies a fixed flash count of -1. Both
 * audio-reactive builders declare RequiresAudioRecordPermissionException, which callers must
 * handle.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects;

import android.content.Context;

import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.chromaconfigurator.model.dynamicEffects.filechroma.ChromaFileReaderFrameGenerator;

import java.io.InputStream;

public class RazerChromaFramesEffectsFactory {

    /**
     * levelOfSmoothing and colors go to the audio generator unchanged; callers must catch the
     * permission exception.
     */
    public static ChromaFrameGenerator createReactiveChromaFrameGenerator(Context context, ChromaDevice chromaDevice, int rows, int columns, int levelOfSmoothing, ChromaFrameListener listener, int[] colors) throws RequiresAudioRecordPermissionException {
        AudioReactiveFDataChromaFrameGenerator generator =
                new AudioReactiveFDataChromaFrameGenerator(chromaDevice, rows, columns, levelOfSmoothing, colors);
        generator.setListener(listener);
        return generator;
    }

    public static ChromaFrameGenerator createReactiveBarsChromaFrameGenerator(Context context, ChromaDevice chromaDevice, int rows, int columns, int levelOfSmoothing, ChromaFrameListener listener, int[] colors) throws RequiresAudioRecordPermissionException {
        AudioReactiveHorizontaBarsChromaFrameGenerator generator =
                new AudioReactiveHorizontaBarsChromaFrameGenerator(chromaDevice, rows, columns, levelOfSmoothing, colors);
        generator.setListener(listener);
        return generator;
    }

    public static ChromaFrameGenerator createBreathingChromaFrameGenerator(ChromaDevice chromaDevice, int rows, int columns, ChromaFrameListener listener, int[] colors) {
        BreathingChromaFrameGenerator generator = new BreathingChromaFrameGenerator(chromaDevice, rows, columns, colors);
        generator.setListener(listener);
        return generator;
    }

    public static ChromaFrameGenerator createSpectrumChormaFrameGenerator(ChromaDevice chromaDevice, int rows, int columns, ChromaFrameListener listener, int[] colors) {
        SpectrumChromaFrameGenerator generator = new SpectrumChromaFrameGenerator(chromaDevice, rows, columns, colors);
        generator.setListener(listener);
        return generator;
    }

    /**
     * waveDirection uses the wave generator's own DIRECTION type, so no mapping is needed here.
     */
    public static ChromaFrameGenerator createWaveChromaFrameGenerator(ChromaDevice chromaDevice, WaveChromaFrameGenerator.DIRECTION waveDirection, int rows, int columns, ChromaFrameListener listener, int[]
            colors) {
        WaveChromaFrameGenerator generator = new WaveChromaFrameGenerator(chromaDevice, waveDirection, rows, columns, colors);
        generator.setListener(listener);
        return generator;
    }

    /**
     * No grid size or colours are passed, only the device and the stream to read frames from.
     */
    public static ChromaFrameGenerator createChromaFileReaderFrameGenerator(ChromaDevice chromaDevice, InputStream inputStream, ChromaFrameListener listener) {
        ChromaFileReaderFrameGenerator generator = new ChromaFileReaderFrameGenerator(chromaDevice, inputStream);
        generator.setListener(listener);
        return generator;
    }

    /**
     * LEFT maps to LEFT and anything else to RIGHT. A null location throws here, because equals is
     * called on it.
     */
    public static ChromaFrameGenerator createHitEffectFrameGenerator(ChromaDevice chromaDevice, LOCATION location, int flashCount, float thickness, int rows, int cols, ChromaFrameListener listener, int[] colors) {
        HitEffectChromaFrameGenerator generator = new HitEffectChromaFrameGenerator(chromaDevice,
                location.equals(LOCATION.LEFT) ? HitEffectChromaFrameGenerator.LOCATION.LEFT : HitEffectChromaFrameGenerator.LOCATION.RIGHT,
                flashCount, thickness, rows, cols, colors);
        generator.setListener(listener);
        return generator;
    }

    /**
     * Returns the concrete indefinite generator, which runs until stop() is called or its listener
     * disappears. speed sets the run length.
     */
    public static QuickIndefiniteFlashEffectChromaFrameGenerator createFlashEffectFrameGenerator(ChromaDevice chromaDevice, int flashCount, int rows, int cols, ChromaFrameListener listener, int[] colors, float speed) {
        QuickIndefiniteFlashEffectChromaFrameGenerator generator = new QuickIndefiniteFlashEffectChromaFrameGenerator(chromaDevice, flashCount, rows, cols, speed, colors);
        generator.setListener(listener);
        return generator;
    }

    /**
     * Returns the finite variant, which ends after its flash groups and reports the end to the
     * listener.
     */
    public static QuickFlashEffectChromaFrameGenerator createQuickFlashEffectFrameGenerator(ChromaDevice chromaDevice, int flashCount, int rows, int cols, ChromaFrameListener listener, int[] colors) {
        QuickFlashEffectChromaFrameGenerator generator = new QuickFlashEffectChromaFrameGenerator(chromaDevice, flashCount, rows, cols, colors);
        generator.setListener(listener);
        return generator;

    }

    /**
     * Passes flashCount and speed through to the single-pulse generator unchanged.
     */
    public static SinglePulseFlashEffectChromaFrameGenerator creatPulseNotifcation(ChromaDevice chromaDevice, int flashCount, int rows, int cols, ChromaFrameListener listener, int[] colors, float speed) {
        SinglePulseFlashEffectChromaFrameGenerator generator = new SinglePulseFlashEffectChromaFrameGenerator(chromaDevice, flashCount, rows, cols, speed, colors);
        generator.setListener(listener);
        return generator;
    }

    /**
     * The caller gives no count; the generator always receives -1.
     */
    public static FlashEffectChromaFrameGenerator createContinousFlashEffectFrameGenerator(ChromaDevice chromaDevice, int rows, int cols, ChromaFrameListener listener, int[] colors) {
        FlashEffectChromaFrameGenerator generator = new FlashEffectChromaFrameGenerator(chromaDevice, -1, rows, cols, colors);
        generator.setListener(listener);
        return generator;
    }

    /**
     * Public so that code outside the package can pick a side. The generator's own enum is
     * package-private.
     */
    public enum LOCATION {
        RIGHT, LEFT
    }
}
