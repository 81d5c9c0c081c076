/*
 * Writes the logged-in UUID from the CertAuthenticationModel singleton into the file from
 * impl.uuiCache(), replacing earlier contents.
 */
package com.tallavik.android.auth.services

import com.tallavik.android.auth.certificate.CertAuthenticationModel
import java.io.File
import org.apache.commons.io.FileUtils

fun storeLoggedInUuid(impl: WebAuthNImpl) {

    val file: File =impl.uuiCache()
    try {
        FileUtils.writeStringToFile(
            impl.uuiCache(),
            CertAuthenticationModel.getInstance().loggedInUUid
        )
        // The one-argument File setters apply to the owner only.
        file.setReadable(true)
                file.setWritable(true)
        file.setExecutable(true)
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
        println("")
    }
}
