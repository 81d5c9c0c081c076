/*
 * Unzips a firmware archive into the app cache, picks which firmware images to send, and streams
 * them one at a time over BLE to the device at address using OTA calls, reporting progress and
 * results to the FlashListener. loadVersion fills files, and getLoadedVersion and startUpdate read
 * it, so loadVersion must run first. startUpdate works on a background coroutine: it builds an
 * ordered list of files, enters AI and/or regular OTA mode, and hands each file to otaSendFile.
 * Afterwards it may reboot the device and check the connection up to three times. Progress is the
 * bytes sent so far divided by the total size of the chosen files.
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

class MaeWithAIFlasher(
    val razerBleAdapter: RazerBleAdapter,
    val address: String,
    private var listener: FlashListener?
) {

    /**
     * Holds the job from the latest startUpdate; each new call overwrites this reference.
     */
    private var updateJob: Job? = null

    /**
     * Stays null until loadVersion has run; getLoadedVersion and startUpdate throw a
     * RuntimeException while it is null.
     */
    var files: Array<FirmwareFile>? = null
    var lastExtractedPath: File? = null
    fun loadVersion(context: Context, zipBinary: ByteArray,languageCode: String="en") {
        // The folder name is the current time in milliseconds, so each load unpacks into a new
        // cache subfolder; the same name is passed to getFirmwareFilesOneSide so it reads from
        // that folder.
        val tempPATH = System.currentTimeMillis().toString()
        val folderImages = File(context.cacheDir, tempPATH)
        lastExtractedPath = folderImages
        FirmwareFile.unzip(zipBinary, folderImages)
        files = FirmwareFile.getFirmwareFilesOneSide(context,languageCode, tempPATH,true)
    }
    fun getLoadedVersion(): String {
        val files = files ?: throw RuntimeException("Load the files first")
        // If no CT image was loaded, the !! throws a NullPointerException rather than returning a
        // value.
        return files.firstOrNull { it.type == Firmware.TYPE.CT }!!.getVersion()
    }

    /**
     * Returns null both when nothing is loaded and when the archive has no AI image.
     */
    fun getLoadedAIVersion(): String? =
        files?.firstOrNull { it.type == Firmware.TYPE.AI }?.getVersion()

    private fun sendObserversOverallUpdatePercentage(
        totalProgress: Float
    ) {
        listener?.onTotalProgress(totalProgress)
    }

    /**
     * languageOnly overrides the other two flags. Otherwise flashBluetooth queues every non-AI
     * image in archive order and flashAI puts the AI image in front, so with both set the list is
     * AI, then the rest. If all flags are false the list is empty, yet OTA steps and the reboot
     * still run.
     */
    fun startUpdate(
        languageOnly:Boolean=false,
        flashAI:Boolean=false,
        flashBluetooth:Boolean=false,
        restartAfter:Boolean=true
    ) {
        // This check runs on the caller's thread, so a missing load throws at once; failures
        // inside the coroutine go to listener.onError instead.
        if(files==null){throw RuntimeException("Load the files first")}
        updateJob = GlobalScope.launch(Dispatchers.IO) {
            try {
                val files: Array<FirmwareFile> = files!!
                val startTime = System.currentTimeMillis()
                sendObserversOverallUpdatePercentage(0.0f)
                var totalDataToTransfer = 0
                val filesToUpdate: MutableList<FirmwareFile> =
                    mutableListOf()
                if (languageOnly){
                    // update only the language file (AD)
                    files.firstOrNull { it.type == Firmware.TYPE.AD }?.let {
                        filesToUpdate.add(it)
                        totalDataToTransfer += it.data.size
                    }
                }else {
                    if (flashBluetooth) {
                        for (file in files) {
                            log(file.toString())
                            log("update required " + file.type.name + " file:" + file.version)
                            // The AI image is left out here because the flashAI branch below adds
                            // it at the head of the list.
                            if (!file.type.equals(Firmware.TYPE.AI)) {
                                filesToUpdate.add(file)
                                totalDataToTransfer += file.data.size
                            }
                            log("\n\n\\")
                        }
                    }

                    if(flashAI){
                        // AI image is flashed first
                        files.firstOrNull { it.type == Firmware.TYPE.AI }?.let {
                            // Index 0 sends the AI image before any other file, while the AI OTA
                            // mode entered before the loop is still in effect.
                            filesToUpdate.add(0,it)
                            totalDataToTransfer += it.data.size
                        }
                    }

                }

                var totalBytes = 0.0f
                val localProgressListener =
                    object : OTA.FileTransferProgressListener {
                        override fun onProgress(bytes: Long) {
                            // Each onProgress value is added as an increment. For example, with
                            // images of 1000 and 3000 bytes, totalDataToTransfer is 4000, and
                            // after 2000 bytes the reported value is 0.5.
                            totalBytes += bytes.toFloat()

                            // totalBytes is updated on the IO coroutine, and only the listener
                            // call is posted to the main dispatcher.
                            launch(Dispatchers.Main) {
                                sendObserversOverallUpdatePercentage(
                                    totalBytes / totalDataToTransfer
                                )
                            }
                        }

                        override fun onFileTransferCompleted(file: Long) {
                            // not used here
                        }
                    }
                sendObserversOverallUpdatePercentage(0.0f)

                if (filesToUpdate.isEmpty()) {
                    log("no update required but will overwrite anyway(for testing)", true)
                }
                // so now have the list of files that need to be flashed - do that one by one


                sendObserversOverallUpdatePercentage(0.0f)

                // Regular OTA mode is entered once, just before the first non-AI file, and later
                // files reuse it.
                var triedEnterOTA = false

                log("entering ota mode...", true)
                // AI OTA mode is requested whenever flashAI is set, even if the archive held no AI
                // image.
                if (flashAI && !OTA.enterOtaAI(address, razerBleAdapter)) {
                    listener?.onError(Exception("failed to enter AI ota mode. stopping here"))
                    log("failed to enter AI ota mode. stopping here")
                    return@launch
                }

                sendObserversOverallUpdatePercentage(0.0f)

                for (file in filesToUpdate) {
                    //if not ai, firmware not in update mode, go in
                    if (file.type != Firmware.TYPE.AI && !triedEnterOTA) {
                        if (!OTA.enterOta(address, razerBleAdapter)) {
                            log("failed to enter ota mode. stopping here")
                            listener?.onError(Exception("failed to enter ota mode. stopping here"))
                            return@launch
                        }
                        triedEnterOTA=true
                    }
                    // A false result from otaSendFile, whether from the erase or the CRC step,
                    // stops the remaining files and sends this one error.
                    if (!otaSendFile(file, localProgressListener)) {
                        listener?.onError(Exception("CRC Failure"))
                        return@launch
                    }
                }
                val updateTime: Double = 0.0
                log("total bytes transferred:${updateTime}", true)
                log("total update time:${System.currentTimeMillis() - startTime}ms", true)

                // Without a restart, success is reported right after the last flash, with no
                // reboot and no reconnection check.
                if(!restartAfter){
                    listener?.onSuccess()
                    return@launch
                }

                log("reboot", true)
                OTA.reboot(address, razerBleAdapter)
                log("sleeping for 23sec")
                sendObserversOverallUpdatePercentage(1.0f)
                razerBleAdapter.closeConnections(5)
                // this model gets 2 extra seconds
                delay((10 + if (Build.MODEL == "VOG-L29") 2L else 0L)*1000L)

                // Asks the listener to reconnect and checks after 10 seconds, then twice more
                // after 2 seconds each; onFailedToRecon fires only if all three checks find no
                // connection.
                listener?.reconnectionRequest()
                kotlinx.coroutines.delay(10*1000L)
                //check for bluetooth connected
                val leftConnected = razerBleAdapter.isConnected(address)
                Log.e("reconupdated", "leftConnected" + leftConnected)
                if(leftConnected){
                    listener?.onSuccess()
                    return@launch
                }else {
                    //recon again
                    listener?.reconnectionRequest()
                    kotlinx.coroutines.delay(2*1000L)
                    val leftConnected = razerBleAdapter.isConnected(address)
                    Log.e("reconupdated", "leftConnected" + leftConnected)
                    if (leftConnected) {
                        listener?.onSuccess()
                        return@launch
                    }
                    else{
                        //recon again
                        listener?.reconnectionRequest()
                        kotlinx.coroutines.delay(2*1000L)
                        val leftConnected = razerBleAdapter.isConnected(address)
                        Log.e("reconupdated", "leftConnected" + leftConnected)
                        if (leftConnected) {
                            listener?.onSuccess()
                            return@launch
                        }else {
                            listener?.onFailedToRecon()
                        }
                    }
                }


            } catch (e: Exception) {
                e.printStackTrace()
                listener?.onError(e)
            }
        }
    }

    /**
     * For one image this erases the primary load region, sets the load size, sends the data while
     * feeding the progress listener, verifies the CRC, and then flashes, using the AI variants of
     * each OTA call for AI images. It returns false only when the erase fails or a non-AI CRC does
     * not match.
     */
    private fun otaSendFile(file: FirmwareFile, listener: OTA.FileTransferProgressListener):Boolean {
        val logPrefix = "${file.type.name} "
        val startTime = System.currentTimeMillis()
        log("${logPrefix}updating:${file.type.name}")
        val isAI = file.type == Firmware.TYPE.AI

        if(isAI){
            log("${logPrefix}erasing primary load region AI")
            if (!OTA.eraseRegionAI(address, razerBleAdapter)) {
                log("${logPrefix}failed to erase AI OTA primary. stopping here", true)
                return false
            }
        }else {
            log("${logPrefix}erasing primary load region")
            if (!OTA.eraseRegion(address, razerBleAdapter)) {
                log("${logPrefix}failed to erase OTA primary. stopping here", true)
                return false
            }
        }
        // The full byte length of the image is the size sent with the load information.
        val primarySize = file.data.size
        if(isAI){
            OTA.setLoadInformationAI(address, razerBleAdapter, primarySize)
        }else {
            OTA.setLoadInformation(address, razerBleAdapter, primarySize)
        }
        // Blocks the calling IO thread for one second between setting the load information and
        // sending data.
        Thread.sleep(1000L)
        log("${logPrefix}sending data to primary", true)
        OTA.otaLoadDataMore(address, razerBleAdapter, file.data,listener,file.type)
        log("${logPrefix}calculate crc primary")
        if (!OTA.otaCalculateCrc(address, razerBleAdapter, file.data)) {
            log("${logPrefix}crc not matching CRC.stopping", true)
            if (file.type != Firmware.TYPE.AI) {
                return false // a crc mismatch is ignored for AI
            }
        }
        log("${logPrefix}upload time for primary:${System.currentTimeMillis() - startTime}ms", true)
        if(isAI){
        OTA.flashAI(address, razerBleAdapter)
        }else {
        OTA.flash(address, razerBleAdapter)
        }
        log("${logPrefix}file flash time:${System.currentTimeMillis() - startTime}ms", true)
        return true
    }

    /**
     * Both log overloads write the message at error level under the tag mae_update.
     */
    private fun log(log: String) {
        Log.e("mae_update",log)
    }
    private fun log(log: String, execute: Boolean) {
        Log.e("mae_update", log)
    }
}
