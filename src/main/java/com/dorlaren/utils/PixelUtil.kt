package com.dorlaren.utils

import android.content.Context

object PixelUtil {
    /**
     * Pixels to density-independent pixels at the context's density, e.g. 96 px at 3.0 gives 32.
     */
    @JvmStatic
    fun pxToDp(context: Context, px: Int): Float = px / context.resources.displayMetrics.density
}
