/*
 * Brings the device manager in line with the shared device list kept by SharedResourceUtil. It
 * collects the shared MAC addresses, then deletes from the database every BluetoothChromaDevice
 * flagged isShared2 whose macAddress is not among them. Matches are collected in a separate list
 * first, and removal happens only after the scan over allChromaDevice has finished.
 */
package com.daltanor.chromaconfigurator.utils

import android.content.Context
import android.util.Log

import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import com.daltanor.commonbluetooth.base.model.SharedResourceUtil

object SharedDeviceUtil {

    /**
     * Removes shared bluetooth devices that are no longer in the shared device list.
     */
    fun checkFoCrossAppRemovedDevices(context: Context): Boolean {
        val list = SharedResourceUtil.getList(context)
        // Addresses are compared as exact strings, so differing letter case counts as absent.
        val set: MutableSet<String> = HashSet()
        for (info in list) {
            set.add(info.address)
        }
        Log.e("razershare", "shared macs:$set")
        val sharedRemovedDeviceList: ArrayList<ChromaDevice> = ArrayList<ChromaDevice>()
        for (bluetoothChromaDevice in RazerDeviceManager.getInstance().allChromaDevice) {
            if (bluetoothChromaDevice is BluetoothChromaDevice && bluetoothChromaDevice.isShared2 && !set.contains(bluetoothChromaDevice.macAddress)) {
                sharedRemovedDeviceList.add(bluetoothChromaDevice)
            }
        }

        if (sharedRemovedDeviceList.isNotEmpty())
            for (bluetoothChromaDevice in sharedRemovedDeviceList) {
                 RazerDeviceManager.getInstance().removeChromaDeviceFromDb(bluetoothChromaDevice)
            }
        // Returns true whether or not any device was removed.
        return true
    }
}
