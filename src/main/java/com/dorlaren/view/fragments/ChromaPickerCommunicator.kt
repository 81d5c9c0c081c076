/*
 * Callbacks the picker screens use to hand applied effects, the final configuration and
 * notification changes back to the host.
 */
package com.dorlaren.view.fragments

import com.dorlaren.model.ChromaConfiguration
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.ChromaNotificationProperty

interface ChromaPickerCommunicator {
    fun onEffectApply(chromadata: ChromaKitMode, profileID: Int)
    fun onClose(allChromaData: ChromaConfiguration)
    fun setNotification(notificationDate: ChromaNotificationProperty)
    fun isForNotification(): Boolean
}
