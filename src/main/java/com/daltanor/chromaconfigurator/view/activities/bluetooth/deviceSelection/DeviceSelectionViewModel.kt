/*
 * Holds no state, and its only override just calls the default onCleared.
 */
package com.daltanor.chromaconfigurator.view.activities.bluetooth.deviceSelection

import androidx.lifecycle.ViewModel

class DeviceSelectionViewModel : ViewModel() {

    override fun onCleared() {
        super.onCleared()
    }
}
