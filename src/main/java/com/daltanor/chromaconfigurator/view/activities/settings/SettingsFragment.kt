/*
 * Builds and drives the settings screen: a RecyclerView of SettingsData rows keyed by numeric ids,
 * plus a separate device list view for Bluetooth devices. setDefaultOptions creates the rows and
 * the adapter during onViewCreated, so adapter must exist before onResume, addDeviceList or
 * addKnownActive touch it. Row clicks come back through itemClick, which maps each id to an
 * activity launch; the support and feedback rows also pass the first connected Bluetooth device's
 * product id and a JSON list of supported products. The known-devices row (221) is added by
 * addKnownActive and removed when there is nothing to switch to, and forgetting a device goes
 * through a confirmation dialog that deletes it from the database and from the device list view.
 */
package com.daltanor.chromaconfigurator.view.activities.settings

import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.constants.C
import com.daltanor.chromaconfigurator.databinding.SettingsFragmentBinding
import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import com.daltanor.chromaconfigurator.view.activities.bluetooth.deviceSelection.DeviceSelectionActivity
import com.daltanor.chromaconfigurator.view.activities.help.WebActivity
import com.daltanor.chromaconfigurator.view.activities.settings.switchDevice.SwitchDeviceActivity
import com.daltanor.chromaconfigurator.view.dialog.AlertDialog
import com.daltanor.commonuicomponent.helper.SettingsDividerDecoration
import com.daltanor.commonuicomponent.model.SettingsDeviceData
import com.tallavik.android.ui.activity.CuxPrimerCSFeedbackActivity
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class SettingsFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws, so view work must stay inside the view lifecycle.
     */
    private var _binding: SettingsFragmentBinding? = null
    private val binding get() = _binding!!
    /**
     * Assigned in setDefaultOptions during onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: SettingsAdapter

    companion object {
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = SettingsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the removal below, since it is what creates adapter.
        setDefaultOptions()
        // Without a known Bluetooth device there is nothing to switch to or forget.
        if (arguments?.getBoolean("showForgot") != true) adapter.removeItem(221)
    }

    override fun onResume() {
        super.onResume()
        // Waits 800 ms off the main thread before asking the device manager, then switches to Main
        // because changing the adapter updates views. The row is removed when there are no devices
        // at all or none of them are Bluetooth; nothing here adds it back, which is left to
        // addKnownActive.
        GlobalScope.launch(Dispatchers.IO) {
            delay(800)
            if (RazerDeviceManager.getInstance().devices.size == 0 || !RazerDeviceManager.getInstance()
                    .hasBluetoothDevices()
            ) {
                withContext(Dispatchers.Main) {
                    adapter.removeItem(221)
                }
            }
        }
    }

    private fun setDefaultOptions() {
        val optionList = arrayListOf<SettingsData>()
        // Rows 220 (other devices) and 222 (add device) come from helpers so addDeviceList can
        // rebuild identical items later.
        optionList.add(getOtherSetting())
        optionList.add(getAddDevice())

        optionList.add(SettingsData(223, getString(R.string.general_settings)))
        optionList.add(SettingsData(224, getString(R.string.customer_support)))
        optionList.add(SettingsData(226, getString(R.string.feedback)))
        optionList.add(SettingsData(227, getString(R.string.faq)))
        optionList.add(SettingsData(228, getString(R.string.about)))

        binding.rvSettings.layoutManager = LinearLayoutManager(context)

        val itemDecorator = SettingsDividerDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(requireContext(), R.drawable.decor_settings)?.let {
            itemDecorator.setDrawable(
                it
            )
        }
        binding.rvSettings.addItemDecoration(itemDecorator)

        // Rows are displayed in the order SortSettings produces, so the insertion order above does
        // not fix their position.
        Collections.sort(optionList, SortSettings())
        adapter = SettingsAdapter(optionList)

        binding.rvSettings.adapter = adapter

        // The adapter reports taps through this callback; each tap ends up in itemClick with the
        // tapped row's data.
        adapter.onItemClick = this::itemClick
    }

    fun itemClick(option: SettingsData) {
        // Ids with no branch here, such as 220 and 223, do nothing when tapped.
        when (option.id) {
            224 -> {
                startCuxPrimerCSFeedbackActivity(isCustomerSupport = true)
            }
            226 -> {
                startCuxPrimerCSFeedbackActivity(isCustomerSupport = false)
            }

            228 -> {
                val intent = Intent(context, AboutActivity::class.java)
                try {
                    var pInfo: PackageInfo? = null
                    val mContext = context
                    val pm = mContext?.packageManager
                    // If context or its package manager is null, pInfo stays null and the !! below
                    // throws; the catch swallows it, so AboutActivity still opens, just without
                    // the version extra.
                    if (mContext != null && pm != null)
                        pInfo = pm.getPackageInfo(
                            requireActivity().packageName, 0
                        )
                    intent.putExtra("version", pInfo!!.versionName)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                startActivity(intent)
            }
            221 -> {
                val intent = Intent(context, SwitchDeviceActivity::class.java)
                startActivity(intent)
            }
            222 -> {
                val intent = Intent(context, DeviceSelectionActivity::class.java).apply {
                    putExtra("isFromDeviceList", true)
                    // CLEAR_TASK together with NEW_TASK empties the current task before
                    // DeviceSelectionActivity starts, and the host activity is finished as well,
                    // so Back cannot return to settings.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
                activity?.finish()
            }
            227 -> {
                val intent = Intent(context, WebActivity::class.java)
                intent.putExtra(
                    "url",
                    "https://support.example/app/answers/detail/a_id/3861"
                )
                intent.putExtra(
                    "title",
                    getString(R.string.faq)
                )
                startActivity(intent)
            }
        }
    }

    private fun startCuxPrimerCSFeedbackActivity(isCustomerSupport: Boolean) {
        val intent = Intent(context, CuxPrimerCSFeedbackActivity::class.java)
        // The receiving activity gets the active product id (or "0"), the product JSON, which mode
        // to open in, and two display flags.
        intent.putExtra("deviceId", getDeviceId())
        intent.putExtra("products", getProducts())
        intent.putExtra("isCustomerSupport", isCustomerSupport)
        intent.putExtra("showList", true)
        intent.putExtra("key_show_theme", false)
        startActivity(intent)

        // getDeviceId and getProducts are called a second time here, so the logged values are
        // computed again rather than reused from the intent.
        Timber.i("getDeviceId: " + getDeviceId())
        Timber.i("getProducts: " + getProducts())
    }

    /**
     * Keeps only primary Bluetooth devices that the manager reports as connected, in the manager's
     * order, and returns the first one's productId as text. With devices A (disconnected) and B
     * (connected, productId 5) the result is "5"; with none connected it is "0".
     */
    private fun getDeviceId(): String {
        val activeDevices: ArrayList<BluetoothChromaDevice> = arrayListOf()
        RazerDeviceManager.getInstance().primaryBluetoothDevices.forEach { device ->
            if (RazerDeviceManager.getInstance().isConnected(device)) {
                activeDevices.add(device)
                Timber.i("activeDevices : " + getString(device.deviceNameResource))
            }
        }

        val productId = if (activeDevices.isNotEmpty()) activeDevices.first().productId.toString() else "0"

        return productId
    }

    private fun getProducts(): String {
        val listOfProduct = ArrayList<HashMap<String, String>>()

        // Produces one map per supported device with device_id, device_name and edition_name.
        for (product in C.supportedBluetoothDevice) {
            val productMap = HashMap<String, String>()

            val id = product.productId

            val productName = product?.let {
                // A resource id of 0 means no string resource, so the product's own name is used;
                // a missing edition resource gives an empty edition.
                if (it.deviceNameResource != 0) {
                    getString(it.deviceNameResource)
                } else {
                    product.name
                }
            } ?: ""
            val editionName = product?.let {
                if (product.editionResourceId != 0) {
                    getString(product.editionResourceId)
                } else {
                    ""
                }
            } ?: ""

            productMap["device_id"] = id.toString()
            productMap["device_name"] = productName
            productMap["edition_name"] = editionName

            listOfProduct.add(productMap)
        }

        // Maps compare by content, so two products with the same id, name and edition collapse to
        // one entry; the set is copied back to a list so it can be sorted.
        val listOfProductUnique = listOfProduct.toSet().toMutableList()
        // Sorts by device name, and by edition name among equal names, before serialising to a
        // JSON array of objects.
        listOfProductUnique.sortWith(compareBy({ it["device_name"] }, { it["edition_name"] }))

        return Gson().toJson(listOfProductUnique)
    }

    /**
     * A non-empty list is appended to the device list view, which is then shown, and the
     * other-devices and add-device rows are ensured in the adapter; an empty list clears and hides
     * the view instead.
     */
    fun addDeviceList(deviceList: ArrayList<SettingsDeviceData>) {
        if (deviceList.size > 0) {
            binding.deviceListView.addItems(deviceList)
            binding.deviceListView.visibility = View.VISIBLE
            adapter.addOrudpate(getOtherSetting())
            adapter.addOrudpate(getAddDevice())
            // Forget taps from the device list are routed to onForgotClick with the device object
            // and its position.
            binding.deviceListView.onForgotClick = this::onForgotClick
        } else {
            binding.deviceListView.removeAllViews()
            binding.deviceListView.visibility = View.GONE
        }
    }

    /**
     * Any non-active known device means there is something to switch to, so row 221 is added or
     * updated; an empty list removes it.
     */
    fun addKnownActive(nonActive: ArrayList<BluetoothChromaDevice>) {
        if (nonActive.size != 0) {
            val knownDevices =
                SettingsData(221, getString(R.string.known_devices_title))
            adapter.addOrudpate(knownDevices)
        } else {
            adapter.removeItem(221)
        }
    }

    private fun getOtherSetting(): SettingsData {
        return SettingsData(220, getString(R.string.other_devices))
    }

    private fun getAddDevice(): SettingsData {
        return SettingsData(
            id = 222,
            settingsTitle = getString(R.string.add_new_device),
            showButton = true,
            buttonText = getString(R.string.add),
            buttonTint = ContextCompat.getColor(requireContext(), R.color.colorAccent)
        )
    }

    /**
     * Arguments that are not BluetoothChromaDevice are ignored, so no dialog appears for them.
     */
    fun onForgotClick(bluetoothChromaDevice: Any, index: Int) {
        if (bluetoothChromaDevice is BluetoothChromaDevice) {
            val title = getString(R.string.forget_device).uppercase(Locale.getDefault())
            val ssbTitle = SpannableStringBuilder(title)
            ssbTitle.setSpan(StyleSpan(Typeface.BOLD), 0, ssbTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val message = getString(R.string.your_are_about_to_upair)
            val dialog = AlertDialog.newInstance(ssbTitle.toString(), message)
            dialog.setNegativeText(getString(R.string.cancel))
                .setPositiveText(getString(R.string.forget))
                .setNegativeTintColor(ContextCompat.getColor(requireContext(), R.color.ck_colorDavyGray))
                .setPositiveTintColor(ContextCompat.getColor(requireContext(), R.color.ck_persian_red))
                .setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.ck_colorDarkBG))
                .setMessageTextColor(ContextCompat.getColor(requireContext(), R.color.ck_colorTaupeGray))
            // Only the positive button acts: the database deletion runs on IO while the view row
            // is removed at once on the main thread, without waiting for the deletion to finish.
            dialog.onPositiveClick = {
                GlobalScope.launch(Dispatchers.IO) {
                    RazerDeviceManager.getInstance().removeChromaDeviceFromDb(bluetoothChromaDevice as ChromaDevice)
                }
                binding.deviceListView.removeChild(index)
                if (binding.deviceListView.childCount == 0) {
                    binding.deviceListView.visibility = View.GONE
                }
            }
            dialog.show(childFragmentManager, "")
        }
    }

}
