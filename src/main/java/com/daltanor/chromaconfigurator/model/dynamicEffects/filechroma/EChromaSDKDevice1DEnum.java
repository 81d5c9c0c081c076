/*
 * Lists the 1D device kinds; convert maps a file byte to the constant at that ordinal.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects.filechroma;

enum EChromaSDKDevice1DEnum {
    DE_ChromaLink,

    DE_Headset,
    DE_Mousepad;

    public static EChromaSDKDevice1DEnum convert(int value) {
        return values()[value];
    }
}
