package com.tallavik.android.ui.custom;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast with the SDK's message; duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
public class RazerToast {
    private final Toast mToast;

    public RazerToast(Context context, String message, int duration) {
        mToast = Toast.makeText(context, message, duration);
    }

    public void show() {
        mToast.show();
    }
}
