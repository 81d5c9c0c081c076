/*
 * Lists the enabled ChromaZone effects as selectable text rows and reports taps on them through
 * itemClick. The adapter keeps two lists: tempItems is the full zone list as it was given, and
 * items is a filtered copy of only the enabled zones, which is what the RecyclerView shows.
 * hidePosition and enablePosition flip a zone's isEnabled flag by its index in the full list. They
 * then remove or insert the matching row in items. The highlighted row is tracked as an adapter
 * position in selectedPosition, which changeSelectedPosition or updateItems sets.
 */
package com.dorlaren.view.adapters

import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorlaren.R
import com.dorlaren.model.ChromaZone
import com.dorlaren.utils.setSingleOnClickListener
import com.google.android.material.textview.MaterialTextView

class ChromaSupportedEffectAdapter(
    var selectedMode: Int = -1,
    val itemClick: (ChromaZone, position: Int) -> Unit,
) : RecyclerView.Adapter<ChromaSupportedEffectAdapter.ViewHolder>() {

    private var items: ArrayList<ChromaZone> = arrayListOf()
    /**
     * This is the caller's full list, including disabled zones. The indices passed to hidePosition
     * and enablePosition refer to this list, and their isEnabled changes land on the caller's
     * objects.
     */
    private var tempItems: ArrayList<ChromaZone> = arrayListOf()

    /**
     * This starts from the constructor's selectedMode and is compared with each row's position in
     * onBindViewHolder.
     */
    private var selectedPosition: Int = selectedMode

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.ck_item_supported_effects, parent, false)
        return ViewHolder(itemView)
    }

    fun setItems(items: ArrayList<ChromaZone>) {
        // The visible list is a copy, so removing or inserting rows never changes the caller's
        // list.
        this.items = ArrayList(getFilteredZoneList(items))
        tempItems = items
        notifyDataSetChanged()
    }

    private fun getFilteredZoneList(zone: ArrayList<ChromaZone>): List<ChromaZone> {
        return zone.filter { it.isEnabled }
    }

    override fun getItemCount(): Int = items.size

    fun changeSelectedPosition(index: Int) {
        selectedPosition = index
        notifyDataSetChanged()
    }

    fun getSelectedPosition(): Int = selectedPosition


    /**
     * Hide the Effect Position
     */
    fun hidePosition(index: Int) {
        tempItems[index].isEnabled = false
        // Rows are matched by title, so the row removed is the first visible zone whose title
        // equals the hidden zone's title.
        val itemToChange = items.find { it.title == tempItems[index].title }
        val indexOf = items.indexOfFirst { it == itemToChange }
        if (indexOf != -1) {
            items.removeAt(indexOf)
            notifyItemRemoved(indexOf)
        }
    }

    /**
     * Show the Effect Position
     */
    fun enablePosition(index: Int) {
        tempItems[index].isEnabled = true
        val itemToChange = items.find { it.title == tempItems[index].title }
        val indexOf = items.indexOfFirst { it == itemToChange }
        items.ensureCapacity(tempItems.size)

        if (indexOf == -1) {
            // The full-list index is used as the insert slot when it fits, and otherwise the zone
            // is appended. For example, with 3 visible rows and index 5, the zone is appended at
            // 3, and notifyItemInserted gets minOf(5, 3) = 3.
            if (index < items.size) {
                items.add(index, tempItems[index])
            } else {
                items.add(tempItems[index])
            }
            notifyItemInserted(minOf(index, items.size - 1))
        }
    }

    fun updateItems(items: ArrayList<ChromaZone>, selectedIndex: Int) {
        this.items = ArrayList(getFilteredZoneList(items))
        tempItems = items
        selectedPosition = selectedIndex
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.btEffects.text = items[position].title
        holder.btEffects.contentDescription = items[position].title
        holder.btEffects.isSelected = position == selectedPosition
        // Disabled zones can still reach items through addZone, so they are collapsed with GONE
        // here.
        holder.itemView.isEnabled = items[position].isEnabled
        holder.itemView.visibility =
            if (!items[position].isEnabled) View.GONE else View.VISIBLE
    }

    fun addZone(index: Int, zone: ChromaZone) {
        items.add(index, zone)
        notifyItemInserted(index)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The effect label is looked up once per holder, and onBindViewHolder sets its text,
         * description and selected state.
         */
        val btEffects: MaterialTextView = itemView.findViewById<MaterialTextView>(R.id.btStandBy)!!

        init {
            itemView.setSingleOnClickListener {
                // Ignore clicks on disabled zones
                if (!items[absoluteAdapterPosition].isEnabled) {
                    return@setSingleOnClickListener
                }
                itemView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                // Invoke the callback
                itemClick(items[absoluteAdapterPosition], absoluteAdapterPosition)
            }
        }
    }


}
