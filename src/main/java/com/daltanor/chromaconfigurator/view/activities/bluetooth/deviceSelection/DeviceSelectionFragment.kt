/*
 * Shows two lists, the Chroma devices grouped by product family and a fixed set of audio products.
 * Device taps go to the host activity through OnListFragmentInteractionListener, which is captured
 * in onAttach and cleared in onDetach. Audio-product taps call the host's showInstallAudioApp
 * directly. The view binding exists only between onCreateView and onDestroyView. The column count
 * arrives through the arguments that newInstance sets.
 */
package com.daltanor.chromaconfigurator.view.activities.bluetooth.deviceSelection

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.constants.C
import com.daltanor.chromaconfigurator.databinding.FragmentAudioDeviceListBinding
import com.daltanor.chromaconfigurator.model.AudioProduct
import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import com.daltanor.chromaconfigurator.view.activities.bluetooth.adapter.AudioProductAdapter
import com.daltanor.chromaconfigurator.view.activities.bluetooth.adapter.MyAudioDeviceRecyclerViewAdapter
import java.util.TreeMap

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * [DeviceSelectionFragment.OnListFragmentInteractionListener] interface.
 */
class DeviceSelectionFragment : Fragment() {

    private lateinit var viewModel: DeviceSelectionViewModel

    /**
     * Stays 1 without arguments; with arguments lacking the key, getInt gives 0, which still
     * yields a linear list.
     */
    private var columnCount = 1

    private var listener: OnListFragmentInteractionListener? = null

    private var _binding: FragmentAudioDeviceListBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        _binding = FragmentAudioDeviceListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not hold the destroyed view hierarchy.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set the adapter
        with(binding.rvDeviceList) {
            // A count of 1 or less, including 0, gives a vertical list, while for example 3 gives
            // a three-column grid.
            layoutManager = when {
                columnCount <= 1 -> LinearLayoutManager(context)
                else -> GridLayoutManager(context, columnCount)
            }
            val list = mutableListOf<ChromaDevice>()
            // Copying into a TreeMap walks the families in sorted key order. Each family's devices
            // are followed by one BluetoothChromaDevice entry, so families of 2 and 3 devices give
            // 7 rows.
            for (family in TreeMap(C.familyListMap).keys) {
                list.addAll(C.familyListMap[family]!!)
                list.add(BluetoothChromaDevice()) //After each product family add a BluetoothChromaDevice item
            }
            // onAttach has already run by this point, so the adapter receives the current
            // listener.
            adapter = MyAudioDeviceRecyclerViewAdapter(list, listener)
        }
        setAudioProducts()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time if the host lacks the interface, rather than at the first tap.
        if (context is OnListFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnListFragmentInteractionListener")
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The ViewModel is scoped to this fragment and is kept across configuration changes.
        viewModel = ViewModelProvider(this).get(DeviceSelectionViewModel::class.java)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Six fixed entries are built, and the last two have no subtitle.
     */
    private fun setAudioProducts() {
        val products = listOf(
            AudioProduct(
                getString(R.string.name_hammerhead),
                R.drawable.ic_hhtw,
                getString(R.string.second_generation)
            ),
            AudioProduct(
                getString(R.string.kraken_bt),
                R.drawable.ic_kraken_bt,
                getString(R.string.edition_kitty)
            ),
            AudioProduct(
                getString(R.string.hello_kitty_sanrio_characters),
                R.drawable.ic_hello_kitty_sanrio_characters,
                getString(R.string.wireless_headset_edition)
            ),
            AudioProduct(
                getString(R.string.kraken_bt),
                R.drawable.ic_kraken_hello_kitty,
                getString(R.string.edition_hello_kitty)
            ),
            AudioProduct(
                getString(R.string.kaira_pro),
                R.drawable.ic_kaira_pro
            ),
            AudioProduct(
                getString(R.string.leviathan_v2),
                R.drawable.ic_leviathan_v2
            )
        )

        binding.audioRV.layoutManager = LinearLayoutManager(context)
        // The tapped product is ignored, so every row shows the same dialog. The nullable cast
        // makes this do nothing while the fragment has no activity.
        binding.audioRV.adapter = AudioProductAdapter(products) { _ ->
            (activity as DeviceSelectionActivity?)?.showInstallAudioApp()
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: ChromaDevice)
    }

    companion object {

        /**
         * This key is written by newInstance and read in onCreate.
         */
        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int) =
                DeviceSelectionFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_COLUMN_COUNT, columnCount)
                    }
                }
    }
}
