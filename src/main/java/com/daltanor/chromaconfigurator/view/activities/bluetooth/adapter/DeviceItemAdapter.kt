/*
 * Shows Bluetooth Chroma devices as selectable text rows and tracks one selected position,
 * starting at 0. Tapping a row moves the selection, rebinds all rows to refresh their selected
 * state, and reports the device and its position to the listener. getSelectedItem returns the
 * device at the current selection.
 */
package com.daltanor.chromaconfigurator.view.activities.bluetooth.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice

class DeviceItemAdapter (val listener: OnItemClickListener): RecyclerView.Adapter<DeviceItemAdapter.ViewHolder>(){

    private var items: List<BluetoothChromaDevice>? = ArrayList()
    private var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_device, parent, false)
        return ViewHolder(view)
    }

    fun setItems(items: List<BluetoothChromaDevice>?) {
        // The selection goes back to the first row whenever the list is replaced.
        this.selectedPosition = 0
        this.items = items
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return items!!.size
    }

    /**
     * For a MAC such as AA:BB:CC:DD:EE:FF the bracket shows EE:FF, so rows with the same device
     * name still differ.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Device name followed by the last five characters of its MAC address
        holder.text.text = items?.get(position)?.name+" [" + items!![position].macAddress.substring(items!![position].macAddress.length - 5)+"]"

        // Only the row at selectedPosition is flagged selected; every other row is cleared when
        // rebound.
        if(position == selectedPosition){
            holder.text.isSelected = true
        }else{
            holder.text.isSelected = false
        }

        // A single device is reported as selected right away
        if(itemCount == 1) {
            // This runs on each bind of that row, so the listener can receive the same device more
            // than once.
            listener.onClick(items!![0], 0)
        }
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener{
        var text: TextView
        init{
            text = itemView.findViewById(R.id.txtDevice)
            text.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // adapterPosition is read at tap time, so the index matches the row's current place in
            // the list.
            selectedPosition = adapterPosition
            notifyDataSetChanged()
            listener.onClick(items!![selectedPosition], selectedPosition)
        }
    }

    fun getSelectedItem(): BluetoothChromaDevice{
        return items!![selectedPosition]
    }

    interface OnItemClickListener {
        fun onClick(view: BluetoothChromaDevice, position: Int)
    }
}
