/*
 * Scrolls the supported effects list to the given position. Posting the call defers the scroll
 * until after the current layout pass, and the zone argument is ignored.
 */
package com.dorlaren.view.fragments

import com.dorlaren.model.ChromaZone

private class SupportedEffectsScrollListener(private val fragment: ChromaPickerFragment) : (ChromaZone, Int) -> Unit {
    override fun invoke(
        chromaZoneData: ChromaZone,
        position: Int,
    ) {
        fragment.binding.rvSupportedEffects.post { fragment.binding.rvSupportedEffects.smoothScrollToPosition(position) }
    }
}
