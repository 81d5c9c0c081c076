/*
 * Fragment that shows a list of known devices and routes the list view's clicks. Connecting
 * relaunches MainActivity with the chosen Bluetooth device as an extra. Forgetting asks for
 * confirmation, then deletes the device from the database on a background thread and drops its row
 * at once. The binding exists only between onCreateView and onDestroyView, so addDeviceList must
 * be called while the view is alive.
 */
package com.daltanor.chromaconfigurator.view.activities.settings.switchDevice

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.databinding.FragmentSwitchListBinding
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import com.daltanor.chromaconfigurator.view.activities.MainActivity
import com.daltanor.chromaconfigurator.view.dialog.AlertDialog
import com.daltanor.commonuicomponent.model.SettingsDeviceData

import java.io.Serializable
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FragmentSwitchList : Fragment() {

    private var hasActiveDevice = false

    private var _binding: FragmentSwitchListBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, because _binding is null then.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSwitchListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy, since the fragment can outlive its views.
        _binding = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            // Callbacks are attached after the view exists so the list view can invoke them.
            deviceListView.onForgotClick = this@FragmentSwitchList::onForgotClick
            deviceListView.onForgetClickNoDevice = this@FragmentSwitchList::onForgetClickNoDevice
            deviceListView.onConnectClick = this@FragmentSwitchList::onConnectClick
        }
    }

    private fun onConnectClick(device: Any) {
        // Clicks on any other device type are ignored.
        if (device is BluetoothChromaDevice) {
            Intent(requireContext(), MainActivity::class.java).apply {
                // SINGLE_TOP reuses a MainActivity already at the top of the stack, which then
                // gets this intent through onNewIntent instead of being recreated.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                // The extra key must match the one MainActivity reads, and the cast requires the
                // device class to be Serializable.
                putExtra("connect_to_this", device as Serializable)
            }.also(::startActivity)
        }
    }

    private fun onForgetClickNoDevice(){
        // When no device is left to forget, the hosting activity is closed.
        activity?.finish()
    }

    private fun onForgotClick(device: Any, index: Int) {
        if (device is BluetoothChromaDevice) {
            val positiveText =
                SpannableStringBuilder(getString(R.string.forget_device).uppercase(Locale.getDefault())).apply {
                    // Bold applies across the whole upper-cased text, from 0 to its length.
                    setSpan(StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }.toString()
            val dialog = AlertDialog.newInstance(
                positiveText,
                getString(R.string.your_are_about_to_upair)
            )
            dialog.setNegativeText(getString(R.string.cancel))
                .setPositiveText(getString(R.string.forget))
                .setNegativeTintColor(ContextCompat.getColor(requireContext(), R.color.ck_colorDavyGray))
                .setPositiveTintColor(ContextCompat.getColor(requireContext(), R.color.ck_persian_red))
                .setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.ck_colorDarkBG))
                .setMessageTextColor(ContextCompat.getColor(requireContext(), R.color.ck_colorTaupeGray))
            // The database delete runs on Dispatchers.IO so the main thread isn't blocked, while
            // the row is removed immediately by its index.
            dialog.onPositiveClick = {
                GlobalScope.launch(Dispatchers.IO) {
                    RazerDeviceManager.getInstance().removeChromaDeviceFromDb(device)
                }
                binding.deviceListView.removeChild(index)
            }
            dialog.show(childFragmentManager, "")
        }
    }

    fun addDeviceList(deviceList: ArrayList<SettingsDeviceData>) {
        // Requires the view to exist, since binding throws otherwise.
        binding.deviceListView.addItems(deviceList)
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"


        @JvmStatic
        fun newInstance(): FragmentSwitchList {
            // No arguments are set on the new fragment.
            return FragmentSwitchList()
        }
    }
}
