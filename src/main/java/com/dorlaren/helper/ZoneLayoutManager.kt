package com.dorlaren.helper

import android.content.Context

/**
 * Layout manager of the zone carousel; ChromaModeLayoutManager extends it for the mode carousel.
 */
open class ZoneLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    SmoothLayoutManager(context, orientation, reverseLayout)
