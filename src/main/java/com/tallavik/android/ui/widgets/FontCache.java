package com.tallavik.android.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the app's assets, each loaded once per process. An asset that cannot be loaded
 * gives null (the view then keeps its default typeface).
 */
public class FontCache {
    private static final Map<String, Typeface> sCache = new HashMap<>();

    public static synchronized Typeface getFont(Context context, String assetPath) {
        Typeface typeface = sCache.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath);
                sCache.put(assetPath, typeface);
            } catch (RuntimeException e) {
                Log.e("FontCache", "cannot load " + assetPath, e);
            }
        }
        return typeface;
    }
}
