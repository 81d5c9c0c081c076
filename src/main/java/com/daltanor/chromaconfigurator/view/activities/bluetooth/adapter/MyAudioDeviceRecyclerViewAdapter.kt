/*
 * Builds a product selection list in which each ChromaDevice entry becomes either a tappable
 * product row or a family divider. The view type is decided per position from deviceImageResource:
 * -1 yields a divider and any other value a product row. onCreateViewHolder inflates the matching
 * binding, and onBindViewHolder fills and wires only product rows, leaving dividers as inflated.
 */
package com.daltanor.chromaconfigurator.view.activities.bluetooth.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltanor.chromaconfigurator.databinding.ItemDividerFamilyBinding
import com.daltanor.chromaconfigurator.databinding.ItemProductLinearBinding
import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.view.activities.bluetooth.deviceSelection.DeviceSelectionFragment
import com.daltanor.commonbluetooth.base.bluetooth.view.dialog.setSingleOnClickListener

/**
 * [RecyclerView.Adapter] that can display a [ChromaDevice], or a divider for
 * entries without a device image.
 */
class MyAudioDeviceRecyclerViewAdapter(
    private val mValues: List<ChromaDevice>,
    private val mListener: DeviceSelectionFragment.OnListFragmentInteractionListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The two type codes must differ, because onCreateViewHolder compares the view type against
     * TYPE_DIV to pick the layout.
     */
    private var TYPE_DIV = 0
    private val TYPE_ITEM = 1

    override fun getItemViewType(position: Int): Int {
        // For example, an entry with deviceImageResource -1 gets type 0 and a divider layout,
        // whatever its other fields hold.
        return if (mValues[position].deviceImageResource != -1) TYPE_ITEM else TYPE_DIV
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder : RecyclerView.ViewHolder
        // Any view type other than TYPE_DIV falls through to a product row.
        if(viewType == TYPE_DIV){
            val binding = ItemDividerFamilyBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            holder = ViewHolderDiv(binding)

        }else{
            val binding = ItemProductLinearBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            holder = ViewHolder(binding)
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Divider holders fail this check and receive no data or click handler.
        if(holder is ViewHolder){
            val item = mValues[position]
            holder.mIcon.setImageResource(item.iconResource)
            holder.ivProductName.setText(item.deviceNameResource)
            // The content description is set to the same resolved name string that is shown, for
            // accessibility services.
            holder.ivProductName.contentDescription = holder.ivProductName.context.getString(item.deviceNameResource)

            val layout = holder.binding.root
            // Tapping the row hands the entry to the fragment's listener; nothing is reported when
            // no listener was given.
            layout.setSingleOnClickListener {
                mListener?.onListFragmentInteraction(item)
            }
        }

    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(binding: ItemProductLinearBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val binding : ItemProductLinearBinding
        val mIcon: ImageView
        val ivProductName: TextView

        init {
            this.binding = binding
            mIcon = binding.ivProduct
            ivProductName = binding.ivProductName
        }
    }

    inner class ViewHolderDiv(binding: ItemDividerFamilyBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val binding : ItemDividerFamilyBinding

        init {
            this.binding = binding
        }

    }

}
