/*
 * Shows a list of Bluetooth Chroma devices in a RecyclerView, laid out as one column or as a grid
 * depending on a column count passed in through the fragment arguments. The host context is
 * captured as the click listener in onAttach, which runs before onCreateView, so the adapter built
 * there receives it. The adapter starts empty and is filled later through setList; calls made
 * before the view exists have no adapter to reach and are dropped.
 */
package com.daltanor.chromaconfigurator.view.activities.bluetooth

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import java.util.ArrayList

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * [BluetoothChromaListListener] interface.
 */
class BluetoothChromaDeviceFragment : Fragment() {

    /**
     * Stays 1 when no arguments are set; a Bundle without the key yields 0, which still selects
     * the linear layout below.
     */
    private var columnCount = 1

    private var listener: BluetoothChromaListListener? = null

    /**
     * Null until onCreateView inflates a RecyclerView root; setList depends on it being set.
     */
    private var thisAdapter : MyBluetoothChromaDeviceRecyclerViewAdapter? = null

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
        val view = inflater.inflate(R.layout.fragment_bluetoothchromadevice_list, container, false)

        // Set the adapter
        if (view is RecyclerView) {
            with(view) {
                // Values of 1 or less give a single vertical list, while 3, for example, gives a
                // three-column grid.
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                thisAdapter = MyBluetoothChromaDeviceRecyclerViewAdapter(listOf(), listener)
                adapter = thisAdapter
            }
        }
        return view
    }

    fun setList(list: ArrayList<BluetoothChromaDevice>){
        thisAdapter?.setList(list)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws when the host cannot receive clicks, so attaching to such a context fails instead
        // of running without a listener.
        if(context is BluetoothChromaListListener){
            listener = context
        } else{
            throw RuntimeException("$context must implement OnListFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface BluetoothChromaListListener {
        fun onListFragmentInteraction(item: BluetoothChromaDevice)
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int) =
            BluetoothChromaDeviceFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
    }
}
