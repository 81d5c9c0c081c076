/*
 * Receives each generated frame with an accent color, and a signal when a finite effect ends.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects;

import com.daltanor.chromaconfigurator.model.ChromaDevice;

public interface ChromaFrameListener {
    void onChromaFrameGenerated(ChromaDevice chromaDevice, int[][] frame, int color);

    void onChromaFrameGeneratorEnd();
}
