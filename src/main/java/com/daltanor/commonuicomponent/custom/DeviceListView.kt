/*
 * Builds a vertical list of rows from SettingsDeviceData entries: section titles, and device rows
 * in a connected or available style with forget, edit and connect controls. Each row reports user
 * actions through the public callback properties. Child views stay in the same order as
 * availableDeviceList, so an index from indexOfChild can be used on the list too; removeChild
 * depends on this to drop a row and any section title left with no devices. On rows that can be
 * swiped through MotionLayout, a tap becomes onItemClick only after a 200 ms delayed coroutine,
 * which is cancelled when a transition starts. addItems must run before removeChild.
 */
package com.daltanor.commonuicomponent.custom

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.daltanor.commonuicomponent.model.SettingsDeviceData
import com.daltanor.commonuicomponent.utils.setSingleOnClickListener
import com.daltanor.commonuicomponents.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DeviceListView : LinearLayoutCompat, MotionLayout.TransitionListener {
    var onItemClick: ((device: Any) -> Unit)? = null
    var onForgotClick: ((device: Any, position: Int) -> Unit)? = null
    var onEditClick: ((device: Any, position: Int) -> Unit)? = null
    var onConnectClick: ((device: Any) -> Unit)? = null
    var onDeviceRightIconClick: (() -> Unit)? = null
    var onForgetClickNoDevice: (() -> Unit)? = null
    /**
     * Set by addItems; calling removeChild before any addItems throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var availableDeviceList: MutableList<SettingsDeviceData>
    private val mInflater: LayoutInflater
    /**
     * Records whether the last forget, edit or tap came from a connected row (true) or an
     * available row (false); removeChild reads it to decide which section title may need removing.
     */
    private var isActiveDevice = false
    /**
     * Device captured on ACTION_DOWN, delivered to onItemClick if the delayed tap job is not
     * cancelled first.
     */
    private var selectedModel: Any? = null
    /**
     * Pending delayed tap; cancelled by a new touch-down or by a row transition starting.
     */
    var job: Job? = null
    /**
     * Only the two-argument constructor exists, so the view is built from XML; rows stack
     * vertically.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        mInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        orientation = VERTICAL
    }

    /**
     * Runs on the main dispatcher; after 200 ms it reports selectedModel as a click unless the job
     * was cancelled in the meantime, which is how a swipe is kept from counting as a tap.
     */
    private fun launch() {
        job = GlobalScope.launch(Dispatchers.Main){
            delay(200)
            Log.e("longRunningTask","longRunningTask")
            selectedModel?.let {
                onItemClick?.invoke(it)
            }
        }
    }

    /**
     * Removes every row so that addItems rebuilds the list from scratch instead of appending to
     * it.
     */
    private fun clearUi() {
        removeAllViews()
    }

    /**
     * Width fills the parent and height wraps the row; the margins are pixel values, already
     * converted from dimen resources by the callers.
     */
    private fun getItemLayoutParams(
        lefMargin: Int = 0,
        topMargin: Int = 0,
        bottomMargin: Int = 0
    ): LayoutParams {
        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        layoutParams.bottomMargin = bottomMargin
        layoutParams.topMargin = topMargin
        layoutParams.leftMargin = lefMargin
        return layoutParams
    }


    /**
     * The passed list is kept by reference, not copied, so removeChild later changes the same list
     * the caller gave. Titles, connected rows and available rows each get their own layout setup.
     */
    fun addItems(availableDevices: MutableList<SettingsDeviceData>) {
        clearUi()
        availableDeviceList = availableDevices
        for ((index, eachItem) in availableDeviceList.withIndex()) {
            if (eachItem.isTitle) {
                val subView = mInflater.inflate(R.layout.ui_item_settings_title, this, false)
                val tvHeaderDeviceName: MaterialTextView =
                    subView.findViewById(R.id.tv_device_name)
                tvHeaderDeviceName.text = eachItem.title
                tvHeaderDeviceName.tag = index
                // Only the first title sits flush at the top; later titles get a top margin of
                // _31dp to separate the sections.
                if (index == 0) {
                    addView(
                        subView, getItemLayoutParams(
                            lefMargin = context.resources.getDimensionPixelSize(R.dimen._16dp),
                            topMargin = 0,
                            bottomMargin = 0
                        )
                    )
                }
                else {
                    addView(
                        subView, getItemLayoutParams(
                            lefMargin = context.resources.getDimensionPixelSize(R.dimen._16dp),
                            topMargin = context.resources.getDimensionPixelSize(R.dimen._31dp),
                            bottomMargin = 0
                        )
                    )
                }
            }
            else {
                if (eachItem.isActive) {
                    val subView =
                        mInflater.inflate(R.layout.ui_item_settings_connected, this, false)
                    // UI update has been done to update the available item height 70dp
                    val height = resources.getDimensionPixelSize(R.dimen._70dp)
                    // Row, inner layout, placeholder image and forget text all get the same
                    // minimum height so the swipe-revealed controls line up with the row.
                    subView.minimumHeight = height
                    val clDeviceName = subView.findViewById<ConstraintLayout>(R.id.clDeviceName)
                    clDeviceName.minimumHeight = height
                    val dumyImage =
                        subView.findViewById<AppCompatImageView>(R.id.iv_dummy)
                    dumyImage.minimumHeight = height
                    val tvForgot = subView.findViewById<MaterialTextView>(R.id.tvForgot)
                    tvForgot.minHeight = height
                    if (eachItem.forgotText.isNotEmpty())
                        tvForgot.text = eachItem.forgotText
                    tvForgot.setSingleOnClickListener {
                        isActiveDevice = true
                        // indexOfChild is read at click time, so the position reflects any rows
                        // already removed and matches the entry's index in availableDeviceList;
                        // device!! throws if the entry has no device.
                        onForgotClick?.invoke(eachItem.device!!, indexOfChild(subView))
                    }
                    bindData(subView, eachItem, index)
                    // A rightIcon value of -1 means no icon; only rows with an icon get the
                    // transition listener and the delayed-tap touch handling.
                    if (eachItem.rightIcon != -1) {
                        subView.findViewById<MotionLayout>(R.id.container)
                            .setTransitionListener(this)

                        clDeviceName.setOnTouchListener { v, event ->
                            if(event?.action == MotionEvent.ACTION_DOWN) {
                                // Cancelling first means repeated touch-downs leave at most one
                                // pending tap.
                                job?.cancel()
                                selectedModel = eachItem.device
                                launch()
                            }

                            // Let the view handle the touch too, so its own click handling still works.
                            return@setOnTouchListener v?.onTouchEvent(event) ?: true
                        }
                    }
                    // Forget icon and edit icon are shown only when their resource is not -1;
                    // otherwise they keep their layout visibility.
                    if (eachItem.forgotIcon != -1) {
                        val ivForget =
                            subView.findViewById<AppCompatImageView>(R.id.ivForget)
                        ivForget.visibility = View.VISIBLE
                        ivForget.setImageResource(eachItem.forgotIcon)
                        ivForget.setSingleOnClickListener {
                            isActiveDevice = true
                            onForgotClick?.invoke(eachItem.device!!, indexOfChild(subView))
                        }
                    }
                    if (eachItem.editIcon != -1) {
                        val ivEdit =
                            subView.findViewById<AppCompatImageView>(R.id.ivEdit)
                        ivEdit.visibility = View.VISIBLE
                        ivEdit.setImageResource(eachItem.editIcon)
                        ivEdit.setSingleOnClickListener {
                            isActiveDevice = true
                            onEditClick?.invoke(eachItem.device!!, indexOfChild(subView))
                        }
                    }
                    addView(subView, getItemLayoutParams())
                }
                else {
                    if (!eachItem.isActive) {
                        val subView =
                            mInflater.inflate(R.layout.ui_item_settings_connected, this, false)
                        // Available rows bind their data before sizing, unlike connected rows, and
                        // use a 60dp minimum height instead of 70dp.
                        bindData(subView, eachItem, index)

                        // UI update has been done to update the available item height 60dp
                        val height = resources.getDimensionPixelSize(R.dimen._60dp)
                        subView.minimumHeight = height
                        val clDeviceName =
                            subView.findViewById<ConstraintLayout>(R.id.clDeviceName)
                        clDeviceName.minimumHeight = height
                        val dumyImage =
                            subView.findViewById<AppCompatImageView>(R.id.iv_dummy)
                        dumyImage.minimumHeight = height
                        val tvForgot =
                            subView.findViewById<MaterialTextView>(R.id.tvForgot)
                        if (eachItem.forgotText.isNotEmpty())
                            tvForgot.text = eachItem.forgotText
                        tvForgot.minHeight = height
                        tvForgot.setSingleOnClickListener {
                            // Marks the forget as coming from an available row, so removeChild
                            // checks the available section title.
                            isActiveDevice = false
                            onForgotClick?.invoke(eachItem.device!!, indexOfChild(subView))
                        }
                        val btConnect =
                            subView.findViewById<MaterialButton>(R.id.btConnect)
                        // The connect button is hidden when connectText is empty, and its text is
                        // still assigned either way.
                        btConnect.visibility =
                            if (eachItem.connectText.isNotEmpty()) View.VISIBLE else View.GONE
                        btConnect.text = eachItem.connectText
                        btConnect.setSingleOnClickListener {
                            onConnectClick?.invoke(eachItem.device!!)
                        }
                        if (eachItem.rightIcon != -1) {
                            subView.findViewById<MotionLayout>(R.id.container)
                                .setTransitionListener(this)
                            clDeviceName.setOnTouchListener { v, event ->
                                if(event?.action == MotionEvent.ACTION_DOWN) {
                                    job?.cancel()
                                    selectedModel = eachItem.device
                                    launch()
                                }

                                return@setOnTouchListener v?.onTouchEvent(event) ?: true
                            }
                        }
                        addView(subView, getItemLayoutParams())
                    }
                }
            }
        }
    }

    /**
     * Only children that are themselves MotionLayout instances are considered; for each, the
     * container's swipeTransition is enabled or disabled, and a missing container or transition is
     * skipped through the safe calls.
     */
    fun setEnableSwipe(enable: Boolean) {
        for (pos in 0..childCount) {
            if (getChildAt(pos) is MotionLayout) {
                val transition =
                    getChildAt(pos).findViewById<MotionLayout>(R.id.container)
                        ?.getTransition(R.id.swipeTransition)
                transition?.setEnable(enable)
            }
        }
    }

    private fun
            settingsDeviceList(isActiveDevice: Boolean = true): ArrayList<SettingsDeviceData> {
        val list = ArrayList<SettingsDeviceData>()
        val model = "Sample $1"
        val edition = if ("edtion $1".isEmpty()) "" else " - edtion $1"
        list.add(
            SettingsDeviceData("A", "1.6", null, "", false, isActiveDevice, R.drawable.ui_ic_green_tick)
        )
        return list
    }

    fun removeChild(childIndex: Int) {
        // The entry and its view are removed at the same index, which keeps list and children
        // aligned for the section checks below.
        availableDeviceList.removeAt(childIndex)
        removeViewAt(childIndex)
        // Example: [connected title, A, available title, B] with B forgotten gives [connected
        // title, A, available title]; connected count is 1 and available count is 0, so index 1 +
        // 1 = 2 is removed, leaving [connected title, A].
        var availableDeviceForConnectedListSize =
            availableDeviceList.filter { it.isActive && !it.isTitle }.size
        var availableDeviceForAvailableListSize =
            availableDeviceList.filter { !it.isActive && !it.isTitle }.size
        var activeDeviceIndex = 0
        // Once the last available device is gone, its title is removed. With no connected devices
        // left, that title is at 0. Otherwise, it follows the connected title and all connected
        // rows.
        if (!isActiveDevice) {
            if (availableDeviceList.isNotEmpty() && availableDeviceForAvailableListSize == 0) {
                if (availableDeviceList.size >= 1) {
                    availableDeviceList.removeAt(if (availableDeviceForConnectedListSize == 0) 0 else availableDeviceForConnectedListSize + 1)
                    removeViewAt(if (availableDeviceForConnectedListSize == 0) activeDeviceIndex else availableDeviceForConnectedListSize + 1)
                }
            }
        }
        else {
            // When the last connected row goes, the connected title is taken to be at index 0.
            // Example: [connected title, A, available title, B] with A forgotten gives [connected
            // title, available title, B]; connected count is 0, so index 0 is removed.
            if (availableDeviceForConnectedListSize == 0) {
                if (availableDeviceList.isNotEmpty() && availableDeviceList.size >= 1) {
                    availableDeviceList.removeAt(activeDeviceIndex)
                    removeViewAt(activeDeviceIndex)
                }
            }
        }
        // Fires once both the rows and the titles are gone, so the host can show an empty state.
        if (availableDeviceList.size == 0) {
            onForgetClickNoDevice?.invoke()
        }
    }

    /**
     * Fills name, description and the connected icon of a device row, and tags the name with the
     * entry's position in the list.
     */
    private fun bindData(view: View, element: SettingsDeviceData, index: Int) {
        val deviceNameTextView = view.findViewById<MaterialTextView>(R.id.tvDeviceName)
        val deviceNameDescTextView = view.findViewById<MaterialTextView>(R.id.tvDeviceEditionName)
        val rightIcon = view.findViewById<AppCompatImageView>(R.id.ivIsConnectedTick)
        // append the device's right icon to the name as a clickable image span
        if (element.deviceRightIcon > 0) {
            try {
                val stringLength = element.deviceName?.length ?: 0
                if (stringLength == 0) {
                    return
                }
                // Four spaces are appended and the icon is set on the third one. For example, the
                // name "Hub" (length 3) gives a text of length 7, and the span covers index 5 to
                // 6.
                val spanText = SpannableString(element.deviceName + "    ")
                spanText.setSpan(
                    ImageSpan(context, element.deviceRightIcon),
                    stringLength + 2,
                    stringLength + 3,
                    0
                )
                // The clickable span covers the same character as the image, so tapping the icon
                // invokes onDeviceRightIconClick.
                spanText.setSpan(object : ClickableSpan() {
                    override fun onClick(textView: View) {
                        onDeviceRightIconClick?.invoke()
                    }

                    // Left empty so the span keeps the text's normal paint, with no link color or
                    // underline.
                    override fun updateDrawState(ds: TextPaint) {

                    }
                }, stringLength + 2, stringLength + 3, 0)
                deviceNameTextView.text = spanText
                // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
                deviceNameTextView.movementMethod = LinkMovementMethod.getInstance()
            } catch (e: Exception) {
                // If building the span fails, the plain name is shown instead.
                deviceNameTextView.text = element.deviceName
            }
        }
        else {
            deviceNameTextView.text = element.deviceName
        }
        // The description view becomes visible only when there is text; otherwise it keeps its
        // layout visibility.
        if (!element.deviceDescription.isNullOrEmpty() && element.deviceDescription.length > 0) {
            deviceNameDescTextView.visibility = View.VISIBLE
            deviceNameDescTextView.text = element.deviceDescription
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, and
            // nothing catches it here.
            if (element.deviceDescTextColor.isNotEmpty())
                deviceNameDescTextView.setTextColor(
                    Color.parseColor(
                        element.deviceDescTextColor
                    )
                )
        }

        if (element.rightIcon != -1) {
            rightIcon.setImageResource(element.rightIcon)
            rightIcon.visibility = View.VISIBLE
        }
        deviceNameTextView.tag = index
    }


    /**
     * A row starting to swipe cancels any pending delayed tap; cancelAndJoin suspends, so it runs
     * inside its own coroutine.
     */
    override fun onTransitionStarted(
        motionLayout: MotionLayout?,
        startId: Int,
        endId: Int
    ) {
        Log.e("onTransitionStarted","onTransitionStarted")
        GlobalScope.launch { job?.cancelAndJoin() }
    }

    /**
     * Required by MotionLayout.TransitionListener; progress updates need no handling here.
     */
    override fun onTransitionChange(
        motionLayout: MotionLayout?,
        startId: Int,
        endId: Int,
        progress: Float
    ) {
    }

    /**
     * Only logs; completion of a swipe triggers no callback from this view.
     */
    override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
        Log.e("onTransitionCompleted","onTransitionCompleted")
    }

    /**
     * Only logs the trigger, with no state change.
     */
    override fun onTransitionTrigger(
        motionLayout: MotionLayout?,
        triggerId: Int,
        positive: Boolean,
        progress: Float
    ) {
        Log.e("onTransitionTrigger","onTransitionTrigger")
    }
}
