/*
 * Drives the Bluetooth device search screen and switches it between two states. startScan shows a
 * spinning progress bar and asks the host to scan. stopScan asks the host to stop and shows a "try
 * again" state, whose button calls startScan, so the two alternate. The host activity implements
 * ScanConnectFragmentListener and supplies the device and the scan control, while this fragment
 * changes only its own views. Both methods touch the binding and call requireContext, so the host
 * may call them only while the view exists and the fragment is attached.
 */
package com.daltanor.chromaconfigurator.view.activities.bluetooth.scan_connect_pair

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.databinding.FragmentScanOrConnectBinding
import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.commonbluetooth.base.bluetooth.view.dialog.setSingleOnClickListener

class FragmentScanOrConnect : Fragment() {

    private var _binding: FragmentScanOrConnectBinding? = null
    private var listener: ScanConnectFragmentListener? = null
    /**
     * Throws NPE after onDestroyView, which includes calls from the host to startScan or stopScan
     * at that point.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentScanOrConnectBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Relies on the host having set connectedDevice before this fragment's view is created.
        binding.productImage.setImageResource(listener?.connectedDevice!!.deviceImageResourceConnecting)
    }

    /**
     * Enters the searching state: hides the host menu, shows the image at full opacity and styles
     * the main button as Cancel. Cancel stops the scan and closes the activity. btAddNew is hidden
     * here, but its listener is still set, ready for when stopScan shows it.
     */
    fun startScan() {
        startCircleAnimation()
        listener?.startScanOrConnect()
        listener?.isMenuIsVisible(false)
        binding.productImage.alpha = 1F
        binding.btSearch.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.white
            )
        )
        binding.btSearch.setBackgroundTintList(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(), R.color.ck_colorDavyGray
                )
            )
        )
        binding.btAddNew.visibility = View.GONE
        binding.btAddNew.setText(getString(R.string.add_a_different_device))
        binding.btAddNew.setSingleOnClickListener {
            activity?.finish()
        }
        binding.tvSearch.text = getString(R.string.searching)
        binding.btSearch.setText(getString(R.string.cancel))
        binding.tvSearchHint.visibility = View.VISIBLE
        binding.tvSearchHint.text = getString(R.string.make_sure_your_razer_device_is_in_pairing)
        binding.btSearch.setSingleOnClickListener {
            listener?.stopScanOrConnect()
            activity?.finish()
        }
    }

    /**
     * Hides the bar while switching it to indeterminate mode, then shows it again as a spinning
     * indicator.
     */
    private fun startCircleAnimation() {
        with(binding.circularProgress) {
            visibility = View.INVISIBLE
            isIndeterminate = true
            visibility = View.VISIBLE
        }
    }

    /**
     * Leaves the bar visible but turns indeterminate mode off, so it stops spinning.
     */
    private fun stopCircleAnimation() {
        with(binding.circularProgress) {
            visibility = View.INVISIBLE
            isIndeterminate = false
            visibility = View.VISIBLE
        }
    }

    /**
     * Calls stopScanOrConnect on the host itself, so a host that calls this method also gets that
     * callback. It dims the image to 0.5 alpha and shows the menu and btAddNew again.
     */
    fun stopScan() {
        listener?.stopScanOrConnect()
        stopCircleAnimation()
        listener?.isMenuIsVisible(true)
        binding.tvSearch.text = getString(R.string.unable_to_find_your_device)
        binding.btAddNew.visibility = View.VISIBLE
        binding.btAddNew.setText(getString(R.string.add_a_different_device))
        binding.btAddNew.setSingleOnClickListener {
            activity?.finish()
        }
        binding.productImage.alpha = 0.5F
        binding.tvSearchHint.visibility = View.VISIBLE
        binding.tvSearchHint.text = getString(R.string.make_sure_your_razer_device_is_in_pairing)
        binding.btSearch.setText(getString(R.string.try_again))
        binding.btSearch.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.ck_colorOnyx
            )
        )
        binding.btSearch.setBackgroundTintList(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(), R.color.accent
                )
            )
        )
        // Try again goes back through startScan, which closes the start/stop loop.
        binding.btSearch.setSingleOnClickListener {
            startScan()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as ScanConnectFragmentListener
    }

    /**
     * After detach, the listener calls become no-ops, but requireContext in startScan or stopScan
     * would throw.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onStop() {
        super.onStop()
        try {
            // Discovery is cancelled only when BLUETOOTH_SCAN is granted; otherwise onStop simply
            // returns.
            if (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.BLUETOOTH_SCAN
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            // Any exception here is swallowed, so onStop always completes even if cancelling
            // fails.
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery()
        } catch (e: Exception) {
            // Failures while cancelling discovery are ignored
        }
    }

    /**
     * The host activity must implement this interface. It supplies the device whose image is shown
     * and carries out scanning, navigation and menu visibility on the fragments' behalf.
     */
    interface ScanConnectFragmentListener {
        val connectedDevice: ChromaDevice?
        fun startScanOrConnect()
        fun stopScanOrConnect()
        fun navigateToScanOrConnect()
        fun isMenuIsVisible(isMenuVisible: Boolean)
    }

    companion object {
        const val ARG_COLUMN_COUNT = "column-count"
        const val ARG_IS_RECONNECT = "arg_is_reconnect"

        @JvmStatic
        fun newInstance() = FragmentScanOrConnect().apply {
            arguments = Bundle()
        }
    }
}
