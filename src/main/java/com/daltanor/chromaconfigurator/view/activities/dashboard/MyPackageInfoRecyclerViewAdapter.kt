/*
 * Shows OtherApp entries as rows of app name and drawable, and forwards the tapped row's item to
 * the optional PackageInfoFragment listener. A single click listener built in init is shared by
 * all rows and recovers the item from the root view's tag set in onBindViewHolder. setItems swaps
 * the backing list and redraws every row.
 */
package com.daltanor.chromaconfigurator.view.activities.dashboard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.daltanor.chromaconfigurator.databinding.FragmentPackageinfoItemBinding
import com.daltanor.chromaconfigurator.model.OtherApp

/**
 * [RecyclerView.Adapter] that displays [OtherApp] entries and reports taps to the listener.
 */
class MyPackageInfoRecyclerViewAdapter(
    private var mValues: List<OtherApp>,
    private val mListener: PackageInfoFragment.OnApplistInteraaction?
) : RecyclerView.Adapter<MyPackageInfoRecyclerViewAdapter.ViewHolder>() {

    private val mOnClickListener: View.OnClickListener

    init {
        // Shared by every row; when the listener is null, taps do nothing.
        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as OtherApp
            mListener?.onListFragmentInteraction(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = FragmentPackageinfoItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.mIdView.text = item.appname
        holder.mIcon.setImageDrawable(item.drawable)

        with(holder.binding.root) {
            // The tag has to be set here because the shared listener can find the item only
            // through it.
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int = mValues.size
    fun setItems(list: List<OtherApp>) {
        emptyList<OtherApp>()
        // Keeps the caller's list reference, and notifyDataSetChanged redraws all rows without
        // diffing.
        this.mValues = list
        notifyDataSetChanged()
    }

    inner class ViewHolder(val binding: FragmentPackageinfoItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val mIdView: AppCompatTextView = binding.tvGameName
        val mIcon: AppCompatImageView = binding.ivGame

    }

}
