/*
 * Binds a mutable list of SettingsData to a RecyclerView with two row kinds. Title rows are picked
 * by fixed ids, and item rows show a title, an optional subtitle and description, and one of a
 * switch, a navigation icon or a forget button. A click on either the row or its button reports
 * that holder's current item through onItemClick. removeItem and addOrudpate change the list in
 * place and send the matching change notifications, and new items are re-sorted with SortSettings.
 */
package com.daltanor.chromaconfigurator.view.activities.settings

import android.content.res.ColorStateList
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.daltanor.chromaconfigurator.databinding.ItemSettingsBinding
import com.daltanor.commonbluetooth.base.bluetooth.view.dialog.setSingleOnClickListener
import com.daltanor.commonuicomponents.databinding.UiItemSettingsTitleBinding
import com.daltanor.chromaconfigurator.R
import java.util.Collections

/**
 * The list passed in is held and changed directly by removeItem and addOrudpate.
 */
class SettingsAdapter(var items: ArrayList<SettingsData>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Clicks are ignored while this is null.
     */
    var onItemClick: ((SettingsData) -> Unit)? = null

    /**
     * TYPE_TITLE (0) is also stored as the tag on title row roots.
     */
    private val TYPE_ITEM = 1
    private var TYPE_TITLE = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than TYPE_TITLE gets an ItemHolder.
        return if (viewType == TYPE_TITLE) {
            val binding =
                UiItemSettingsTitleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            TitleBinding(binding)
        } else {
            val binding =
                ItemSettingsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            ItemHolder(binding)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val id = items[position].id
        // ids of the section title rows
        return if (id == 200 || id == 220 || id == 223) {
            TYPE_TITLE
        } else {
            TYPE_ITEM
        }
    }

    /**
     * Removes only the first item with a matching id; an unknown id changes nothing and sends no
     * notification.
     */
    fun removeItem(itemId: Int) {
        var posi = -1
        var found = false
        for ((index, settingsData) in items.withIndex()) {
            if (settingsData.id == itemId) {
                posi = index
                found = true
                break
            }
        }
        if (found) {
            items.removeAt(posi)
            notifyItemRemoved(posi)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is TitleBinding) {
            holder.bindData(items[position], position)

        } else if (holder is ItemHolder) {
            holder.bindData(items[position])

        }
    }

    /**
     * The scan does not stop early, so with duplicate ids the last match is replaced in place. A
     * new item is appended and the list re-sorted, and because its final position is unknown the
     * whole data set is reported as changed.
     */
    fun addOrudpate(settingsItem: SettingsData) {
        var isUpdated = false
        var pos = -1
        items.forEachIndexed { index, settingsData ->
            if (settingsData.id == settingsItem.id) {
                Log.e("before forEachIndexed", " " + settingsData.id + " " + settingsData.settingsTitle)
                isUpdated = true
                pos = index
            }
        }
        if (isUpdated) {
            items.removeAt(pos)
            items.add(pos, settingsItem)
            notifyItemChanged(pos)
        } else {
            items.add(settingsItem)
            Collections.sort(items, SortSettings())
            notifyDataSetChanged()
        }
    }


    inner class ItemHolder(val binding: ItemSettingsBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setSingleOnClickListener {
                // A holder being removed can report NO_POSITION (-1); such clicks are dropped
                // instead of indexing items with -1.
                absoluteAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { onItemClick?.invoke(items[it]) }
            }
            // The forget button reports the same item as a row click, so onItemClick gets the same
            // argument for both.
            binding.btForgot.setOnClickListener {
                absoluteAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { onItemClick?.invoke(items[it]) }
            }
        }

        fun bindData(settingsData: SettingsData) {

            binding.tvSettingsTitle.text = settingsData.settingsTitle
            binding.ivOptionRight.setImageResource(settingsData.settingsNavImage)

            // Null or empty text hides the subtitle, and the same rule applies to the description
            // below.
            binding.tvSettingsSubTitle.visibility =
                if (settingsData.settingsSubTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
            binding.tvSettingsSubTitle.text = settingsData.settingsSubTitle

            binding.tvSettingsDes.visibility =
                if (settingsData.settingsDescription.isNullOrEmpty()) View.GONE else View.VISIBLE

            binding.tvSettingsDes.text = settingsData.settingsDescription

            binding.switchRight.visibility =
                if (settingsData.isSwitchEnabled) View.VISIBLE else View.GONE
            binding.switchRight.isChecked = settingsData.isSwitchChecked

            // The navigation icon is shown only when neither the switch nor the forget button is
            // visible.
            binding.ivOptionRight.visibility =
                if (binding.switchRight.visibility == View.VISIBLE || settingsData.showButton
                )
                    View.GONE
                else View.VISIBLE

            binding.btForgot.visibility =
                if (settingsData.showButton) View.VISIBLE
                else View.GONE

            // Null or empty buttonText leaves the button's current text unchanged.
            if (!settingsData.buttonText.isNullOrEmpty()) {
                binding.btForgot.text = settingsData.buttonText
            }
            // A tint of -1 leaves the stroke and text colours as they are.
            if (settingsData.buttonTint != -1) {
                binding.btForgot.strokeColor =
                    ColorStateList.valueOf(settingsData.buttonTint)
                binding.btForgot.setTextColor(settingsData.buttonTint)
            }
        }
    }

    inner class TitleBinding(private val binding: UiItemSettingsTitleBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Looked up once per holder and reused on every bind.
         */
        val txtView = binding.root.findViewById<TextView>(R.id.tv_device_name)

        fun bindData(settingsData: SettingsData, position: Int) {

            // A 220 title that is not the first row gets the _32dp top margin, and every other
            // title gets _40dp; all titles get the _16dp left margin.
            if (settingsData.id == 220 && position != 0) {
                txtView.layoutParams =
                    getItemLayoutParams(
                        txtView.resources.getDimensionPixelSize(R.dimen._16dp),
                        txtView.resources.getDimensionPixelSize(R.dimen._32dp)
                    )
            } else {
                txtView.layoutParams =
                    getItemLayoutParams(
                        txtView.resources.getDimensionPixelSize(R.dimen._16dp),
                        txtView.resources.getDimensionPixelSize(R.dimen._40dp)
                    )
            }

            txtView.text = settingsData.settingsTitle
            binding.root.tag = TYPE_TITLE
        }

    }

    /**
     * Full width and wrapped height; bottomMargin defaults to 0, and title rows never pass one.
     */
    private fun getItemLayoutParams(
        lefMargin: Int = 0,
        topMargin: Int = 0,
        bottomMargin: Int = 0
    ): LinearLayoutCompat.LayoutParams {
        val layoutParams = LinearLayoutCompat.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.bottomMargin = bottomMargin
        layoutParams.topMargin = topMargin
        layoutParams.leftMargin = lefMargin
        return layoutParams
    }

}
