/*
 * Hands the listing, removal and saving of stored Bluetooth devices to SharedResourceUtil, using
 * the context given at construction. Listing suspends, so callers must run it in a coroutine.
 * Saving starts its own coroutine and returns before the write ends.
 */
package com.daltanor.commonbluetooth.base.bluetooth

import android.accounts.Account
import android.content.Context
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.bluetooth.view.ShareBluetoothResourceView
import com.daltanor.commonbluetooth.base.model.RazerBluetoothDevice
import com.daltanor.commonbluetooth.base.model.SharedResourceUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class ShareBluetoothDevicesPresenter(val mContext: Context, view: ShareBluetoothResourceView) : BasePresenter<ShareBluetoothResourceView>(view) {

    suspend fun getCurrentSavedBluetoothDevices(): List<RazerBluetoothDevice> {
        return SharedResourceUtil.getList(mContext)
    }

    private fun getAccountByAddress(address: String): Account {
        return SharedResourceUtil.getAccountByAddress(mContext, address)
    }

    fun removeByAddress(address: String) {
        try {
            // Any exception from the removal is caught and dropped, so callers get no sign of
            // failure.
            SharedResourceUtil.removeByAddress(mContext, address)
        } catch (e: Exception) {

        }

    }

    fun saveBluetoothDevice(razerBluetoothDevice: RazerBluetoothDevice) {
        // GlobalScope ties this job to no lifecycle, so it can keep running after the view is
        // gone.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                SharedResourceUtil.saveBluetoothDevice(mContext, razerBluetoothDevice)
            } catch (e: Exception) {

            }

        }
    }
}
