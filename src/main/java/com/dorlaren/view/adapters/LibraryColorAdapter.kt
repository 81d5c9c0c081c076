/*
 * Shows a fixed-length row of color swatches in a RecyclerView, led by optional mute and audio
 * header slots and followed by an add button and blank filler slots. The number of header slots is
 * kept in factor, and every step from adapter position to an index into items subtracts it, so
 * factor must be recomputed and the list refreshed whenever a header flag changes. getItemViewType
 * picks a holder kind per position, onBindViewHolder paints swatches and the mute state, and each
 * holder's click handler records selectedPosition before calling the listener. remove works from
 * whatever selectedPosition the last tap left behind.
 */
package com.dorlaren.view.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorlaren.R
import com.dorlaren.utils.HUE_COLORS_INT
import com.dorlaren.utils.getHexString
import com.dorlaren.utils.setSingleOnClickListener
import timber.log.Timber

/**
 * max_size is the slot count reported to RecyclerView regardless of how many colors items holds;
 * haveMute and have7color decide whether the two header slots exist.
 */
class LibraryColorAdapter(private val context: Context, private var items:ArrayList<Int>, private var max_size:Int = 7, private var haveMute:Boolean = true, private var have7color:Boolean = true):
                            RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Adapter position of the last tapped slot of any kind; remove turns it into a list index by
     * subtracting factor.
     */
    var selectedPosition = 0
    private var enableMte = false
    /**
     * These ids are returned by getItemViewType and matched in onCreateViewHolder to choose a
     * holder.
     */
    private val TYPE_AUDIO = 4
    private val TYPE_ADD = 1
    private val TYPE_ITEM = 2
    private val TYPE_DUMMY = 3
    private var TYPE_MUTE = 0

    var listener:OnItemClickListener? = null
    var factor = 0

    init {
        // factor starts at 0, so this adds one for each enabled header.
        setFactor()
    }

    // Number of leading header positions (mute and audio) before the color items
    private fun setFactor() {
        if (haveMute) {
            factor++
        }
        if (have7color) {
            factor++
        }

    }

    fun setClickListener(onItemClickListener: OnItemClickListener?){
        listener = onItemClickListener
    }

    fun setHasMute(hasMute:Boolean){
        this.haveMute = hasMute
        // Reset first because setFactor only increments; without it factor would grow on every
        // call.
        this.factor = 0
        setFactor()
        notifyDataSetChanged()
    }

    fun setEnableMute(hasMute:Boolean){
        // Only the mute slot's alpha and description depend on this flag, so just position 0 is
        // rebound, and only when that slot exists.
        this.enableMte = hasMute
        if (haveMute){
            notifyItemChanged(0)
        }
    }

    fun getEnableMute():Boolean{
        return this.enableMte
    }
    fun setHas7color(has7color:Boolean){
        this.have7color = has7color
        this.factor=0
        setFactor()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return if (viewType == TYPE_ITEM) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.ck_item_lib_color, parent, false)
            ItemHolder(view)
        }
        else if (viewType == TYPE_MUTE){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.ck_item_lib_color, parent, false)
            HEaderHolder(view)
        }
        else if (viewType == TYPE_AUDIO){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.ck_item_lib_audio, parent, false)
            AudioHolder(view)
        }
        else if (viewType == TYPE_ADD){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.ck_item_lib_color, parent, false)
            AddHolder(view)
        }
        else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.ck_item_lib_color, parent, false)
            DummyHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With both headers (factor 2), three colors and max_size 7, positions map as 0 mute, 1
        // audio, 2 to 4 colors, 5 add, 6 dummy. The audio header is always the last header slot.
        val item = when{
            position == 0 && haveMute -> TYPE_MUTE
            // With have7color the audio slot sits at factor - 1: position 1 when mute is shown,
            // position 0 when it is not.
            position == factor - 1 && have7color -> TYPE_AUDIO
            position == 0 && !haveMute && !have7color && items.size == 0 -> TYPE_ADD
            // Example: factor 1 and three colors give items at positions 1 to 3 and the add slot
            // at 4.
            items.size + factor > position -> TYPE_ITEM
            items.size + factor == position -> TYPE_ADD
            else -> TYPE_DUMMY
        }

        Timber.e("getItemViewType  factor=$factor pos=$position  item= $item  itemSize=${items.size}")

        return item
    }

    override fun getItemCount(): Int {
        // Because the count is fixed, slots past the add button get dummy holders, and once items
        // plus factor reaches max_size no add slot fits.
        return max_size
    }

    @SuppressLint("InflateParams", "NotifyDataSetChanged")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Timber.e("onBindViewHolder pos=$position  item= $holder")
        if (holder is ItemHolder){
            // The swatch background must be a state list whose first two children are shapes; the
            // casts throw otherwise. Both children get the same color so the swatch shows it in
            // either state.
            val drawable = holder.colorIcon.background as StateListDrawable
            val constantState = drawable.constantState as DrawableContainer.DrawableContainerState
            val drawableChildren = constantState.children
            val selectedColor = drawableChildren[0] as GradientDrawable
            val unselectedColor = drawableChildren[1] as GradientDrawable

            // position - factor turns the adapter position into a list index, e.g. position 3 with
            // factor 2 reads items[1].
            selectedColor.setColor(items[position - factor])
            unselectedColor.setColor(items[position - factor])
            holder.colorIcon.contentDescription = items[position-factor].getHexString()
        }
        if (holder is HEaderHolder){
            // The mute icon stays visible but is dimmed to 0.3 while the flag is off.
            holder.colorIcon.alpha = if (enableMte) 1f else 0.3f
            holder.colorIcon.contentDescription = if (enableMte) context.resources.getString(R.string.cd_mute_on)
            else context.resources.getString(R.string.cd_mute_off)

        }
    }

    fun insert(color: Int?){
        if (color != null){
            // Appending pushes the add slot one position later.
            items.add(items.size,color)
            // Rebinds the slot that held the add button so it shows the new color; with factor 2
            // and a fourth color that is position 5.
            notifyItemChanged(items.size - 1 + factor)
        }
        Timber.e("libraryColorList ${items.size}")

    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(colors: ArrayList<Int>?){
        if (colors != null){
            // The caller's list is kept by reference, so later insert and remove calls change it
            // too.
            items = colors
            notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun remove(): Int {
        // Returns the removed color to the caller; throws if selectedPosition minus factor lies
        // outside the list.
        val color = items.removeAt(selectedPosition - factor)
        notifyItemRemoved(selectedPosition )
        notifyDataSetChanged()
        return color
    }


    inner class HEaderHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val colorIcon: ImageView = itemView.findViewById<ImageView>(R.id.ivColor)!!

        init {
            // The mute icon is set once here; binding only changes its alpha and description.
            colorIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ck_ic_mute_round))

            colorIcon.setSingleOnClickListener {
                // absoluteAdapterPosition is read at tap time, so it reflects the slot's current
                // place after earlier changes.
                selectedPosition = absoluteAdapterPosition
                listener?.onMute(absoluteAdapterPosition)
            }
        }
    }

    inner class AudioHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var colorIcon: ImageView = itemView.findViewById<ImageView>(R.id.ivColor)!!


        init {

            // A rounded left-to-right gradient through HUE_COLORS_INT with a white 3-pixel border
            // marks the audio slot.
            val drawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, HUE_COLORS_INT)
                .apply {
                    cornerRadius = 50f
                    setStroke(3, Color.WHITE)
                }
            colorIcon.setImageDrawable(drawable)

            colorIcon.setSingleOnClickListener {
                selectedPosition = absoluteAdapterPosition
                listener?.onAudio(absoluteAdapterPosition)
            }


        }
    }

    /**
     * Blank filler slot with no binding and no click handling.
     */
    inner class DummyHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class AddHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var colorIcon: ImageView = itemView.findViewById<ImageView>(R.id.ivColor)!!

        init {

            // Fixed icon and description set at creation; this holder is never rebound.
            colorIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ck_ic_add_circle_outline))
            colorIcon.contentDescription = colorIcon.context.getString(R.string.cd_add_color)

            colorIcon.setSingleOnClickListener  {
                selectedPosition = absoluteAdapterPosition
                listener?.onAdd(absoluteAdapterPosition)
            }
        }
    }

    inner class ItemHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val colorIcon: ImageView = itemView.findViewById<ImageView>(R.id.ivColor)!!

        init {
            colorIcon.setSingleOnClickListener {
                selectedPosition = absoluteAdapterPosition
                // Uses the same position - factor index as binding, so the color reported matches
                // the swatch shown.
                listener?.onClick(items[absoluteAdapterPosition - factor], absoluteAdapterPosition)
            }

            colorIcon.setOnLongClickListener {
                selectedPosition = absoluteAdapterPosition
                listener?.onLongClick(it)
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }
    }

    interface OnItemClickListener {
        /**
         * On select
         *
         * @param color color clicked
         * @param position adapter position of the clicked item
         */
        fun onClick(color: Int,position:Int)

        /**
         * On add
         *
         * @param position adapter position of the clicked item
         */
        fun onAdd(position:Int)

        /**
         * onMute and onAudio receive the tapped header's adapter position; onLongClick receives
         * the swatch view instead.
         */
        fun onMute(position:Int)
        fun onLongClick(view:View)
        fun onAudio(position:Int)
    }
}
