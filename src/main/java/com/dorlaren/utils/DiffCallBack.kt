/*
 * Lets DiffUtil compare two ChromaKitMode lists, matching items by modeId and their contents only
 * by chromaName.
 */
package com.dorlaren.utils

import androidx.recyclerview.widget.DiffUtil
import com.dorlaren.model.ChromaKitMode
import java.util.ArrayList

internal class DiffCallBack : DiffUtil.Callback() {

    /**
     * Both lists must be assigned before DiffUtil runs, or the !! accesses throw
     * NullPointerException.
     */
    var newItems: ArrayList<ChromaKitMode>? = null
    var oldItems: ArrayList<ChromaKitMode>? = null

    override fun getOldListSize(): Int {
        return oldItems!!.size
    }

    override fun getNewListSize(): Int {
        return newItems!!.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems!![oldItemPosition].modeId == newItems!![newItemPosition].modeId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems!![oldItemPosition].chromaName == newItems!![newItemPosition].chromaName
    }
}
