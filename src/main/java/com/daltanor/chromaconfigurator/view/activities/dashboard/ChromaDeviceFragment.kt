/*
 * Shows the user's Chroma devices as a two-column grid and switches between that grid and an
 * empty-state prompt as devices are added, changed or removed. A host activity gets it from
 * newInstance with a starting list and must implement OnListFragmentInteractionListener, which is
 * handed to the grid adapter. The host then pushes changes through the public update methods, and
 * RemoveDeviceEvent posts on the EventBus are handled the same way. Each change goes to
 * HomeChromaDeviceAdapter first, and then its item count drives toggleEmptyVisibility. That method
 * also fires the one-time tutorial through a SharedPreferences flag.
 */
package com.daltanor.chromaconfigurator.view.activities.dashboard

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import com.dorlaren.helper.GridSpacingItemDecoration
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.databinding.FragmentChromadeviceListBinding
import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.model.RemoveDeviceEvent
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Glitter
import com.daltanor.chromaconfigurator.view.activities.bluetooth.deviceSelection.DeviceSelectionActivity
import com.daltanor.chromaconfigurator.view.dialog.AlertDialog
import com.daltanor.commonbluetooth.base.bluetooth.view.dialog.setSingleOnClickListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the {@link
 * ChromaDeviceFragment.OnListFragmentInteractionListener} interface.
 */
class ChromaDeviceFragment : Fragment() {

    /**
     * Loaded in onCreate; toggleEmptyVisibility keeps the tutorial flag here under the key below.
     */
    var preferences: SharedPreferences? = null
    val TUTORIAL_ALREADY_ASKED = "tutorial_already_asked"

    private var columnCount = 1

    /**
     * Set in onAttach and cleared in onDetach; onViewCreated passes this reference to the adapter,
     * so the adapter gets whatever value it has at that time.
     */
    private var listener: OnListFragmentInteractionListener? = null
    /**
     * Filled only by newInstance; it is the adapter's starting data.
     */
    private var deviceList: ArrayList<ChromaDevice> = ArrayList()
    /**
     * Stays null until onViewCreated, so calls to the public update methods before then change
     * nothing and count zero items.
     */
    private var thisAdapter:HomeChromaDeviceAdapter? = null

    interface OnListFragmentInteractionListener {

        fun onShowTutorial()
        fun onListLongPress(item: ChromaDevice)
        fun onShowEmpty()
        fun onBrightnessChange(brightness: Int, item: ChromaDevice)
        fun onListClick(
            item: ChromaDevice,
            view: View,
            razerlogo: View,
            mTitle: View,
            mTitleTile: View,
            position: Int
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())

        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    private var _binding: FragmentChromadeviceListBinding? = null
    /**
     * This is valid only between onCreateView and onDestroyView. toggleEmptyVisibility skips
     * the views when they do not exist.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentChromadeviceListBinding.inflate(inflater, container, false)
        return binding.root

    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("ui_update","device list created")
        binding.titleContainer.visibility = View.VISIBLE

        binding.btAddDevice.setSingleOnClickListener {
            startActivity(Intent(requireContext(),DeviceSelectionActivity::class.java))
        }
        binding.emptyText.setSingleOnClickListener {
            startActivity(Intent(requireContext(),DeviceSelectionActivity::class.java))
        }
        // The grid's two columns match the span count given to GridSpacingItemDecoration below,
        // which uses it to place the 8dp gaps.
        val layoutManager = GridLayoutManager(binding.appChromaDeviceList.context, 2)
        with(binding.appChromaDeviceList) {
            this.layoutManager = layoutManager

            // newInstance stores a reversed copy of the caller's list, so the caller's list keeps
            // its order and each new view shows the same order.
            thisAdapter = HomeChromaDeviceAdapter(deviceList, listener)
            with(thisAdapter!!) {
                // Sends each item's switch toggle from the adapter back to this fragment.
                switchChangeListener = { chromaDevice, checked -> switchChanged(chromaDevice,checked) }
            }
            val verticalSpacingInPixels =
                resources.getDimensionPixelSize(R.dimen._8dp)
            val horizontalSpacingInPixels =
                resources.getDimensionPixelSize(R.dimen._8dp)
            addItemDecoration(GridSpacingItemDecoration(2, verticalSpacingInPixels,horizontalSpacingInPixels,false))
            adapter =thisAdapter

            // Sets the first empty or list state from the starting list, which may also fire the
            // tutorial.
            toggleEmptyVisibility(deviceList.size)
        }
    }

    private fun switchChanged(chromaDevice: ChromaDevice, b: Boolean) {
        TODO("Not yet implemented")
    }

    /**
     * Unlike refresh, this also updates the empty state and may fire the tutorial.
     */
    fun refreshList() {
        thisAdapter?.notifyDataSetChanged()
        toggleEmptyVisibility(thisAdapter?.itemCount?:0)
    }

    fun refresh() {
        thisAdapter?.notifyDataSetChanged()
    }

