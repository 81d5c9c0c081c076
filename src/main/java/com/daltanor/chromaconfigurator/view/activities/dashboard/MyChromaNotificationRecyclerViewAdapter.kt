/*
 * Binds a list of ChromaNotification entries to rows in one of two layouts, chosen once for the
 * whole adapter by isInternal. Phone rows show a localized label and a tinted effect icon, while
 * app rows show the name, the app's launcher activity icon and a color swatch. getItemViewType
 * returns 0 or 1 from isInternal, onCreateViewHolder inflates the matching binding, and
 * onBindViewHolder branches on the holder class. Taps and long presses go through three shared
 * listeners that read the bound item back from the row's root tag and forward it to the optional
 * fragment listener.
 */
package com.daltanor.chromaconfigurator.view.activities.dashboard

import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorlaren.utils.getHexString
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.databinding.ItemChromanotificationListItemBinding
import com.daltanor.chromaconfigurator.databinding.ItemPhoneNotificationBinding
import com.daltanor.chromaconfigurator.model.notifications.ChromaNotification
import com.daltanor.chromaconfigurator.model.notifications.NotificationType

/**
 * [RecyclerView.Adapter] that displays [ChromaNotification] entries; internal (phone)
 * notifications use their own item layout.
 */
class MyChromaNotificationRecyclerViewAdapter(
    private var mValues: List<ChromaNotification>,
    private val mListener: ChromaNotificationFragment.OnChromaNotificationListFragmentInteractionListener?,
    val isInternal: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Built once in init and shared by every row; the item comes from the clicked view's tag, so
     * onBindViewHolder must set the tag before this listener can fire.
     */
    private val mOnClickListener: View.OnClickListener
    private val mOnLongPress: View.OnLongClickListener
    private val mOnAddClickListener: View.OnClickListener

    init {
        mOnClickListener = View.OnClickListener { v ->
            val item = v.tag as ChromaNotification

            // Notify the active callbacks interface (the activity, if the fragment is attached to
            // one) that an item has been selected.
            mListener?.onChromaNotifcationAppClicked(item)
        }
        // Forwards the tagged item to onRemoveApp and returns true, which marks the long press as
        // consumed.
        mOnLongPress = View.OnLongClickListener { v ->
            val item = v?.tag as ChromaNotification
            mListener?.onRemoveApp(item)
            return@OnLongClickListener true
        }
        // Ignores the clicked view and its tag entirely and only asks the listener to start adding
        // an app.
        mOnAddClickListener = View.OnClickListener {
            mListener?.onAddNotificaitonApp()

        }
    }




    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {


        // viewType comes from getItemViewType: 0 selects the phone notification layout, and any
        // other value selects the app list item layout.
        return if (viewType == 0) {
            val binding =
                ItemPhoneNotificationBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            ViewHolderInternal(binding)
        } else {
            val binding =
                ItemChromanotificationListItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            ViewHolder(binding)
        }
    }

    /**
     * Keeps the caller's list reference rather than a copy, then redraws every row because no
     * per-item diff is computed.
     */
    fun setList(list: List<ChromaNotification>) {
        this.mValues = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            if (position >= mValues.size) {
                holder.binding.root.setOnClickListener(mOnAddClickListener)
            } else {
                val item = mValues[position]
                holder.name.text = item.name
                // The icon is cleared first so that a recycled row does not keep the previous
                // app's icon when this package yields no launch intent.
                holder.icon.setImageDrawable(null)
                // The icon is resolved from the package's launch intent, so a package with no
                // launchable activity leaves the icon empty.
                if (!TextUtils.isEmpty(item.packageName)) {
                    holder.binding.root.context.packageManager
                        .getLaunchIntentForPackage(item.packageName)?.let { packageName ->
                            holder.binding.root.context.packageManager.apply {
                                this.getActivityIcon(packageName).also {
                                    holder.icon.setImageDrawable(it)
                                }
                            }
                        }

                }
                holder.color.setBackgroundColor(item.color)
                // The color's hex string is the swatch's accessibility description.
                holder.color.contentDescription = item.color.getHexString()
                // The shared click and long-press listeners recover this item only through this
                // tag.
                holder.binding.root.tag = item
                holder.binding.root.setOnClickListener(mOnClickListener)
                holder.binding.root.setOnLongClickListener(mOnLongPress)
            }
        } else if (holder is ViewHolderInternal) {
            // Phone rows get a click listener but no long-press listener, so onRemoveApp is never
            // reached from them.
            val item = mValues[position]
            holder.name.text = item.name

            holder.binding.root.tag = item
            holder.binding.root.setOnClickListener(mOnClickListener)
            // item.type holds an Int, so it is compared with enum ordinals; for calls, SMS and
            // alarms both the shown text and item.name are overwritten with a string resource, so
            // the model keeps the localized label after binding, while other types keep their own
            // name.
            if (item.type == NotificationType.NOTIFICATION_INCOMING_CALL.ordinal) {
                item.name =
                    holder.name.context.resources.getString(R.string.phone_calls)
                holder.name.text =
                    holder.name.context.resources.getString(R.string.phone_calls)
            } else if (item.type == NotificationType.NOTIFICATION_SMS.ordinal) {
                holder.name.text =
                    holder.name.context.resources.getString(R.string.phone_sms)
                item.name =
                    holder.name.context.resources.getString(R.string.phone_sms)
            } else if (item.type == NotificationType.NOTIFICATION_ALARM.ordinal) {
                item.name =
                    holder.name.context.resources.getString(R.string.phone_alarm)
                holder.name.text =
                    holder.name.context.resources.getString(R.string.phone_alarm)
            }
            // Here the color reaches the row as a tint on the normal-effect icon rather than as a
            // background.
            holder.ivNormalEffect.imageTintList = ColorStateList.valueOf(item.color)
            holder.ivNormalEffect.contentDescription = item.color.getHexString()
        }
    }

    // 0 = internal phone notification layout, 1 = app notification layout
    override fun getItemViewType(position: Int): Int {
        // Every position gets the same type, so one adapter instance never mixes the two layouts.
        return if (isInternal) {
            0
        } else {
            1
        }
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Holder for the phone notification layout, caching the title and both effect icons from the
     * binding.
     */
    inner class ViewHolderInternal(val binding: ItemPhoneNotificationBinding) : RecyclerView.ViewHolder(binding.root) {
        val name: TextView = binding.title
        val ivNormalEffect: AppCompatImageView = binding.ivNormalEffect
        val ivSpecialEffect: AppCompatImageView = binding.ivSpecialEffect


        override fun toString(): String {
            return super.toString() + " '" + name.text + "'"
        }
    }

    /**
     * Holder for the app layout, caching the name text, the color swatch view and the app icon.
     */
    inner class ViewHolder(val binding: ItemChromanotificationListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val name: TextView = binding.name
        val color: View = binding.color
        val icon: AppCompatImageView = binding.iconApp


        override fun toString(): String {
            return super.toString() + " '" + name.text + "'"
        }
    }
}
