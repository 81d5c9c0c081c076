/*
 * Distinguishes 1D from 2D animations; convert maps a file byte to its ordinal.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects.filechroma;

enum EChromaSDKDeviceTypeEnum {
    DE_1D,
    DE_2D;

    public static EChromaSDKDeviceTypeEnum convert(int value) {
        return values()[value];
    }
}
