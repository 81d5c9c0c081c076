/*
 * Flashes firmware to one Bluetooth LE device at a fixed address. Firmware is unzipped from a byte
 * array into the app cache and parsed into FirmwareFile entries, then startUpdate sends them in a
 * background coroutine. loadVersion must run before getLoadedVersion or startUpdate, since both
 * throw while files is null. The update puts the device in OTA mode and runs each selected file
 * through erase, load, CRC check and flash in otaSendFile. It then reboots the device and polls
 * the connection to choose between success and failed reconnection, reporting progress, errors and
 * outcomes to the optional FlashListener.
 */
package com.daltanor.commonbluetooth.base.ota

import android.content.Context
import android.os.Build
import android.util.Log

import com.daltanor.commonbluetooth.base.ble.RazerBleAdapter

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OneSidedDeviceFlasher(
    val razerBleAdapter: RazerBleAdapter,
    val address: String,
    private var listener: FlashListener?,
) {
    /**
     * Set by loadVersion and null until then, which makes getLoadedVersion and startUpdate throw.
     */
    var files: Array<FirmwareFile>? = null
    /**
     * Handle of the coroutine started by startUpdate; each call replaces it.
     */
    private var updateJob: Job? = null
    /**
     * Cache subdirectory that the last firmware zip was unpacked into.
     */
    var lastExtractedPath: File? = null

    // load the version from the Firmware binary
    fun loadVersion(context: Context, zipBinary: ByteArray, languageCode: String = "en") {
        // The current time in milliseconds names a fresh cache subdirectory, and the same name is
        // passed to getFirmwareFilesOneSide so it reads from where unzip wrote.
        val random = System.currentTimeMillis().toString()
        lastExtractedPath = File(context.cacheDir, random)
        FirmwareFile.unzip(zipBinary, lastExtractedPath!!)
        files = FirmwareFile.getFirmwareFilesOneSide(context, languageCode, random)
    }

    // get the loaded version
    fun getLoadedVersion(): String {
        // Returns the version of the first CT file; throws RuntimeException before loading, and
        // the !! throws NullPointerException when no CT file exists.
        return (files ?: throw RuntimeException("Load the files first")).firstOrNull {
            it.type == Firmware.TYPE.CT
        }!!.version
    }

    private fun sendObserversOverallUpdatePercentage(value: Float) {
        listener?.onTotalProgress(value)
    }

    fun startUpdate(languageOnly: Boolean = false) {
        if (files == null) throw RuntimeException("Load the files first")

        // Runs on the IO dispatcher in GlobalScope, so startUpdate returns at once and results
        // arrive only through listener callbacks.
        updateJob = GlobalScope.launch(Dispatchers.IO) {
            try {
                val updates = files!!

                val startedTime = System.currentTimeMillis()

                sendObserversOverallUpdatePercentage(0f)

                var totalSize = 0

                val filesToUpdate = ArrayList<FirmwareFile>().apply {
                    updates.forEach { file ->
                        val currentVersion = file.version

                        log(file.toString())
                        //compare with files
                        if (languageOnly.takeIf { it }?.let { (file.type == Firmware.TYPE.AD) } != false) {
                            log("update required ${file.type.name} file:${file.version}")
                            add(file)
                            totalSize += file.data.size
                        } else {
                            log("update not required ${file.type.name} file:${file.version}")
                        }

                        log("\n\n\\")
                    }
                }

                var currentTransferred = 0f

                val fileProgress = object : OTA.FileTransferProgressListener {
                    override fun onProgress(transferred: Long) {
                        // Each reported amount is summed and divided by the selected files' total
                        // size; for example, 512 of 2048 bytes posts 0.25 on the main dispatcher.
                        currentTransferred += transferred
                        launch(Dispatchers.Main) {
                            sendObserversOverallUpdatePercentage(currentTransferred / totalSize)
                        }
                    }

                    override fun onFileTransferCompleted(size: Long) {
                    }
                }
                sendObserversOverallUpdatePercentage(0f)

                // An empty selection is only logged; the device still enters OTA mode and reboots.
                if (filesToUpdate.isEmpty()) {
                    log("no update required but will overwrite anyway(for testing)", true)
                }

                // start update
                sendObserversOverallUpdatePercentage(0f)
                log("entering ota mode...", true)
                // On failure the job reports an error through the listener and ends.
                if (!OTA.enterOta(address, razerBleAdapter)) {
                    log("failed to enter ota mode. stopping here")
                    listener?.onError(Exception("Failed to enter OTA mode"))
                    return@launch
                }

                sendObserversOverallUpdatePercentage(0f)

                // send each file
                var totalBytesTransferred = 0
                for (file in filesToUpdate) {
                    // Stops at the first file whose erase or CRC check fails; both cases are
                    // reported as a CRC failure and later files are not sent.
                    if (!otaSendFile(file, fileProgress)) {
                        listener?.onError(Exception("CRC Failure"))
                        return@launch
                    }
                    totalBytesTransferred += file.data.size
                }
                log("total bytes transferred:$totalBytesTransferred", true)
                log("reboot", true)
                val endedNoConfirmTime = System.currentTimeMillis()

                log("total update time:${endedNoConfirmTime - startedTime}ms", true)

                OTA.reboot(address, razerBleAdapter)

                log("sleeping for 23sec")
                // The wait after reboot starts at 10000 ms, and on the one listed Build.MODEL it
                // becomes 12000 ms.
                var waitLong = 10 * 1000L
                if (Build.MODEL == "VOG-L29") {
                    waitLong += 2000
                }
                sendObserversOverallUpdatePercentage(1f)
                razerBleAdapter.closeConnections(5)
                delay(waitLong)
                // Reconnection is checked up to three times: 10 s after the first request, then 2
                // s after each of two further requests. The first connected check reports success,
                // and if all three fail onFailedToRecon is called.
                listener?.reconnectionRequest()
                delay(10 * 1000)
                val leftConnected = razerBleAdapter.isConnected(address)
                Log.e("reconupdated", "leftConnected$leftConnected")
                if (leftConnected) {
                    listener?.onSuccess()
                    return@launch
                }
                listener?.reconnectionRequest()
                delay(2000)

                val leftConnected2 = razerBleAdapter.isConnected(address)
                Log.e("reconupdated", "leftConnected$leftConnected2")
                if (leftConnected2) {
                    listener?.onSuccess()
                    return@launch
                }
                listener?.reconnectionRequest()
                delay(2000)

                val leftConnected3 = razerBleAdapter.isConnected(address)
                Log.e("reconupdated", "leftConnected$leftConnected3")
                if (leftConnected3) {
                    listener?.onSuccess()
                    return@launch
                }
                listener?.onFailedToRecon()
            } catch (e: Exception) {
                e.printStackTrace()
                listener?.onError(e)
            }
        }
    }

    /**
     * Steps for one file run in a fixed order: erase the region, announce the data size, stream
     * the bytes, verify the CRC, then flash. Returns false only when erasing or the CRC check
     * fails; the results of the other OTA calls are not checked here.
     */
    private fun otaSendFile(file: FirmwareFile, progressListener: OTA.FileTransferProgressListener): Boolean {
        val startTime = System.currentTimeMillis()
        val logType = "${file.type.name} "
        log("${logType}updating:${file.type.name}")
        log("${logType}erasing primary load region")
        if (!OTA.eraseRegion(address, razerBleAdapter)) {
            log("${logType}failed to erase OTA primary. stopping here", true)
            return false
        }
        val size = file.data.size

        // build header
        OTA.setLoadInformation(address, razerBleAdapter, size)
        log("${logType}sending data to primary", true)
        OTA.otaLoadDataMore(address, razerBleAdapter, file.data, progressListener, file.type)

        log("${logType}calculate crc primary")
        if (!OTA.otaCalculateCrc(address, razerBleAdapter, file.data)) {
            log("${logType}crc not matching CRC.stopping", true)
            return false
        }

        val endedNoConfirmTime = System.currentTimeMillis()
        log("${logType}upload time for primary:${endedNoConfirmTime - startTime}ms", true)
        OTA.flash(address, razerBleAdapter)

        val endTime = System.currentTimeMillis()
        log("${logType}file flash time:${endTime - startTime}ms", true)
        return true
    }


    private fun log(s: String) {
        Log.e("amalia_update", s)
    }

    private fun log(s: String, allowPrintInRebuildAndDebug: Boolean) {
        Log.e("amalia_update", s)
    }
}
