/*
 * Shows each ColorPattern of the held WavePatterns as a left-to-right gradient tile. The tile
 * whose pattern equals selectedPattern gets a 4-wide white stroke. A click reports the pattern and
 * its position to the listener from setItemClick, then rebinds every tile. The stroke moves only
 * when the held WavePatterns has a different selectedPattern, for example after updatePattern
 * swaps one in.
 */
package com.dorlaren.view.adapters

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorlaren.databinding.CkItemPatternImageBinding
import com.dorlaren.model.properties.ColorPattern
import com.dorlaren.model.properties.WavePatterns
import com.dorlaren.utils.setSingleOnClickListener

/**
 * Wave patterns as gradient tiles; the tile of wavePatterns.selectedPattern gets a white stroke.
 */
class PatternAdapter(private val context: Context, private var wavePatterns: WavePatterns) :
    RecyclerView.Adapter<PatternAdapter.ViewHolder>() {

    /**
     * Null until setItemClick is called; until then a click only rebinds the list.
     */
    private var itemClick: ((ColorPattern, Int) -> Unit)? = null

    fun setItemClick(listener: (ColorPattern, Int) -> Unit) {
        itemClick = listener
    }

    fun updatePattern(patterns: WavePatterns) {
        wavePatterns = patterns
        // Refreshes the whole list, because both the pattern list and the selection may have
        // changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(CkItemPatternImageBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount(): Int = wavePatterns.patternList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val pattern = wavePatterns.patternList[position]
        // A gradient needs two colours, so a one-colour pattern is drawn flat.
        val colors = if (pattern.colors.size > 1) pattern.colors else intArrayOf(pattern.colors[0], pattern.colors[0])
        holder.binding.ivPatterns.setImageDrawable(GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors))
        // Kotlin == calls equals, so a separate but equal ColorPattern still counts as selected.
        val selected = pattern == wavePatterns.selectedPattern
        holder.binding.ivPatterns.isSelected = selected
        // Unselected tiles are set back to 0 because holders are recycled and could still carry
        // the stroke of a tile that was selected before.
        holder.binding.ivPatterns.strokeWidth = if (selected) 4f else 0f
        holder.binding.ivPatterns.setStrokeColorResource(android.R.color.white)
        holder.binding.ivPatterns.contentDescription = pattern.name
    }

    inner class ViewHolder(val binding: CkItemPatternImageBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setSingleOnClickListener {
                // The position is NO_POSITION while the holder is being removed or the data
                // rebuilt; such a click is dropped instead of indexing patternList with -1.
                val position = absoluteAdapterPosition
                if (position == RecyclerView.NO_POSITION) return@setSingleOnClickListener
                itemClick?.invoke(wavePatterns.patternList[position], position)
                // Rebinds after the callback, so a selection the listener changed shows at once.
                notifyDataSetChanged()
            }
        }
    }
}
