/*
 * Maps a device enum to its LED count or to its grid's rows and columns, and masks single channel
 * bytes out of a packed colour; devices not listed get the default case.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects.filechroma;

/**
 * Grid sizes of the .chroma animation devices, and the channels of a colour stored as 0x00BBGGRR.
 */
class FChromaAnimationAPI {

    /**
     * Only the mousepad has 15; every other 1D device gets 5.
     */
    static int GetMaxLeds(EChromaSDKDevice1DEnum device) {
        switch (device) {
            case DE_Mousepad:
                return 15;
            default:
                return 5;
        }
    }

    /**
     * A keyboard is 6 rows by 22 columns; 2D devices not listed get 8 by 8.
     */
    static int GetMaxRow(EChromaSDKDevice2DEnum device) {
        switch (device) {
            case DE_Keyboard:
                return 6;
            case DE_Keypad:
                return 4;
            case DE_Mouse:
                return 9;
            case DE_18_10:
                return 10;
            default:
                return 8;
        }
    }

    static int GetMaxColumn(EChromaSDKDevice2DEnum device) {
        switch (device) {
            case DE_Keyboard:
                return 22;
            case DE_Keypad:
                return 5;
            case DE_Mouse:
                return 7;
            case DE_18_10:
                return 18;
            default:
                return 8;
        }
    }

    /**
     * Red is the lowest byte, so 0x00332211 gives red 0x11, green 0x22 and blue 0x33.
     */
    static int GetRed(int color) {
        return color & 0xFF;
    }

    static int GetGreen(int color) {
        return (color >> 8) & 0xFF;
    }

    static int GetBlue(int color) {
        return (color >> 16) & 0xFF;
    }
}
