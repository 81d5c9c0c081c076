/*
 * Suspending helper that logs a message, then applies the current mode's properties to the
 * fragment.
 */
package com.dorlaren.view.fragments

import timber.log.Timber

private suspend fun ChromaPickerFragment.fillUI() {
    Timber.e("testing fillUI")
    setCurrentModeProperties()
}
