/*
 * Writes a bitmap as a PNG into the app's external Pictures directory on this background thread,
 * then switches to the WebLogin's UI thread to show the image in a viewer the user picks. The file
 * is shared through a FileProvider content URI whose authority comes from a string resource. Read
 * permission on that URI is granted to each package whose activity can handle the view intent. If
 * the first attempt throws, the whole write-and-open sequence runs once more, this time also
 * adding the write-grant flag. A second failure is only printed.
 */
package com.tallavik.android.ui.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.StrictMode
import android.util.Log
import androidx.core.content.FileProvider
import com.tallavik.android.ui.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.lang.reflect.InvocationTargetException

/**
 * Call start() rather than run() so the file work stays off the UI thread. bm may be compressed
 * twice if the first attempt fails, so it must stay usable until run ends.
 */
class BackupCodeImageThread(private val bm: Bitmap, private val login: WebLogin) :
    Thread() {
    override fun run() {
        super.run()
        try {
            // The fixed file name means each run overwrites the previous image instead of adding a
            // new file.
            val file = File(
                login.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "razer_backup_codes.png"
            )
            // Returns false when the file already exists, which is harmless because
            // FileOutputStream truncates it anyway.
            file.createNewFile()

            //Convert bitmap to byte array
            val b = ByteArrayOutputStream()
            // The image is compressed into memory first so the file gets a single write of the
            // finished bytes.
            bm.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, b)
            val bitmapdata = b.toByteArray()

            //write the bytes in file
            FileOutputStream(file).use { fos ->
                fos.write(bitmapdata)
                // use closes the stream after the flush, even when write throws.
                fos.flush()
            }
            // The lambda runs later on the main thread, after the file is closed, because building
            // and starting activities belongs there.
            login.runOnUiThread {
                try {
                    // Looks up a hidden StrictMode method by reflection. Each of the three
                    // failures is only logged, and opening the image continues.
                    val m =
                        StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                    m.invoke(null)
                } catch (e: NoSuchMethodException) {
                    Log.e("exceptionCaught", "exception:" + e.message)
                } catch (e: IllegalAccessException) {
                    Log.e("exceptionCaught", "exception:" + e.message)
                } catch (e: InvocationTargetException) {
                    Log.e("exceptionCaught", "exception:" + e.message)
                }
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                // The file must lie under a path configured for this authority, or getUriForFile
                // throws IllegalArgumentException.
                val uri = FileProvider.getUriForFile(
                    login,
                    login.getString(R.string.file_provider),
                    file
                )

                intent.setDataAndType(uri, "image/*")
                // Assigning flags replaces any earlier ones, so NEW_TASK is set first and the read
                // grant is added after it.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // MATCH_DEFAULT_ONLY returns only activities that accept CATEGORY_DEFAULT. Each
                // returned package gets its own read grant on the URI, and an empty list grants
                // nothing.
                val resInfoList =
                    login.getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                // Grant read access to every app that can open the image
                for (resolveInfo: ResolveInfo in resInfoList) {
                    val packageName: String = resolveInfo.activityInfo.packageName
                    login.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // The chooser makes the user pick a viewer each time instead of falling back to a
                // default app.
                login.startActivity(Intent.createChooser(intent, "Open the image"))
            }
        } catch (e: Exception) {
            // This only catches failures that happen before runOnUiThread returns, such as file
            // creation, compression or writing, because the lambda runs later on another thread.
            e.printStackTrace()
            try {
                val file = File(
                    login.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "razer_backup_codes.png"
                )
                file.createNewFile()
                //Convert bitmap to byte array
                val b = ByteArrayOutputStream()
                bm.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, b)
                val bitmapdata = b.toByteArray()

                //write the bytes in file
                FileOutputStream(file).use { fos ->
                    fos.write(bitmapdata)
                    fos.flush()
                }
                login.runOnUiThread {
                    try {
                        val m =
                            StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                        m.invoke(null)
                    } catch (e: NoSuchMethodException) {
                        Log.e("exceptionCaught", "exception:" + e.message)
                    } catch (e: IllegalAccessException) {
                        Log.e("exceptionCaught", "exception:" + e.message)
                    } catch (e: InvocationTargetException) {
                        Log.e("exceptionCaught", "exception:" + e.message)
                    }
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    val uri = FileProvider.getUriForFile(
                        login,
                        login.getString(R.string.file_provider),
                        file
                    )

                    intent.setDataAndType(uri, "image/*")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // This is the only change from the first attempt. The loop below still grants
                    // read access only.
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    val resInfoList =
                        login.getPackageManager()
                            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                    // Grant read access to every app that can open the image
                    for (resolveInfo: ResolveInfo in resInfoList) {
                        val packageName: String = resolveInfo.activityInfo.packageName
                        login.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    login.startActivity(Intent.createChooser(intent, "Open the image"))
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }
}
