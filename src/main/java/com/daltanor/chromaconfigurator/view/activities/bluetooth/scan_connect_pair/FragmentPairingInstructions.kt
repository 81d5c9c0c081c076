/*
 * Shows the pairing-mode instructions screen: a fixed title, a message passed in as a navigation
 * argument, and the image of the host's connected device. The search button hands control back to
 * the host activity, which must implement FragmentScanOrConnect.ScanConnectFragmentListener, to
 * move on to the scan/connect screen. The binding exists only between onCreateView and
 * onDestroyView. The ripple animation runs only while the fragment is resumed.
 */
package com.daltanor.chromaconfigurator.view.activities.bluetooth.scan_connect_pair

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs

import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.databinding.FragmentPairingInstructionsBinding
import com.daltanor.commonbluetooth.base.bluetooth.view.dialog.setSingleOnClickListener

class FragmentPairingInstructions : Fragment() {

    val args: FragmentPairingInstructionsArgs by navArgs()
    private var _binding: FragmentPairingInstructionsBinding? = null
    /**
     * Throws if read outside the onCreateView to onDestroyView window, so only view callbacks may
     * use it.
     */
    private val binding get() = _binding!!
    private var listener: FragmentScanOrConnect.ScanConnectFragmentListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPairingInstructionsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException when the host activity does not implement the listener
        // interface.
        listener = context as FragmentScanOrConnect.ScanConnectFragmentListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvPairingText.text = this.getString(R.string.pairing_mode)
        binding.tvPairingMsgText.text = args.pairingText
        // The host's connectedDevice must already be non-null when the view is created, or this
        // throws.
        binding.productImage.setImageResource(listener?.connectedDevice!!.deviceImageResourceConnecting)
        binding.buttonSearch.setSingleOnClickListener {
            listener?.navigateToScanOrConnect()
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with the stop in onPause, so the animation never runs while the screen is in the
        // background.
        binding.ripple.startRippleAnimation()
    }

    override fun onPause() {
        super.onPause()
        binding.ripple.stopRippleAnimation()
    }
}
