/*
 * Displays a list of ChromaKitMode entries as icon rows and reports taps back to the owner. The
 * rows can be replaced with setItems, refreshed in place with updateList, or emptied with
 * clearData, and each of these notifies the RecyclerView so the rows are rebound. A tap stores the
 * tapped mode's modeId in selectedMode and passes the mode and its adapter position to itemClick.
 */
package com.dorlaren.view.adapters

import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorlaren.R
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.utils.setSingleOnClickListener

class ChromaModeCarouselAdapter(
    var selectedMode: Int = -1,
    val itemClick: (ChromaKitMode, position: Int) -> Unit,
) : RecyclerView.Adapter<ChromaModeCarouselAdapter.ViewHolder>() {

    /**
     * setItems stores the caller's list itself rather than a copy, so later updateList or
     * clearData calls change that same list.
     */
    private var items: ArrayList<ChromaKitMode> = arrayListOf()
    private var snapPos: Int = -1

    private var selectedPosition: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.ck_item_chroma_mode_carousel, parent, false)
        return ViewHolder(itemView)
    }

    fun setItems(items: ArrayList<ChromaKitMode>, selectedModeIndex: Int = 0) {
        this.items = items
        selectedPosition = selectedModeIndex
        notifyDataSetChanged()


    }

    fun updateList(newItems: ArrayList<ChromaKitMode>) {
        // With no rows shown yet there is nothing to update in place, so the whole list is
        // refreshed; otherwise the rows both lists have are rebound and the rest are reported as
        // removed or inserted.
        if (items.isEmpty()) {
            items.addAll(newItems)
            notifyDataSetChanged()
        } else {
            val oldSize = items.size
            items.clear()
            items.addAll(newItems)
            // For example, going from 5 old rows to 3 new rows rebinds rows 0 to 2 and removes 2
            // rows starting at position 3. Going from 3 rows to 5 inserts 2 rows at position 3,
            // and equal sizes insert zero rows.
            notifyItemRangeChanged(0, minOf(oldSize, items.size))
            if (oldSize > items.size) notifyItemRangeRemoved(items.size, oldSize - items.size)
            else notifyItemRangeInserted(oldSize, items.size - oldSize)
        }

    }

    override fun getItemCount(): Int = items.size



    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.modeIcon.setImageResource(items[position].iconDefault)
        holder.modeIcon.contentDescription = items[position].chromaName
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The icon view is looked up once per holder, so each bind only swaps the image and the
         * description.
         */
        val modeIcon: ImageView = itemView.findViewById<ImageView>(R.id.ivMode)!!

        init {
            itemView.setSingleOnClickListener {
                itemView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                // The position is read when the click happens, so the mode matches the row's
                // current place even after inserts or removals.
                selectedMode = items[absoluteAdapterPosition].modeId
                selectedPosition = items[absoluteAdapterPosition].modeId
                itemClick(items[absoluteAdapterPosition], absoluteAdapterPosition)
            }
        }
    }

    fun clearData() {
        items.clear()
        notifyDataSetChanged()
    }
}
