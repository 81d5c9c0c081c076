package com.daltanor.commonbluetooth.base.ota

/**
 * Progress and outcome of a firmware flash. reconnectionRequest asks the host to reconnect the
 * rebooted device and tells whether that worked.
 */
interface FlashListener {
    fun onTotalProgress(progress: Float)
    fun onError(exception: Exception)
    fun onSuccess()
    fun onFailedToRecon()
    fun reconnectionRequest(): Boolean
}
