/*
 * Binds a list of BluetoothChromaDevice entries to rows that show each device's toString text, and
 * forwards row taps to the listener handed over by the fragment. One click listener object is
 * shared by all rows; each row's root view carries its device in the view tag, which the listener
 * reads back on a tap. The whole list is replaced through setList.
 */
package com.daltanor.chromaconfigurator.view.activities.bluetooth

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltanor.chromaconfigurator.databinding.FragmentBluetoothchromadeviceBinding
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice

/**
 * [RecyclerView.Adapter] that can display a [BluetoothChromaDevice].
 */
class MyBluetoothChromaDeviceRecyclerViewAdapter(
    private var mValues: List<BluetoothChromaDevice>,
    private val mListener: BluetoothChromaDeviceFragment.BluetoothChromaListListener?
) : RecyclerView.Adapter<MyBluetoothChromaDeviceRecyclerViewAdapter.ViewHolder>() {

    private val mOnClickListener: View.OnClickListener

    init {
        // Works because onBindViewHolder stores the bound device in the tag before attaching this
        // listener.
        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as BluetoothChromaDevice
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            mListener?.onListFragmentInteraction(item)
        }
    }

    fun setList(list: List<BluetoothChromaDevice>){
        mValues = list;
        // No item-level diffing is done, so every visible row is rebound after a swap.
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val binding = FragmentBluetoothchromadeviceBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return ViewHolder(binding)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // The number view is blanked on every bind so a recycled row does not keep earlier text.
        holder.mIdView.text = ""
        holder.mContentView.text = item.toString()

        with(holder.binding.root) {
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(val binding: FragmentBluetoothchromadeviceBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val mIdView: TextView = binding.itemNumber
        val mContentView: TextView = binding.content

        override fun toString(): String {
            return super.toString() + " '" + mContentView.text + "'"
        }
    }

}
