/*
 * Carries the single required pairing text for the pairing instructions screen.
 */
package com.daltanor.chromaconfigurator.view.activities.bluetooth.scan_connect_pair

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of FragmentPairingInstructions in nav_graph_pairing; navArgs() reads them through
 * fromBundle.
 */
data class FragmentPairingInstructionsArgs(val pairingText: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FragmentPairingInstructionsArgs {
            // The class loader is set before reading, so the bundle unparcels with the app's
            // classes.
            bundle.classLoader = FragmentPairingInstructionsArgs::class.java.classLoader
            // A missing key, or one holding null, throws IllegalArgumentException.
            val pairingText = bundle.getString("pairingText")
                ?: throw IllegalArgumentException("Argument \"pairingText\" is missing")
            return FragmentPairingInstructionsArgs(pairingText)
        }
    }
}
