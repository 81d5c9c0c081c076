/*
 * Lists the 2D device kinds; convert maps a file byte to the constant at that ordinal.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects.filechroma;

enum EChromaSDKDevice2DEnum {

    DE_Keyboard,
    DE_Keypad,
    DE_Mouse,
    DE_18_10,
    DE_8_8;

    public static EChromaSDKDevice2DEnum convert(int value)
    {
        return values()[value];
    }
}
