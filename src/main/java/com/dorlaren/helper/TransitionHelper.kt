package com.dorlaren.helper

import android.app.Activity
import android.view.View
import android.view.Window
import androidx.core.util.Pair

object TransitionHelper {

    /**
     * The given shared elements without those whose view is missing, plus the navigation bar
     * background (and the status bar background when asked), so the bars do not flash over the
     * transition.
     */
    @JvmStatic
    fun createSafeTransitionParticipants(
        activity: Activity,
        includeStatusBar: Boolean,
        vararg otherParticipants: Pair<View, String>
    ): Array<Pair<View, String>> {
        val decor = activity.window.decorView
        val participants = otherParticipants.filter { it.first != null }.toMutableList()
        if (includeStatusBar) {
            decor.findViewById<View>(android.R.id.statusBarBackground)
                ?.let { participants.add(Pair(it, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME)) }
        }
        decor.findViewById<View>(android.R.id.navigationBarBackground)
            ?.let { participants.add(Pair(it, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME)) }
        return participants.toTypedArray()
    }
}
