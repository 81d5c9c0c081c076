/*
 * Lists audio products with a name and image, plus an optional edition label and edition image,
 * and calls back with the product when a row is tapped. Each bind attaches a fresh click lambda
 * that captures that row's product.
 */
package com.daltanor.chromaconfigurator.view.activities.bluetooth.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.model.AudioProduct

class AudioProductAdapter(private val products: List<AudioProduct>, private val onItemClicked: (AudioProduct) -> Unit) : RecyclerView.Adapter<AudioProductAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_audio_app, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = products[position]

        holder.itemView.setOnClickListener {
            onItemClicked(product)
        }

        holder.productNameTV.text = product.productName
        holder.productIV.setImageResource(product.productImage)

        // Both branches set visibility because rows are recycled; without the GONE branch a row
        // could keep the edition label of a product bound earlier. Null and empty names are
        // handled alike.
        if (!product.editionName.isNullOrEmpty()) {
            holder.editionNameTV.text = product.editionName
            holder.editionNameTV.visibility = View.VISIBLE
        } else {
            holder.editionNameTV.visibility = View.GONE
        }

        // Same pattern for the edition image, which is shown only when a resource is present.
        if (product.editionImage != null) {
            holder.editionIV.setImageResource(product.editionImage)
            holder.editionIV.visibility = View.VISIBLE
        } else {
            holder.editionIV.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int = products.size

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per holder and reused across binds.
         */
        val productIV: ImageView = view.findViewById(R.id.productIV)
        val productNameTV: TextView = view.findViewById(R.id.productNameTV)
        val editionNameTV: TextView = view.findViewById(R.id.editionNameTV)
        val editionIV: ImageView = view.findViewById(R.id.editionIV)
    }
}
