/*
 * Drives a RecyclerView list of Chroma devices in which each row shows the connection state,
 * whether lighting is on, and the primary effect as an icon with two colour swatches or a gradient
 * bar, next to a brightness slider. A full bind goes through ViewHolder.populate, which picks
 * deviceConnected or deviceDisconnected from RazerDeviceManager. Later updates arrive as integer
 * payloads from connecting and changeChromaDevice, and the payload overload of onBindViewHolder
 * routes them. Taps, long presses and slider moves go to the fragment listener, and the shared
 * fields currentPayload and curPayloadPosition carry which row is connecting or toggling from
 * those handlers to the next payload bind. Two adapter-level view lists, filled by setChromaMode
 * or setGroupIds, tell the show and hide methods which views to reveal or conceal, so they must be
 * filled for the row being drawn just before those methods run.
 */
package com.daltanor.chromaconfigurator.view.activities.dashboard

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.transition.ChangeBounds
import android.transition.Fade
import android.transition.Slide
import android.transition.Transition
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dorlaren.helper.cubicPath
import com.dorlaren.utils.getHexString
import com.dorlaren.view.custom.BrightnessSeekBar
import com.google.android.material.card.MaterialCardView
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.constants.C
import com.daltanor.chromaconfigurator.databinding.ItemChromaDeviceBinding
import com.daltanor.chromaconfigurator.model.ChromaDevice
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import com.daltanor.chromaconfigurator.model.devices.bluetooth.lightings.Glitter
import com.daltanor.chromaconfigurator.model.effects.AudioReactive
import com.daltanor.chromaconfigurator.model.effects.AudioReactiveFirmware
import com.daltanor.chromaconfigurator.model.effects.Breathing
import com.daltanor.chromaconfigurator.model.effects.Spectrum
import com.daltanor.chromaconfigurator.model.effects.Starlight
import com.daltanor.chromaconfigurator.model.effects.StaticEffect
import com.daltanor.chromaconfigurator.model.effects.Wave
import com.daltanor.chromaconfigurator.model.effects.WaveDynamic
import com.daltanor.chromaconfigurator.model.effects.Wheel
import com.daltanor.chromaconfigurator.utils.VerticalProgressBar
import com.daltanor.chromaconfigurator.view.dialog.DottedProgressBar
import com.daltanor.commonbluetooth.base.bluetooth.view.dialog.setSingleOnClickListener

import timber.log.Timber

/**
 * [RecyclerView.Adapter] that can display a [ChromaDevice] and makes a call to the
 * specified [OnListFragmentInteractionListener].
 */
