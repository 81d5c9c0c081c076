package com.daltanor.chromaconfigurator.view;

import com.daltanor.chromaconfigurator.model.ChromaDevice;
import com.daltanor.commonbluetooth.base.BaseView;

/**
 * A view that EffectPresenter tells when an effect reached a device.
 */
public interface EffectView extends BaseView {
    void effectApplied(ChromaDevice chromaDevice);
}
