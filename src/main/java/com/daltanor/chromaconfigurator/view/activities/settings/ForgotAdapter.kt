/*
 * Shows each BluetoothChromaDevice as a card with its name and optional edition line, and reports
 * card taps through onItemClick. The adapter keeps the list it was given and edits it in
 * removeItem, notifying RecyclerView so only that row animates out. Each holder sets its click
 * listener once in init and looks up the item by its position at click time, so taps still map to
 * the right device after removals shift the rows.
 */
package com.daltanor.chromaconfigurator.view.activities.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.daltanor.chromaconfigurator.databinding.ItemForgotDeviceBinding
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import com.daltanor.commonbluetooth.base.bluetooth.view.dialog.setSingleOnClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ForgotAdapter(
    private val items: MutableList<BluetoothChromaDevice>,
) : RecyclerView.Adapter<ForgotAdapter.ItemHolder>() {
    var onItemClick: ((BluetoothChromaDevice) -> Unit)? = null
    private var selectedPosition: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {

        val binding: ItemForgotDeviceBinding = ItemForgotDeviceBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ItemHolder(
            binding,
        )
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(
        holder: ItemHolder,
        position: Int
    ) {
        // A deviceNameResource of 0 means there is no name resource, so the title is blanked
        // instead of calling getString with 0.
        holder.tvSettingsTitle.text = if (items[position].deviceNameResource != 0) {
            holder.itemView.context.getString(items[position].deviceNameResource)
        } else {
            ""
        }

        // The edition line is shown only when its id is nonzero and resolves to non-empty text.
        // Otherwise it is cleared and set to GONE, so a recycled holder keeps no stale text.
        if (items[position].editionResourceId != 0 && holder.itemView.context.getString(
                items[position].editionResourceId
            ).isNotEmpty()
        ) {
            holder.tvSettingsDes.text =
                holder.itemView.context.getString(items[position].editionResourceId)
            holder.tvSettingsDes.visibility = View.VISIBLE
        } else {
            holder.tvSettingsDes.text = ""
            holder.tvSettingsDes.visibility = View.GONE
        }
    }

    fun removeItem(item:BluetoothChromaDevice) {
        // The row is found with indexOf, which matches by equals, so the first equal device in the
        // list is the one removed.
        val index = items.indexOf(item)
        items.removeAt(index)
        notifyItemRemoved(index)
    }

    inner class ItemHolder(
        binding: ItemForgotDeviceBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        val tvSettingsTitle: MaterialTextView = binding.tvSettingsTitle
        val tvSettingsDes: MaterialTextView = binding.tvSettingsDes
        init {
            val btForgotDevice: MaterialCardView = binding.btForgotDevice
            btForgotDevice.setSingleOnClickListener {
                // Runs on the main thread after a 100 ms delay, and reads the position only then.
                // If the holder was unbound or its row removed during the wait, the position is
                // NO_POSITION and no callback fires.
                GlobalScope.launch(Dispatchers.Main) {
                    delay(100)
                    val position = adapterPosition
                    if (position != RecyclerView.NO_POSITION) onItemClick?.invoke(items[position])
                }

            }
        }
    }
}