    /**
     * With a count of 0, the empty text shows and both the grid and the add button are hidden; any
     * count above 0 does the reverse. If _binding is null, the view work is skipped, and so is the
     * tutorial check below.
     */
    private fun toggleEmptyVisibility(deviceCount: Int) {
        val binding = _binding ?: return
        binding.emptyText.visibility = if (deviceCount == 0) {
            View.VISIBLE
        } else {
            View.GONE
        }

        binding.appChromaDeviceList.visibility = if (deviceCount == 0) {
            View.GONE
        } else {
            View.VISIBLE
        }
        binding.btAddDevice.visibility = if (deviceCount == 0) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // The first-pairing tutorial is shown once, when the list first holds a device.
        if (deviceCount > 0 && preferences?.getBoolean(TUTORIAL_ALREADY_ASKED, false) == false) {
            // The flag is written before the listener is called, so the tutorial is not asked for
            // twice. If preferences is null, the comparison with false fails and no tutorial is
            // shown.
            preferences?.edit()?.putBoolean(TUTORIAL_ALREADY_ASKED, true)?.apply()
            listener?.onShowTutorial()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registers for EventBus here so onremoveBroadcast gets events while the fragment is
        // attached; onDetach unregisters.
        EventBus.getDefault().register(this)
        if (context is OnListFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                "$context must implement OnChromaNotificationListFragmentInteractionListener"
            )
        }

    }

    override fun onResume() {
        super.onResume()
        // Turns layout back on after onPause suppressed it.
        binding.appChromaDeviceList.suppressLayout(false)
    }
    fun updateList(list: ArrayList<ChromaDevice>) {
        thisAdapter?.update(list)
        toggleEmptyVisibility(thisAdapter?.itemCount?:0)
    }

    fun chromaDeviceAdded(chromaDevice: ChromaDevice) {
        thisAdapter?.addChromaDevice(chromaDevice)
        toggleEmptyVisibility(thisAdapter?.itemCount?:0)
    }

    /**
     * The adapter is updated first. A negative connection_state that does not come from a long
     * press raises the not-found alert only if the device was clicked recently. For example, a
     * Glitter clicked 15000 ms ago fails the 7000 ms test but passes the 27000 ms test, so the
     * alert shows. Any other device clicked 15000 ms ago shows no alert.
     */
    fun chromaDeviceChanged(chromaDevice: ChromaDevice, isFromLongPress: Boolean = false) {
        Timber.e("chromaDeviceChanged state "+chromaDevice.connection_state)
        thisAdapter?.changeChromaDevice(chromaDevice)
        if (chromaDevice.connection_state < 0&&!isFromLongPress) {
            Timber.e("chroma  DeviceChanged state "
                    +""+chromaDevice.lastClick +" "+(System.currentTimeMillis()-chromaDevice.lastClick))
            //add 20 sec for glitter
            if (System.currentTimeMillis()-chromaDevice.lastClick<7000L||(chromaDevice is Glitter&&System.currentTimeMillis()-chromaDevice.lastClick<27000L)){
                deviceNotFoundAlert()
            }

        }
        toggleEmptyVisibility(thisAdapter?.itemCount?:0)
    }

    override fun onPause() {
        super.onPause()
        // Suppresses layout while the fragment is paused and closes any open not-found dialog, so
        // it is not left on screen.
        binding.appChromaDeviceList.suppressLayout(true)
        alertDialog?.dismiss()
    }


    /**
     * Keeps the last not-found dialog so that a new one, or onPause, can dismiss it.
     */
    private var alertDialog: AlertDialog? = null

    private fun deviceNotFoundAlert() {
        // Dismissing the earlier dialog first keeps at most one not-found dialog open.
        alertDialog?.dismiss()

        val title = getString(R.string.device_not_found)
        val message = getString(R.string.device_not_found_msg)
        alertDialog =
            AlertDialog.newInstance(title, message)
        // Each setter returns the dialog, so the chain styles it in one pass; hiding the negative
        // button leaves only OK.
        alertDialog?.setNegativeText(getString(R.string.cancel))
            ?.setPositiveText(getString(R.string.ok))
            ?.setPositiveTintColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.accent
                )
            )
            ?.setPositiveTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ck_colorDarkBG
                )
            )
            ?.setTitleTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ck_colorDarkBG
                )
            )
            ?.setMessageTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ck_colorTaupeGray
                )
            )?.showNegativeButton(
                false
            )
        try {
            // Shown through childFragmentManager with an empty tag.
            alertDialog?.show(childFragmentManager, "")

        } catch (exception: Exception) {
        }
    }
    fun chromaDeviceRemoved(chromaDevice: ChromaDevice) {
        thisAdapter?.removeChromaDevice(chromaDevice)
        toggleEmptyVisibility(thisAdapter?.itemCount?:0)
    }

    /**
     * Delivered on the main thread, so the adapter and views are changed on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onremoveBroadcast(event: RemoveDeviceEvent) {
        val chromaDevice = event.chromaDevice
        chromaDeviceRemoved(chromaDevice)
        // chromaDeviceRemoved has already updated the empty state; only when the list is empty is
        // the listener told as well.
        if (getItemCount() == 0) {
            listener?.onShowEmpty()
            toggleEmptyVisibility(0)
        }
    }

    fun listEmpty() {
        try {
            thisAdapter?.listEmpty()
        } catch (e: Exception) {
        }
    }

    /**
     * Reports 0 when the adapter does not exist yet.
     */
    fun getItemCount(): Int {
        return thisAdapter?.itemCount?:0
    }

    fun connecting(bluetoothChromaDevice: BluetoothChromaDevice) {
        thisAdapter?.connecting(bluetoothChromaDevice)
    }

    override fun onDetach() {
        super.onDetach()
        // Unregisters so a detached fragment gets no more RemoveDeviceEvent posts, then clears the
        // adapter's data and drops the listener.
        EventBus.getDefault().unregister(this)
        thisAdapter?.clearAll()
        listener = null
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(list: ArrayList<ChromaDevice>): ChromaDeviceFragment =
            ChromaDeviceFragment().apply {
                deviceList = ArrayList(list).apply { reverse() }
            }
    }
}