class HomeChromaDeviceAdapter(
    private var mValues: ArrayList<ChromaDevice>,
    val mListener: ChromaDeviceFragment.OnListFragmentInteractionListener?
) : RecyclerView.Adapter<HomeChromaDeviceAdapter.ViewHolder>() {

    var switchChangeListener: ((chromaDevice: ChromaDevice, on: Boolean) -> Unit)? = null

    /**
     * Views that the next show call should reveal. There is one list for the whole adapter, and
     * setChromaMode and setGroupIds clear and refill it, so it always describes the last row those
     * methods ran for.
     */
    private val groupVisibleViewMode = ArrayList<View>()
    /**
     * Views to conceal, filled by the same two methods. hideColorMode drops the effect preview
     * views in this list to alpha 0 and sets the others GONE.
     */
    private val groupHideViewMode = ArrayList<View>()
    /**
     * Target alpha for the notification icon when it is faded in. setChromaMode or setGroupIds set
     * it to 1 when notifications are on and to 0.3 when they are off.
     */
    private var notificationAlpha = 1f
    /**
     * Payload that connecting sends to mark a row as starting to connect. Its value of 10 keeps it
     * apart from the 0, 1 and 2 used by the other payloads.
     */
    private val payloadConnectionStart = 10
    /**
     * Payload meaning a connection attempt is in progress for curPayloadPosition. It holds 0, and
     * the payload bind compares it by value with what changeChromaDevice forwards.
     */
    private var payloadConnecting = 0
    /**
     * Payloads for a long press that turns lighting on (1) or off (2). While currentPayload holds
     * either one, changeChromaDevice keeps the row's existing chromaOn, and the payload bind
     * leaves the animated views alone.
     */
    private val payloadChromaOn = 1
    private val payloadChromaOff = 2
    /**
     * Which of the payloads above is in progress, or -1 for none. changeChromaDevice forwards it
     * as the notify payload, so -1 lands in the plain refresh branch of the payload bind.
     */
    private var currentPayload = -1
    /**
     * Adapter position of the row that currentPayload belongs to, or -1 for none. The
     * connection-result branch runs only for this position.
     */
    private var curPayloadPosition = -1
    /**
     * Inflates one row without attaching it to the parent, because RecyclerView attaches the row
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemChromaDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    /**
     * Empties the backing list without notifying the RecyclerView, so the caller has to follow
     * with a notify call. listEmpty does both steps.
     */
    fun clearAll() {
        mValues.clear()
    }


    /**
     * Swaps in a fresh copy of the given list, so later changes to the caller's list do not reach
     * the adapter. It then redraws every row with full binds.
     */
    fun update(list: ArrayList<ChromaDevice>) {
        mValues = ArrayList()
        mValues.addAll(list)
        this.notifyDataSetChanged()
    }
    /**
     * A single progress animation shared by all rows. Starting a new one cancels this one if it is
     * still running.
     */
    private var lastProgressAnimation: ObjectAnimator? = null
    /**
     * Set from the start of a progress animation until its end. The tap and long-press handlers
     * return early while it is set, so a row cannot be toggled again mid-fill.
     */
    @Volatile
    private var isAnimationRunning = false
    /**
     * Animates the progress of a VerticalProgressBar from fromValue to toValue over time ms. When
     * currentPayload marks an on/off toggle, the device's chromaOn flips as the animation starts
     * and onListLongPress fires when it ends; a connection fill does neither. Example: a long
     * press on a lit row runs 0 to 100 over 1500 ms, chromaOn becomes false at once, and the
     * listener hears about it 1.5 s later.
     */
    private fun animateProgress(
        progressBar: VerticalProgressBar,
        fromValue: Int,
        toValue: Int,
        time: Long,
        chromaDevice: ChromaDevice
    ) {
        // Cancel the previous animation if it exists and is running
        lastProgressAnimation?.takeIf { it.isRunning }?.cancel()
        // Captured when the animator is built. The end callback therefore follows the payload at
        // that moment, even if currentPayload is reset before the animation finishes.
        val isToggle = currentPayload == payloadChromaOn || currentPayload == payloadChromaOff

        // Create and start the new animation
        lastProgressAnimation = ObjectAnimator.ofInt(progressBar, "progress", fromValue, toValue).apply {
            duration = time
            // With auto-cancel on, starting this animator cancels any other running ObjectAnimator
            // on the same bar and property.
            setAutoCancel(true)
            interpolator = cubicPath

            // On a long-press toggle the chroma state flips as soon as the animation starts
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    isAnimationRunning = true
                    if (currentPayload == payloadChromaOn || currentPayload == payloadChromaOff) {
                        chromaDevice.chromaOn = !chromaDevice.chromaOn
                    }
                }

                override fun onAnimationEnd(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    // The listener hears about the toggle only when the fill finishes, and only if
                    // the animation was started for a toggle.
                    if (isToggle) mListener?.onListLongPress(
                        chromaDevice
                    )
                    // Android also delivers onAnimationEnd after onAnimationCancel. A fill cut
                    // short by a newer one therefore still runs this block and clears the flag.
                    isAnimationRunning = false
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }


    /**
     * Finds the first row whose Bluetooth MAC address matches the device. It sends that row the
     * payloadConnectionStart payload, which shows the dotted progress without a full rebind.
     */
    fun connecting(currentDeviceConnecting: BluetoothChromaDevice) {
        var indexOfFirst = 0
        for (chromaDevice in mValues) {
            // Entries that are not Bluetooth devices never match.
            if (currentDeviceConnecting.macAddress.contentEquals(
                    (chromaDevice as? BluetoothChromaDevice)?.macAddress
                )
            ) break
            indexOfFirst++
        }
        Timber.e("chroma connecting  connecting $indexOfFirst")
        notifyItemChanged(indexOfFirst, payloadConnectionStart)
    }

    /**
     * Handles partial updates. Only payloads[0] is inspected, so when several notifications merge
     * before a bind, the first one decides the branch. An empty payload list falls back to the
     * full bind below.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        Timber.e("chroma onBindViewHolder with payloads")
        if (payloads.isEmpty() && payloads.size == 0) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val chromaDevice = mValues[position]
            // Connection start: records this row as the connecting one, stamps lastClick and shows
            // the dotted progress. If the device is not yet connected, the row is first redrawn in
            // the disconnected look.
            if (payloads[0] == payloadConnectionStart) {
                Timber.e("chroma onBindViewHolder payloads ${payloads[0]} $position")
                currentPayload = payloadConnecting
                curPayloadPosition = position
                chromaDevice.lastClick = System.currentTimeMillis()
                val deviceConnected = RazerDeviceManager.getInstance().isConnected(chromaDevice)
                if (!deviceConnected) {
                    holder.deviceDisconnected()
                }
                holder.binding.dottedProgress.visibility = View.VISIBLE
            } else if (payloads[0] == payloadConnecting && position == curPayloadPosition) {
                val payload = payloads[0]
                val connectionState = chromaDevice.connection_state
                Timber.e("chroma onBindViewHolder payloads payload_connecting  $chromaDevice $payload $connectionState")
                holder.binding.dottedProgress.visibility = View.GONE
                val deviceConnected = RazerDeviceManager.getInstance().isConnected(chromaDevice)
                if (deviceConnected) {
                    // Fills the disconnected overlay from 0 to 100 over 700 ms. currentPayload is
                    // still payloadConnecting here, so this animation neither flips chromaOn nor
                    // calls onListLongPress, but it does block taps for those 700 ms.
                    animateProgress(
                        holder.bgChromaDisconnected,
                        0,
                        100,
                        700,
                        chromaDevice
                    )
                    holder.tvDeviceImageTile.alpha = 1f
                    holder.razerlogo.alpha = 1f
                    // Rebuilds the shared view groups for this row before the groups are hidden or
                    // shown below.
                    holder.setChromaMode(chromaDevice, true)
                    if (chromaDevice.chromaOn) {
                        holder.hideColorMode(groupHideViewMode)
                        holder.showColorMode(groupVisibleViewMode, true)
                    } else {
                        holder.chromaOffMode()
                    }
                } else {
                    holder.deviceDisconnected()
                }
                // The connection is handled, so the shared state returns to idle for the next
                // event.
                curPayloadPosition = -1
                currentPayload = -1
            } else if (payloads[0] == payloadChromaOn || payloads[0] == payloadChromaOff) {
                currentPayload = -1
                curPayloadPosition = -1
                Timber.e("chroma onBindViewHolder with payloads long press   $chromaDevice")
            } else {
                Timber.e("chroma onBindViewHolder with payloads empty  $chromaDevice")
                val deviceConnected = RazerDeviceManager.getInstance().isConnected(chromaDevice)
                if (!deviceConnected) {
                    holder.deviceDisconnected()
                } else {
                    holder.deviceConnected(chromaDevice)
                }
            }
        }

    }

    /**
     * Full bind: draws the row from its item, then attaches the tap, long-press and slider
     * handlers.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Timber.e("chroma onBindViewHolder $position")
        val item = mValues[position]
        holder.populate(item)
        // Listeners are set again on every full bind and capture this bind's position; each looks
        // up the row's current item when it runs.
        holder.binding.root.setSingleOnClickListener {
            // isAnimationRunning is adapter-wide, so a progress animation on any row blocks taps
            // on every row.
            if(isAnimationRunning) return@setSingleOnClickListener
            // getOrNull returns null when the holder has no adapter position. In that case the
            // handler falls back to the item bound here.
            val item = currentItem(holder) ?: item
            val deviceConnected = RazerDeviceManager.getInstance().isConnected(item)
            // Disconnected: shows the disconnected look and fades the dotted progress in over 400
            // ms. It also records this row as connecting, so the next changeChromaDevice for it
            // takes the connection-result branch.
            if (!deviceConnected) {
                holder.deviceDisconnected()
                item.lastClick = System.currentTimeMillis()
                holder.dottedProgress.visibility = View.VISIBLE
                holder.dottedProgress.alpha = 0f
                holder.dottedProgress.animate().alpha(1f).setDuration(400).setInterpolator(cubicPath)
                    .start()
                currentPayload = payloadConnecting
                curPayloadPosition = position
            } else {
                // A tap on a connected row clears any pending connection or toggle state.
                currentPayload = -1
                curPayloadPosition = -1
            }
            // The listener hears about taps on disconnected rows, to start a connection, and on
            // rows with lighting on. A tap on a connected row with lighting off goes nowhere.
            if (item.chromaOn || !deviceConnected) mListener?.onListClick(
                item,
                holder.itemView,
                holder.razerlogo,
                holder.tvDeviceImage,
                holder.tvDeviceImageTile,
                item.productId
            )

        }
        // Long press toggles chroma on or off for a connected device
        holder.binding.root.setOnLongClickListener {
            // Returning true consumes the long press even when nothing happens, so the release is
            // not also handled as a tap.
            if(isAnimationRunning) return@setOnLongClickListener true
            val item = currentItem(holder) ?: item
            val deviceConnected = RazerDeviceManager.getInstance().isConnected(item)
            // Only a connected device can be toggled.
            if (!deviceConnected) {
                return@setOnLongClickListener true
            }

            // Fills the shared view groups for this row without touching images or tints, so the
            // animations below act on this row's views.
            holder.setGroupIds(item)
            curPayloadPosition = position
            // For a lit row, the progress fills 0 to 100 over 1500 ms while the effect preview
            // slides away and the off label appears. For an unlit row, it drains 100 to 0 while
            // the preview returns.
            if (item.chromaOn) {
                currentPayload = payloadChromaOff
                holder.binding.bgChromaOnOffProgress.visibility = View.VISIBLE
                animateProgress(
                    holder.binding.bgChromaOnOffProgress,
                    0,
                    100,
                    1500,
                    item
                )
                holder.hideLongPress(groupVisibleViewMode)
            } else {
                currentPayload = payloadChromaOn
                animateProgress(
                    holder.binding.bgChromaOnOffProgress,
                    100,
                    0,
                    1500,
                    item
                )
                // The second argument is true only for Glitter items. It makes the icon, swatches
                // and bar fade to 0 instead of 1.
                holder.showLongPress(
                    groupVisibleViewMode,
                    (item is Glitter)
                )
            }


            true
        }
        holder.slider.setIntensitySeekBar { _, progress ->
            val item = currentItem(holder) ?: item
            // Maps the slider's 0 to 100 onto 0 to 255; for example, 50 gives 127.5, truncated to
            // 127. The value is stored in zoneBrightness[0] and reported only while lighting is
            // on.
            val brightnessProgress = (progress / 100f * 255).toInt()
            if (item.chromaOn) {
                item.zoneBrightness[0] = brightnessProgress
                mListener?.onBrightnessChange(brightnessProgress, item)
            }

        }
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Reads the row's item at its present adapter position, which can differ from the position
     * captured at bind after inserts or removals.
     */
    private fun currentItem(holder: ViewHolder): ChromaDevice? = mValues.getOrNull(holder.adapterPosition)

    /**
     * Removes the first entry equal to the device, then notifies a removal at the index that entry
     * held.
     */
    fun removeChromaDevice(chromaDevice: ChromaDevice) {
        val indexOf = mValues.indexOf(chromaDevice)
        mValues.remove(chromaDevice)
        notifyItemRemoved(indexOf)

    }

    /**
     * Clears the list and redraws, leaving the list empty.
     */
    fun listEmpty() {
        mValues.clear()
        notifyDataSetChanged()
    }


    /**
     * Replaces the entry with the same class name and id by the new device object, then notifies
     * that row with currentPayload as the payload so the payload bind decides how to redraw it. If
     * several entries match, the last one is replaced; if none match, nothing changes.
     */
    fun changeChromaDevice(chromaDevice: ChromaDevice) {
        var indexOf = -1
        mValues.forEachIndexed { index, it ->
            if (it.javaClass.name == chromaDevice.javaClass.name && it.id == chromaDevice.id)
                indexOf = index
        }
        if(chromaDevice.supportedEffects == null) {
            println()
        }
        if (indexOf > -1) {
            val chromaDevice1 = mValues[indexOf]
            Timber.e("chroma changeChromaDevice ${chromaDevice.chromaOn} $currentPayload")
            // During a toggle, the row's chromaOn was already flipped when the animation started.
            // Copying it onto the incoming object keeps the state the user chose, not the one the
            // update carries.
            if (currentPayload == payloadChromaOn || currentPayload == payloadChromaOff) {
                chromaDevice.chromaOn = chromaDevice1.chromaOn
            }
            mValues.removeAt(indexOf)
            mValues.add(indexOf, chromaDevice)
            // currentPayload is passed even when it is -1, which reaches the plain refresh branch
            // of the payload bind.
            notifyItemChanged(indexOf, currentPayload)
        }
    }

    /**
     * Appends the device unless an entry with the same class name and id already exists, then
     * notifies an insert at the new last position.
     */
    fun addChromaDevice(chromaDevice: ChromaDevice) {
        if (!mValues.any { it.javaClass.name == chromaDevice.javaClass.name && it.id == chromaDevice.id }) {
            Timber.e("chroma ui_update device added")
            mValues.add(chromaDevice)
            notifyItemInserted(mValues.size - 1)
        } else {
            Timber.e("chroma ui_update added but already existing")
        }
    }

    /**
     * Holds one row's views and the methods that draw its states. As an inner class it reads and
     * writes the adapter's shared view groups and notificationAlpha, so calls made for different
     * rows overwrite each other's groups.
     */
    inner class ViewHolder(val binding: ItemChromaDeviceBinding) : RecyclerView.ViewHolder(binding.root) {

        val tvDeviceImage: AppCompatImageView = binding.tvDeviceName
        val tvDeviceImageTile: AppCompatImageView = binding.tvDeviceNameTile
        val dottedProgress: DottedProgressBar = binding.dottedProgress
        val clContent: ConstraintLayout = binding.clContent
        val clModes: ConstraintLayout = binding.clModes
        val cvContent: MaterialCardView = binding.itemHolder
        val razerlogo: AppCompatImageView = binding.razerlogo
        val effectType: AppCompatImageView = binding.effectType
        val breathingColor1: AppCompatImageView = binding.color1
        val ivChromaOff: AppCompatImageView = binding.ivChromaOff
        val effectIcon: AppCompatImageView = binding.ivCurrentChromaIcon
        val breathingColor2: AppCompatImageView = binding.color2
        val notification: AppCompatImageView = binding.icNotification
        val slider: BrightnessSeekBar = binding.sbEnable
        val bgChromaOffProgress: VerticalProgressBar = binding.bgChromaOnOffProgress
        val bgChromaDisconnected: VerticalProgressBar = binding.bgChromaDisconnected
        val ivSynapse: AppCompatImageView = binding.ivSynapse

        init {
            // Tints the on/off progress bar with the disabled-chroma colour once per holder,
            // before any bind.
            bgChromaOffProgress.progressTintList = ColorStateList.valueOf(ContextCompat.getColor(bgChromaOffProgress.context,
                R.color.ck_color_chroma_disabled))

        }

        /**
         * Full redraw for a bound item. It sets a transition name that includes the product id,
         * sets both name images and the off icon, then picks the connected or disconnected look
         * from RazerDeviceManager.
         */
        fun populate(item: ChromaDevice) {
            binding.root.transitionName = binding.root.context.getString(R.string.transition_chroma_layout, item.productId)
            Timber.e(" chroma item $item")
            binding.ivChromaOff.setImageResource(R.drawable.ck_ic_chroma_off_tile)
            binding.tvDeviceName.setImageResource(item.deviceNameTileResourceLarge)
            binding.tvDeviceNameTile.setImageResource(item.deviceNameTileResource)
            val deviceConnected = RazerDeviceManager.getInstance().isConnected(item)
            if (!deviceConnected) {
                deviceDisconnected()
            } else {
                deviceConnected(item)
            }

        }


        /**
         * Connected look: overlay full, name tile and logo opaque, and groups rebuilt by
         * setChromaMode. With lighting on, the slider and effect preview appear without animation
         * and the off progress is emptied; otherwise chromaOffMode takes over.
         */
        fun deviceConnected(
            item: ChromaDevice
        ) {
            Timber.e("chroma deviceConnected")
            binding.bgChromaDisconnected.setProgress(100)
            binding.tvDeviceNameTile.alpha = 1f
            binding.razerlogo.alpha = 1f
            setChromaMode(item)
            if (item.chromaOn) {
                slider.visibility = View.VISIBLE
                bgChromaOffProgress.progress = 0
                hideColorMode(groupHideViewMode)
                showColorMode(groupVisibleViewMode, false)
                binding.dottedProgress.visibility = View.GONE
            } else {
                chromaOffMode()
            }
        }

        /**
         * Disconnected look: empties the overlay, dims the name tile and logo to 0.2, and hides
         * every status, effect and off view as well as the slider. It leaves the shared view
         * groups as they are.
         */
        fun deviceDisconnected() {
            Timber.e("chroma deviceDisconnected")
            binding.bgChromaDisconnected.setProgress(0)
            binding.tvDeviceNameTile.alpha = 0.2f
            binding.razerlogo.alpha = 0.2f
            binding.bgChromaDisconnected.visibility = View.VISIBLE
            binding.ivSynapse.visibility = View.GONE
            binding.icNotification.visibility = View.GONE
            binding.color2.alpha = 0f
            binding.color1.alpha = 0f
            binding.effectType.alpha = 0f
            binding.ivCurrentChromaIcon.alpha = 0f
            slider.visibility = View.GONE
            binding.dottedProgress.visibility = View.GONE
            binding.tvChromaOff.visibility = View.GONE
            binding.ivChromaOff.visibility = View.GONE
            bgChromaOffProgress.progress = 0
        }

        /**
         * Lighting-off look for a connected device: off progress full at 100, off label and icon
         * shown, slider and both view groups hidden. It relies on setChromaMode having just filled
         * the groups for this row.
         */
        fun chromaOffMode() {
            slider.visibility = View.GONE
            bgChromaOffProgress.progress = 100
            bgChromaOffProgress.visibility = View.VISIBLE
            binding.tvChromaOff.visibility = View.VISIBLE
            binding.ivChromaOff.visibility = View.VISIBLE
            binding.dottedProgress.visibility = View.GONE
            hideColorMode(groupHideViewMode)
            hideColorMode(groupVisibleViewMode)

        }

        /**
         * Fills the shared view groups for an item the way setChromaMode does, without setting
         * icons, tints, descriptions or the slider. Unlike setChromaMode, the swatch-or-bar choice
         * here requires exactly one zone.
         */
        fun setGroupIds(item: ChromaDevice) {
            groupHideViewMode.clear()
            groupVisibleViewMode.clear()
            if (item.isControlledBySynapse) {
                groupVisibleViewMode.add(binding.ivSynapse)
            } else groupHideViewMode.add(binding.ivSynapse)
            if (item.notificationOn != null && item.notificationsSupport != null) {
                // notificationOn is read only after both it and notificationsSupport have been
                // found non-null.
                notificationAlpha = if (item.notificationOn!!) 1f else 0.3f
                groupVisibleViewMode.add(binding.icNotification)
            } else {
                groupHideViewMode.add(binding.icNotification)
            }
            // With more than one zone, the slider and every effect preview view go into the hide
            // group. With zero or one zone, the slider and the effect icon go into the visible
            // group.
            if (item.zones.size > 1) {
                groupHideViewMode.add(binding.sbEnable)
                groupHideViewMode.add(binding.ivCurrentChromaIcon)
                groupHideViewMode.add(binding.color1)
                groupHideViewMode.add(binding.color2)
                groupHideViewMode.add(binding.effectType)
            } else {
                groupVisibleViewMode.add(binding.sbEnable)
                groupVisibleViewMode.add(binding.ivCurrentChromaIcon)
            }
            if (item.zones.size == 1 && item.zones[0] != null) {
                val effect = item.primaryEffect
                // Breathing and Starlight with one or two colours show the two swatches. More
                // colours, none, or any other effect show the effectType bar instead.
                if (effect is Breathing || effect is Starlight) {
                    if (effect.colors.size in 1..2) {
                        groupVisibleViewMode.add(binding.color1)
                        groupVisibleViewMode.add(binding.color2)
                        groupHideViewMode.add(binding.effectType)
                    } else {
                        groupVisibleViewMode.add(binding.effectType)
                        groupHideViewMode.add(binding.color1)
                        groupHideViewMode.add(binding.color2)
                    }
                } else {
                    groupVisibleViewMode.add(binding.effectType)
                    groupHideViewMode.add(binding.color1)
                    groupHideViewMode.add(binding.color2)
                }
            }

        }

        /**
         * Sets the slider, effect icon, swatch tints or gradient bar and content descriptions for
         * an item. It refills both view groups to say which of those views to reveal or conceal,
         * but changes no visibility itself; hideColorMode and showColorMode do that afterwards.
         */
        fun setChromaMode(
            item: ChromaDevice,
            anim: Boolean = false
        ) {
            Timber.e(" chroma is on  ${item.chromaOn}")
            // Converts the first zone's 0 to 255 brightness to a percentage with a floor of 10.
            // For example, 128 gives 50, while 20 gives 7, which is raised to 10.
            val brightnessProgress = ((item.zoneBrightness[0].toFloat() / 255f) * 100).toInt()
            val brighnessProg = if (brightnessProgress < 10) 10 else brightnessProgress
            slider.setProgress(brighnessProg)
            // Both groups are rebuilt from scratch for this item on every call.
            groupHideViewMode.clear()
            groupVisibleViewMode.clear()
            if (item.isControlledBySynapse) {
                groupVisibleViewMode.add(binding.ivSynapse)
            } else groupHideViewMode.add(binding.ivSynapse)

            if (item.notificationOn != null && item.notificationsSupport != null) {
                notificationAlpha = if (item.notificationOn!!) 1f else 0.3f
                binding.icNotification.contentDescription =
                    binding.icNotification.context.getString(if (item.notificationOn!!) R.string.on else R.string.off)
                groupVisibleViewMode.add(binding.icNotification)
            } else {
                groupHideViewMode.add(binding.icNotification)
            }

            if (item.zones.size > 1) {
                groupHideViewMode.add(binding.sbEnable)
                groupHideViewMode.add(binding.ivCurrentChromaIcon)
                groupHideViewMode.add(binding.color1)
                groupHideViewMode.add(binding.color2)
                groupHideViewMode.add(binding.effectType)
            } else {
                groupVisibleViewMode.add(binding.sbEnable)
                // Picks the effect icon and its spoken description from the primary effect's type.
                // A type not listed here leaves the previous icon in place.
                when (item.primaryEffect) {
                    is Breathing -> {
                        binding.ivCurrentChromaIcon
                            .setImageResource(R.drawable.ck_ic_breathing)
                        binding.ivCurrentChromaIcon.contentDescription = binding.ivCurrentChromaIcon.context.getString(R.string.effect_breathing)
                    }

                    is StaticEffect -> {
                        binding.ivCurrentChromaIcon
                            .setImageResource(R.drawable.ck_ic_static_effect)
                        binding.ivCurrentChromaIcon.contentDescription = binding.ivCurrentChromaIcon.context.getString(R.string.effect_static)
                    }

                    is AudioReactive -> {
                        binding.ivCurrentChromaIcon
                            .setImageResource(R.drawable.ck_ic_audio_meter)
                        binding.ivCurrentChromaIcon.contentDescription = binding.ivCurrentChromaIcon.context.getString(R.string.effect_audio_meter)
                    }

                    is Wave -> {
                        binding.ivCurrentChromaIcon
                            .setImageResource(R.drawable.ck_ic_wave)
                        binding.ivCurrentChromaIcon.contentDescription = binding.ivCurrentChromaIcon.context.getString(R.string.effect_wave)
                    }

                    is Wheel -> {
                        binding.ivCurrentChromaIcon
                            .setImageResource(R.drawable.ck_ic_wheel)
                        binding.ivCurrentChromaIcon.contentDescription = binding.ivCurrentChromaIcon.context.getString(R.string.effect_wheel)
                    }


                    is Spectrum -> {
                        binding.ivCurrentChromaIcon
                            .setImageResource(R.drawable.ck_ic_spectrum)
                        binding.ivCurrentChromaIcon.contentDescription = binding.ivCurrentChromaIcon.context.getString(R.string.effect_spectrum)
                    }

                    is WaveDynamic -> {
                        binding.ivCurrentChromaIcon
                            .setImageResource(R.drawable.ck_ic_wave)
                        binding.ivCurrentChromaIcon.contentDescription = binding.ivCurrentChromaIcon.context.getString(R.string.effect_wave)
                    }

                    is Starlight -> {
                        binding.ivCurrentChromaIcon
                            .setImageResource(R.drawable.ck_ic_starlight)
                        binding.ivCurrentChromaIcon.contentDescription = binding.ivCurrentChromaIcon.context.getString(R.string.effect_startlight)
                    }

                    is AudioReactiveFirmware -> {
                        binding.ivCurrentChromaIcon
                            .setImageResource(R.drawable.ck_ic_audio_meter)
                        binding.ivCurrentChromaIcon.contentDescription = binding.ivCurrentChromaIcon.context.getString(R.string.effect_audio_meter)
                    }

                }

                groupVisibleViewMode.add(binding.ivCurrentChromaIcon)

                // Effect preview: one- or two-colour Breathing and Starlight get two swatches,
                // multi-colour effects get a gradient bar, and a single non-zero colour gets a
                // flat bar.
                if (item.zones.size > 0 && item.zones[0] != null) {
                    val effect = item.primaryEffect
                    if (effect is Breathing) {
                        if (effect.colors.size in 1..2) {
                            val color1 = effect.colors[0]
                            binding.color1.imageTintList = ColorStateList.valueOf(color1)
                            binding.color1.contentDescription = getHexString(color1)
                            // The second swatch takes adjustedColors[1]. When that lookup throws,
                            // the swatch gets the fixed dark grey #292929, with the same text as
                            // its description.
                            try {
                                val color2 = effect.adjustedColors[1]
                                binding.color2.imageTintList = ColorStateList.valueOf(color2)
                                binding.color2.contentDescription = getHexString(color2)
                            } catch (e: Exception) {
                                binding.color2.imageTintList = ColorStateList.valueOf(Color.parseColor("#292929"))
                                binding.color2.contentDescription = "#292929"
                            }
                            groupVisibleViewMode.add(binding.color1)
                            groupVisibleViewMode.add(binding.color2)
                            groupHideViewMode.add(binding.effectType)
                        } else {
                            // Reached with zero or three or more colours. Three or more give a
                            // left-to-right gradient of the effect's own colours, while an empty
                            // list falls back to C.CHROMA_COLORS.
                            val drawable = GradientDrawable(
                                GradientDrawable.Orientation.LEFT_RIGHT,
                                if (effect.colors.size > 1) effect.colors else C.CHROMA_COLORS
                            )
                            drawable.cornerRadius = 50f
                            binding.effectType.setImageDrawable(drawable)
                            binding.effectType.contentDescription = "MULTI COLOR"
                            groupVisibleViewMode.add(binding.effectType)
                            groupHideViewMode.add(binding.color1)
                            groupHideViewMode.add(binding.color2)
                        }
                    } else if (effect is Starlight) {
                        if (effect.colors.size in 1..2) {
                            val color1 = effect.colors[0]
                            binding.color1.imageTintList = ColorStateList.valueOf(color1)
                            binding.color1.contentDescription = getHexString(color1)
                            try {
                                val color2 = effect.adjustedColors[1]
                                binding.color2.imageTintList = ColorStateList.valueOf(color2)
                                binding.color2.contentDescription = getHexString(color2)
                            } catch (e: Exception) {
                                binding.color2.imageTintList = ColorStateList.valueOf(Color.parseColor("#292929"))
                                binding.color2.contentDescription = "#292929"
                            }
                            groupVisibleViewMode.add(binding.color1)
                            groupVisibleViewMode.add(binding.color2)
                            groupHideViewMode.add(binding.effectType)
                        } else {
                            val drawable = GradientDrawable(
                                GradientDrawable.Orientation.LEFT_RIGHT,
                                if (effect.colors.size > 1) effect.colors else C.CHROMA_COLORS
                            )
                            drawable.cornerRadius = 50f
                            binding.effectType.setImageDrawable(drawable)
                            binding.effectType.contentDescription = "MULTI COLOR"
                            groupVisibleViewMode.add(binding.effectType)
                            groupHideViewMode.add(binding.color1)
                            groupHideViewMode.add(binding.color2)
                        }
                    } else if (effect is WaveDynamic || effect is Wave || effect is Wheel || effect is Starlight || effect is Spectrum) {
                        val drawable =
                            GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, C.CHROMA_COLORS)
                        drawable.cornerRadius = 50f
                        binding.effectType.setImageDrawable(drawable)
                        groupVisibleViewMode.add(binding.effectType)
                        groupHideViewMode.add(binding.color1)
                        groupHideViewMode.add(binding.color2)
                        binding.effectType.contentDescription = "MULTI COLOR"
                    } else if (effect.colors.isNotEmpty() && effect.colors[0] != 0) {
                        if (effect is StaticEffect || effect.colors.size == 1) {
                            val color1 = effect.colors[0]
                            val color2 = effect.colors[0]
                            val drawable = GradientDrawable(
                                GradientDrawable.Orientation.LEFT_RIGHT,
                                intArrayOf(color1, color2)
                            )
                            drawable.cornerRadius = 50f
                            binding.effectType.setImageDrawable(drawable)
                            binding.effectType.contentDescription = getHexString(color1)
                            groupVisibleViewMode.add(binding.effectType)
                            groupHideViewMode.add(binding.color1)
                            groupHideViewMode.add(binding.color2)
                        } else {
                            val drawable = GradientDrawable(
                                GradientDrawable.Orientation.LEFT_RIGHT,
                                effect.colors
                            )
                            drawable.cornerRadius = 50f
                            binding.effectType.setImageDrawable(drawable)
                            binding.effectType.contentDescription = "MULTI COLOR"
                            groupVisibleViewMode.add(binding.effectType)
                            groupHideViewMode.add(binding.color1)
                            groupHideViewMode.add(binding.color2)
                        }
                    } else {
                        // Remaining effects, with no colours or a first colour of 0, show the
                        // C.CHROMA_COLORS gradient.
                        val drawable =
                            GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, C.CHROMA_COLORS)
                        drawable.cornerRadius = 50f
                        binding.effectType.setImageDrawable(drawable)
                        groupVisibleViewMode.add(binding.effectType)
                        groupHideViewMode.add(binding.color1)
                        groupHideViewMode.add(binding.color2)
                        binding.effectType.contentDescription = "MULTI COLOR"
                    }
                }
            }
        }


        /**
         * The effect icon, swatches and bar only drop to alpha 0 and stay laid out, so views
         * anchored to them keep their places. Every other view is set GONE.
         */
        fun hideColorMode(groupHideViewMode: ArrayList<View>) {
            for (hideX in groupHideViewMode) {
                when (hideX.id) {
                    R.id.color1, R.id.color2, R.id.effectType, R.id.ivCurrentChromaIcon -> {
                        hideX.alpha = 0f
                    }

                    else -> {
                        hideX.visibility = View.GONE
                    }
                }
            }

        }

        /**
         * Reveals the given views with a 700 ms transition on clModes. Notification, Synapse icon
         * and slider become visible and are faded directly, and the effect icon only fades.
         * Swatches and the bar are chained after the icon, color2 after color1, set to alpha 1,
         * and both slide in from the start edge and fade.
         */
        fun showColorMode(groupVisibleView: ArrayList<View>, showAnim: Boolean) {
            val core = ConstraintSet()
            core.clone(binding.clModes)
            val set = TransitionSet()
            val slide = Slide()
            slide.setSlideEdge(Gravity.START)
            slide.interpolator = DecelerateInterpolator()
            slide.duration = 700

            val fade = Fade()
            fade.duration = 700
            fade.interpolator = cubicPath
            // The off label and icon are set GONE in the same constraint change, so they leave as
            // the preview arrives.
            core.setVisibility(R.id.tvChromaOff, ConstraintSet.GONE)
            core.setVisibility(R.id.ivChromaOff, ConstraintSet.GONE)
            for (visibleX in groupVisibleView) {
                when (visibleX.id) {
                    R.id.icNotification -> {
                        visibleX.visibility = View.VISIBLE
                        visibleX.animate().alpha(notificationAlpha).duration = 700
                    }

                    R.id.ivCurrentChromaIcon -> {
                        fade.addTarget(visibleX)
                        slide.excludeChildren(visibleX, true)
                        core.setAlpha(visibleX.id, 1f)

                    }

                    R.id.ivSynapse -> {
                        visibleX.visibility = View.VISIBLE
                        visibleX.animate().alpha(1f).duration = 700
                    }

                    R.id.color1 -> {
                        core.connect(visibleX.id, ConstraintSet.START, R.id.ivCurrentChromaIcon, ConstraintSet.END)
                        core.setAlpha(visibleX.id, 1f)
                        slide.addTarget(visibleX)
                        fade.addTarget(visibleX)

                    }

                    R.id.color2 -> {
                        core.setAlpha(visibleX.id, 1f)
                        core.connect(visibleX.id, ConstraintSet.START, R.id.color1, ConstraintSet.END)
                        slide.addTarget(visibleX)
                        fade.addTarget(visibleX)

                    }

                    R.id.effectType -> {
                        core.setAlpha(visibleX.id, 1f)
                        core.connect(visibleX.id, ConstraintSet.START, R.id.ivCurrentChromaIcon, ConstraintSet.END)
                        slide.addTarget(visibleX)
                        fade.addTarget(visibleX)

                    }

                    R.id.sbEnable -> {
                        slider.visibility = View.VISIBLE
                        slider.animate().alpha(1f).duration = 700
                    }


                }
            }
            set.addTransition(fade)
            set.addTransition(slide)
            val changeBounds = ChangeBounds()
            set.addTransition(changeBounds)
            set.duration = 700
            set.ordering = TransitionSet.ORDERING_TOGETHER
            // beginDelayedTransition has to come before applyTo. It records the current layout,
            // and the constraints applied next become the end state it animates to.
            TransitionManager.beginDelayedTransition(binding.clContent, set)
            core.applyTo(binding.clModes)

        }

        /**
         * Plays the 1500 ms lighting-off animation. The preview fades out, swatches and the bar
         * slide back onto the icon, notification and Synapse icons vanish at once, and the off
         * label and icon appear. The slider fades out over 1000 ms and is then set GONE.
         */
        fun hideLongPress(groupVisibleView: ArrayList<View>) {
            val core = ConstraintSet()
            core.clone(binding.clModes)
            val set = TransitionSet()
            val slide = Slide()
            slide.setSlideEdge(Gravity.START)
            slide.duration = 1500
            slide.interpolator = cubicPath

            val fade = Fade()
            fade.duration = 1500
            fade.interpolator = cubicPath
            fade.addListener(object : Transition.TransitionListener {
                // When the fade starts, the preview views are also faded directly to alpha 0 over
                // 1500 ms, running alongside the transition itself.
                override fun onTransitionStart(transition: Transition) {
                    binding.color1.animate().alpha(0f).duration = 1500
                    binding.color2.animate().alpha(0f).duration = 1500
                    binding.effectType.animate().alpha(0f).duration = 1500
                    binding.ivCurrentChromaIcon.animate().alpha(0f).duration = 1500
                }

                override fun onTransitionEnd(transition: Transition) {}
                override fun onTransitionCancel(transition: Transition) {}
                override fun onTransitionPause(transition: Transition) {}
                override fun onTransitionResume(transition: Transition) {}
            })

            // A separate fade brings in the off label, but only after a start delay of 1040 ms.
            val fadeIn = Fade()
            fadeIn.duration = 460
            fadeIn.startDelay = 1040
            fadeIn.interpolator = DecelerateInterpolator()
            fadeIn.addTarget(R.id.tvChromaOff)
            // The off icon joins the main fade rather than the delayed one.
            fade.addTarget(R.id.ivChromaOff)
            core.setVisibility(R.id.tvChromaOff, ConstraintSet.VISIBLE)
            core.setVisibility(R.id.ivChromaOff, ConstraintSet.VISIBLE)
            for (visibleX in groupVisibleView) {
                when (visibleX.id) {
                    R.id.icNotification, R.id.ivSynapse -> {
                        visibleX.alpha = 0f
                        visibleX.visibility = View.GONE
                    }

                    R.id.ivCurrentChromaIcon -> {
                        fade.addTarget(visibleX)
                        slide.excludeChildren(visibleX, true)
                    }

                    R.id.color1, R.id.color2, R.id.effectType -> {
                        // Anchoring start to start makes the swatches and bar overlap the icon in
                        // the end layout, so the slide carries them back onto it.
                        core.connect(visibleX.id, ConstraintSet.START, R.id.ivCurrentChromaIcon, ConstraintSet.START)
                        slide.addTarget(visibleX)
                        fade.addTarget(visibleX)
                    }


                }
            }
            set.addTransition(fade)
            set.addTransition(slide)
            set.addTransition(fadeIn)
            val changeBounds = ChangeBounds()
            set.addTransition(changeBounds)
            set.duration = 1500
            set.ordering = TransitionSet.ORDERING_TOGETHER
            TransitionManager.beginDelayedTransition(binding.clContent, set)
            core.applyTo(binding.clModes)
            // GONE is set only after the 1000 ms fade ends, so the slider stays laid out while it
            // fades.
            slider.animate().alpha(0f).setDuration(1000).withEndAction {
                slider.visibility = View.GONE
            }
        }

        /**
         * Reverses hideLongPress when lighting is turned on. Swatches and the bar are re-chained
         * after the icon and slide out from it, the off label and icon are set GONE, notification
         * and Synapse icons fade in over 700 ms, and the slider fades in over 1000 ms.
         */
        fun showLongPress(groupVisibleViewMode: ArrayList<View>, b: Boolean) {
            val core = ConstraintSet()
            core.clone(binding.clModes)
            val set = TransitionSet()
            val slide = Slide()
            slide.setSlideEdge(Gravity.START)
            slide.interpolator = cubicPath
            slide.duration = 1500
            val fade = Fade()
            fade.addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {
                    // Only views that setGroupIds put in the visible group are faded, so a swatch
                    // in the hide group stays at its current alpha.
                    if (groupVisibleViewMode.contains(binding.color1)) {
                        binding.color1.animate().alpha(if (b) 0f else 1f).duration = 1500
                        binding.color2.animate().alpha(if (b) 0f else 1f).duration = 1500
                    }
                    if (groupVisibleViewMode.contains(binding.effectType)) binding.effectType.animate()
                        .alpha(if (b) 0f else 1f).duration = 1500
                    if (groupVisibleViewMode.contains(binding.ivCurrentChromaIcon)) binding.ivCurrentChromaIcon.animate()
                        .alpha(if (!b) 1f else 0f).duration = 1500
                }

                override fun onTransitionEnd(transition: Transition) {}
                override fun onTransitionCancel(transition: Transition) {}
                override fun onTransitionPause(transition: Transition) {}

                override fun onTransitionResume(transition: Transition) {}
            })
            fade.duration = 1500
            fade.interpolator = cubicPath
            // Here the fade targets the off label and icon, which are leaving.
            fade.addTarget(R.id.tvChromaOff)
            fade.addTarget(R.id.ivChromaOff)

            core.setVisibility(R.id.ivChromaOff, ConstraintSet.GONE)
            core.setVisibility(R.id.tvChromaOff, ConstraintSet.GONE)
            for (visibleX in groupVisibleViewMode) {
                when (visibleX.id) {
                    R.id.icNotification -> {
                        visibleX.visibility = View.VISIBLE
                        visibleX.animate().alpha(notificationAlpha).duration = 700
                    }

                    R.id.ivCurrentChromaIcon -> {
                        fade.addTarget(visibleX)
                        slide.excludeChildren(visibleX, true)
                    }

                    R.id.ivSynapse -> {
                        visibleX.visibility = View.VISIBLE
                        visibleX.animate().alpha(1f).duration = 700
                    }

                    R.id.color1 -> {
                        core.connect(visibleX.id, ConstraintSet.START, R.id.ivCurrentChromaIcon, ConstraintSet.END)
                        slide.addTarget(visibleX)
                        fade.addTarget(visibleX)

                    }

                    R.id.color2 -> {
                        core.connect(visibleX.id, ConstraintSet.START, R.id.color1, ConstraintSet.END)
                        slide.addTarget(visibleX)
                        fade.addTarget(visibleX)

                    }

                    R.id.effectType -> {
                        core.connect(visibleX.id, ConstraintSet.START, R.id.ivCurrentChromaIcon, ConstraintSet.END)
                        slide.addTarget(visibleX)
                        fade.addTarget(visibleX)
                    }

                    R.id.sbEnable -> {
                        slider.visibility = View.VISIBLE
                        slider.animate().alpha(1f).duration = 1000
                    }


                }
            }
            set.addTransition(fade)
            set.addTransition(slide)
            val changeBounds = ChangeBounds()
            set.addTransition(changeBounds)
            set.duration = 1500
            set.ordering = TransitionSet.ORDERING_TOGETHER
            TransitionManager.beginDelayedTransition(binding.clContent, set)
            core.applyTo(binding.clModes)
            // The off icon is also set GONE directly, right after the transition begins.
            binding.ivChromaOff.visibility = View.GONE

        }
    }
}
