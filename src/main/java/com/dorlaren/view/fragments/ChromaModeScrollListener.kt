/*
 * Smooth-scrolls the fragment's mode list to the given position; the mode argument itself is
 * ignored.
 */
package com.dorlaren.view.fragments

import com.dorlaren.model.ChromaKitMode

private class ChromaModeScrollListener(private val fragment: ChromaPickerFragment) : (ChromaKitMode, Int) -> Unit {
    override fun invoke(
        mode: ChromaKitMode,
        position: Int,
    ) {
        fragment.binding.rvChromaModes.smoothScrollToPosition(position)
    }
}
