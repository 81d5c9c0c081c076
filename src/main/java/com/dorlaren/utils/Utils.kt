/*
 * Gathers small helpers for pixel scaling, range clamping, hex color text, a temp image file in an
 * external folder, and null-guarded calls.
 */
package com.dorlaren.utils

import android.content.Context
import android.content.res.Resources
import android.os.Environment
import android.widget.Toast
import com.dorlaren.R
import java.io.File

/*
    Other
*/

fun dip(dp: Int): Int {
    // This uses the system display density, and toInt truncates, e.g. 3 dp at density 2.625 gives
    // 7.875, then 7.
    val density = Resources.getSystem().displayMetrics.density
    return (dp * density).toInt()
}

internal fun <T : Number> bound(min: T, value: T, max: T): T {
    return when {
        // Compares as Double but returns the original min or max argument, and the max test runs
        // first.
        value.toDouble() > max.toDouble() -> max
        value.toDouble() < min.toDouble() -> min
        else -> value
    }
}

/**
 * Masking out alpha leaves six uppercase digits, e.g. 0xFF00FF00 gives "00FF00".
 */
fun getHexString(colorInt: Int): String = String.format("%06X", 0xFFFFFF and colorInt)

@JvmName("hexStringOf")
fun Int.getHexString(): String = getHexString(this)

private const val TMP_FILE_NAME = "ImageFile"

private const val fileFormat = ".JPEG"

internal fun getTempFilePath(context: Context): File {
    val tempFile = File(getExternalFolder(context), TMP_FILE_NAME + fileFormat)
    // Any old file at the path is removed, and the returned File is not created on disk.
    if (tempFile.exists()) {
        tempFile.delete()
    }
    return File(getExternalFolder(context), TMP_FILE_NAME + fileFormat)
}

internal fun getExternalFolder(context: Context): File? {
    try {
        val state = Environment.getExternalStorageState()
        if (state == Environment.MEDIA_MOUNTED) {
            val folder = File(
                Environment.getExternalStorageDirectory(),
                context.getString(R.string.ck_app_name)
            )
            // The result of mkdir is ignored, so an existing folder is returned too.
            folder.mkdir()
            return folder
        } else if (state == Environment.MEDIA_MOUNTED_READ_ONLY) {
            Toast.makeText(
                context,
                "Can not write on external storage.",
                Toast.LENGTH_LONG
            ).show()
            // A read-only medium shows a toast and returns null; other states and thrown
            // exceptions also end in null.
            return null
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}

/**
 * Comparable lets values be ordered directly, without converting them to Double.
 */
fun <T> ensureNumberWithinRange(value: T,start: T,end: T):T where T:Number,T:Comparable<T> {
    return when {
        value < start -> start
        value > end -> end
        else -> value
    }
}

inline fun<T,R> T?.useOrDefault(default:R,usage:T.(R)->R):R{
    // usage runs on the non-null receiver and takes default as its argument; a null receiver just
    // returns default.
    if(this!=null){
        return usage(default)
    }
    return default
}
