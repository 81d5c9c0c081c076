/*
 * Network check for the auth package that passes straight to Utility.isConnected.
 */
package com.tallavik.android.auth.utils;

import android.content.Context;

import com.tallavik.android.core.Utility;

/**
 * Helpers of the auth package.
 */
public class Utils {
    public static boolean hasNetwork(Context context) {
        return Utility.isConnected(context);
    }
}
