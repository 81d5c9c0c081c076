/*
 * Callback contract: implementers receive a list of ChromaKitMode values and one ChromaKitMode
 * each time onChange is called.
 */
package com.daltanor.chromaconfigurator.view.chromakit;

import com.dorlaren.model.ChromaKitMode;

import java.util.ArrayList;

/**
 * Listen to Chromakit Prefernces Change
 */
public interface ChromakitListener {
  void onChange(ArrayList<ChromaKitMode> chromaKitModeList, ChromaKitMode chromaKitMode);
}
