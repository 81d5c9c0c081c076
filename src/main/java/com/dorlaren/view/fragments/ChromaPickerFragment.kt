/*
 * Edits a ChromaConfiguration in place from a bottom-sheet screen. A carousel of enabled zones
 * selects a ChromaZone, and a carousel of modes selects a ChromaKitMode inside it. Color,
 * intensity, pattern, speed, brightness and direction controls write straight into that mode's
 * lists and properties. Most edits end by calling communicator.onEffectApply with the mode and the
 * zone's zoneIndexId, and the whole config goes to communicator.onClose on back press or in
 * onStop. The selection lives in selectedZoneIndex, selectedModeIndex and selectedColorIndex plus
 * the cached selectedChromaZone and selectedChromaMode, which are refreshed together whenever a
 * snap or an outside call moves it; a custom keyboard with text watchers converts between hex and
 * R, G, B entry.
 */
package com.dorlaren.view.fragments

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.SeekBar
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.dorlaren.R
import com.dorlaren.databinding.CkFragmentChromaPickerBinding
import com.dorlaren.helper.GridSpacingFixedSizeItemDecoration
import com.dorlaren.helper.HorizotalItemDecoration
import com.dorlaren.helper.InputFilterMinMax
import com.dorlaren.helper.OnSnapPositionChangeListener
import com.dorlaren.helper.SnapOnScrollListener
import com.dorlaren.helper.TrashDragListner
import com.dorlaren.helper.getCubicPath
import com.dorlaren.model.ChromaConfiguration
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.ChromaNotificationProperty
import com.dorlaren.model.ChromaZone
import com.dorlaren.model.properties.ChromaDirection
import com.dorlaren.model.properties.ChromaModeProperty
import com.dorlaren.model.properties.ChromaProperty
import com.dorlaren.model.properties.ColorPattern
import com.dorlaren.model.properties.WavePatterns
import com.dorlaren.utils.HUE_COLORS_INT
import com.dorlaren.utils.attachSnapHelperWithListener
import com.dorlaren.utils.getHexString
import com.dorlaren.utils.getSnapPosition
import com.dorlaren.view.adapters.ChromaModeCarouselAdapter
import com.dorlaren.view.adapters.ChromaSupportedEffectAdapter
import com.dorlaren.view.adapters.LibraryColorAdapter
import com.dorlaren.view.adapters.PatternAdapter
import com.dorlaren.view.custom.KeyboardV4
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.roundToInt
import timber.log.Timber

/**
 * Fragment that lets the user pick Chroma modes, zones and colors.
 */
class ChromaPickerFragment : Fragment() {
    companion object {

        /**
         * Method used to get fresh instance of `ChromaPickerFragment`
         */
        fun newInstance(chromaConfigList: ChromaConfiguration): ChromaPickerFragment {
            // The config and zone index are kept in fields, and the config also in the arguments so
            // that an instance the system recreates finds it again in onCreate.
            val frag = ChromaPickerFragment()
            frag.selectedZoneIndex = chromaConfigList.selectedZoneIndex
            frag.chromaConfigData = chromaConfigList
            frag.arguments = Bundle().apply { putSerializable("chromaConfiguration", chromaConfigList) }
            return frag
        }

    }

    /**
     * _binding exists from onCreateView until onDestroyView, and binding throws a
     * NullPointerException outside that window. For that reason, delayed work such as fillUI
     * checks _binding before touching views.
     */
    private var _binding: CkFragmentChromaPickerBinding? = null
    internal val binding get() = _binding!!

    /**
     * Assigned in onViewCreated before initCommonZone runs. setBottomSheet, onScrollSizeChange,
     * onSnapPositionUpdate and onEnterListener all read it, so none of them may run earlier.
     */
    private lateinit var behavior: BottomSheetBehavior<NestedScrollView>
    /**
     * Built on the first wave-pattern mode and only updated after that. It is cleared in
     * onDestroyView so the next view gets a fresh adapter, layout manager and decoration.
     */
    private var patternAdapter: PatternAdapter? = null
    /**
     * The config being edited. The fragment mutates its zones and modes directly and hands the
     * same object back through onClose and getAllChromaConfigData.
     */
    private var chromaConfigData: ChromaConfiguration? = null
    /**
     * Index into getFilteredZoneList(), which holds the enabled zones only, not into
     * chromaZoneList.
     */
    private var selectedZoneIndex: Int = 0
    /**
     * Index of the current mode in selectedChromaZone.chromaModeList. onSnapPositionUpdate keeps
     * it in step with the zone's own selectedModeIndex.
     */
    private var selectedModeIndex: Int = 0
    /**
     * Color slot being edited in the mode's colors and intensities lists. Slot 1 is the second
     * color, the only slot the mute logic acts on.
     */
    private var selectedColorIndex: Int = 0
    /**
     * Set by changeSelectedChromaMode. The next initCommonZone skips setBottomSheet once and then
     * clears it.
     */
    private var isFromUpdate: Boolean = false
    /**
     * Recorded by changeConfigurationAndInit before the mode index changes. It is true when the
     * mode carousel was resting on the previously selected mode.
     */
    private var sameSnapPos: Boolean = false
    /**
     * Set once a back press has reported onClose, so that onStop does not report a second time.
     */
    private var onBackPress: Boolean = false
    /**
     * While true, changeSelectedChromaMode stores the new mode but leaves the carousels alone.
     */
    private var isPortDisabled: Boolean = false
    private var selectedChromaZone: ChromaZone? = null
    private var selectedChromaMode: ChromaKitMode? = null
    /**
     * Screen diagonal in inches, from calculateScreenSize. The 5.0 default holds only until
     * onViewCreated runs.
     */
    private var screenInches = 5.0
    /**
     * Threshold below which the bottom sheet uses the small peek height. It is raised to 5.8 when
     * more than one zone is enabled.
     */
    private var _minScreenInches = 5.65
    private var communicator: ChromaPickerCommunicator? = null
    /**
     * Channel values of the last shown color, as decimal strings. They serve as keyboard hints and
     * as fallbacks in onEnterListener when a field is left blank.
     */
    private var r: String = ""
    private var g: String = ""
    private var b: String = ""
    private var colorAdapter: LibraryColorAdapter? = null
    /**
     * Last snapped positions of the two carousels, -1 before any snap. snapPositionZone filters
     * repeated zone callbacks; snapPositionMode is only recorded.
     */
    private var snapPositionMode: Int = -1
    private var snapPositionZone: Int = -1

    /**
     * Created in setLibraryItems. onAdd reuses it to bring the library grid back to its first
     * item.
     */
    private lateinit var smoothScroller: LinearSmoothScroller
    /**
     * Created in setUpKeyBoard during initCommonZone, and read by the back-press callback
     * registered in onCreate.
     */
    private lateinit var customKeyBoard: KeyboardV4

    /**
     * Handles library grid events. setSelectionModeProperties detaches it while firmware colors
     * are active, so these callbacks run only in user-color mode.
     */
    private val libClickListener = object : LibraryColorAdapter.OnItemClickListener {
        override fun onLongClick(view: View) {
            // The clip data is empty and the dragged view is passed as local state. A drop on
            // trashLayout calls colorAdapter.remove() through the listener set in initListeners.
            val dragData = ClipData.newPlainText("", "")
            val myShadow = View.DragShadowBuilder(view)
            view.startDragAndDrop(dragData, myShadow, view, 0)
            binding.trashLayout.visibility = View.VISIBLE
        }

        override fun onMute(position: Int) {
            // Muting applies only to the second slot, and only when it is not already muted.
            // Editing that slot again unmutes it, in onIntensityListener or onColorChangeListener.
            if (selectedColorIndex == 1 && selectedChromaMode?.isSecondColorIsMuted == false) {
                selectedChromaMode?.isSecondColorIsMuted = true
                binding.multiColorPicker.setMuteSecondColorThumb(true)
            }
        }

        override fun onAdd(position: Int) {
            try {
                // Saves the picker's current color into the library, then scrolls the grid back to
                // position 0. Any exception in this block is swallowed.
                val pickedColor = binding.multiColorPicker.getCurrentColor()
                colorAdapter?.insert(pickedColor)
                smoothScroller.targetPosition = 0
                binding.rvColors.layoutManager?.startSmoothScroll(smoothScroller)
            } catch (e: Exception) { }
        }

        override fun onClick(color: Int, position: Int) {
            // Loads the tapped library color into the picker using only its red, green and blue
            // parts.
            binding.multiColorPicker.setRgb(Color.red(color), Color.green(color), Color.blue(color))
        }

        override fun onAudio(position: Int) {
        }
    }

    /**
     * Makes the mode carousel stop on one item at a time. changeConfigurationAndInit compares its
     * snap position with the selected mode.
     */
    private val snapHelperChromaMode: SnapHelper = PagerSnapHelper()
    /**
     * Created lazily, so it captures the modeId of whatever mode is selected at first use. A click
     * only scrolls to the tapped item; the selection itself changes through
     * snapPositionChangeListenerMode.
     */
    private val chromaModeAdapter: ChromaModeCarouselAdapter by lazy {
        ChromaModeCarouselAdapter(selectedChromaMode?.modeId ?: 0) { _, position ->
            binding.rvChromaModes.smoothScrollToPosition(position)
        }
    }

    private val snapHelperEffects = PagerSnapHelper()
    /**
     * Created lazily with the zone index current at first use. A click scrolls to the zone, and
     * the zone change then comes from the onScrollSnap handler set in initSnapAdapters.
     */
    private val chromaSupportedEffectsAdapter: ChromaSupportedEffectAdapter by lazy {
        ChromaSupportedEffectAdapter(selectedZoneIndex) { _, position ->
            binding.rvSupportedEffects.smoothScrollToPosition(position)
        }
    }

    /**
     * Called when the intensity seek bar changes.
     */
    internal fun onIntensityListener(position: Int, audioEnabled: Int) {
        // audioEnabled is stored as the intensity of the current slot and position as its color.
        // Both are written into the mode before the picker, the swatch and onEffectApply see them.
        setIntensity(audioEnabled, selectedColorIndex)
        selectedChromaMode?.let {
            // Touching the intensity of a muted second color unmutes it, both on the picker thumb
            // and in the mode.
            if (selectedColorIndex == 1 && it.isSecondColorIsMuted) {
                binding.multiColorPicker.setMuteSecondColorThumb(false)
                it.isSecondColorIsMuted = false
            }
            setSelectedColor(it, selectedColorIndex, position)
            setRGBValues(position)
            binding.multiColorPicker.onSliderChanged(audioEnabled)
            setStaticColor(position)
            // selectedChromaZone must be set by now; the !! throws otherwise.
            communicator?.onEffectApply(
                it,
                selectedChromaZone!!.zoneIndexId
            )
        }
    }


    /**
     * Called when the picked color changes; unmutes the second color if needed
     */
    internal fun onColorChangeListener(
        displayColor: Int,
        originalColor: Int,
        pos: Int,
        isViewCreated: Boolean
    ) {
        // pos is the color slot the picker reports. It becomes the current slot before anything
        // else reads selectedColorIndex.
        selectedColorIndex = pos
        selectedChromaMode?.let {
            // Switching to a muted second color restores its stored intensity on the picker and
            // clears the mute flag.
            if (pos == 1 && it.isSecondColorIsMuted) {
                setIntensity(it.intensities[pos], pos)
                binding.multiColorPicker.revokeMute(it.intensities[pos])
                binding.multiColorPicker.setMuteSecondColorThumb(false)
                it.isSecondColorIsMuted = false
            }
            colorAdapter?.let { colorAdp ->
                if (pos == 1 && colorAdp.getEnableMute().not()) colorAdapter?.setEnableMute(true)
                if (pos != 1 && colorAdp.getEnableMute()) colorAdapter?.setEnableMute(false)
            }

            setSelectedColor(it, pos, displayColor)
            setRGBValues(displayColor)
            // The intensity bar gradient uses originalColor, while displayColor is what gets
            // stored and shown.
            binding.sbIntensity.setBackgroundColorGradient(originalColor, it.intensities[pos])
            setStaticColor(displayColor)
            // When isViewCreated is false, the mode and the screen are updated but no effect is
            // sent.
            if (isViewCreated) {
                communicator?.onEffectApply(
                    it,
                    selectedChromaZone!!.zoneIndexId
                )
            }
        }
    }

    /**
     * Tints the user-color button and labels it with the hex string, then recolors the pinned line
     * and the top background.
     */
    private fun setStaticColor(displayColor: Int) {
        binding.ivColorStatic.imageTintList = ColorStateList.valueOf(displayColor)
        binding.ivColorStatic.contentDescription = displayColor.getHexString()
        setPinnedLineBgColor(displayColor)
    }

    private fun setPinnedLineBgColor(displayColor: Int) {
        // Both branches with luminance above 0.5 give black, so the line is black on light colors
        // and white on dark ones. For example, white (luminance 1.0) gives black, and pure blue
        // (about 0.07) gives white.
        binding.pinnedLine.setBackgroundColor(
            if (ColorUtils.calculateLuminance(displayColor) > 0.5
                && selectedColorIndex == 0
            ) Color.BLACK else if (ColorUtils.calculateLuminance(displayColor) <= 0.5) Color.WHITE else Color.BLACK
        )
        // The content description carries the hex of the same line color.
        binding.pinnedLine.contentDescription =
            (if (ColorUtils.calculateLuminance(displayColor) > 0.5
                && selectedColorIndex == 0
            ) Color.BLACK else if (ColorUtils.calculateLuminance(displayColor) <= 0.5) Color.WHITE else Color.BLACK).getHexString()
        // The top rounded background always takes the raw display color.
        binding.cvTopRoundedBG.setBackgroundColor(displayColor)
        binding.cvTopRoundedBG.contentDescription = displayColor.getHexString()
    }

    /**
     * Writes color into slot pos and marks pos as both the mode's selected slot and the fragment's
     * current slot. pos must be a valid index of colors.
     */
    private fun setSelectedColor(selectedChromaMode: ChromaKitMode, pos: Int, color: Int) {
        selectedChromaMode.colors[pos] = color
        selectedChromaMode.selectedColorPosition = pos
        selectedColorIndex = pos
    }

    private fun setRGBValues(displayColor: Int) {
        // Example: 0xFFFF8000 shows as a white "# " followed by its hex string, and sets r, g and
        // b to "255", "128" and "0".
        val spanStr = SpannableString("# ")
        spanStr.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ck_colorWhite
                )
            ), 0, spanStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val hexColor = displayColor.getHexString()
        binding.etHexText.setText(TextUtils.concat(spanStr, hexColor))
        // The keyboard fields get hints rather than text, so typed input starts empty and blank
        // fields fall back to these values.
        binding.layoutKeyboard.etHexTextK.hint = hexColor

        r = Color.red(displayColor).toString()
        binding.layoutKeyboard.etColorRK.hint = r

        g = Color.green(displayColor).toString()
        binding.layoutKeyboard.etColorGK.hint = g

        b = Color.blue(displayColor).toString()
        binding.layoutKeyboard.etColorBK.hint = b

    }


    internal fun onColorChangeRGBIntensityListener(position: Float) {
        // position is a 0..1 fraction scaled onto the 0..255 bar. For example, 0.5 gives 127 after
        // truncation.
        binding.sbIntensity.progress = (255 * position).toInt()
        setIntensity((255 * position).toInt(), selectedColorIndex)
    }

    private fun setBottomSheet() {
        // With isFitToContents false, halfExpandedRatio and expandedOffset set the sheet's stops
        // instead of the content height.
        behavior.isFitToContents = false
        if (chromaConfigData!!.getFilteredZoneList().size > 1) _minScreenInches = 5.8
        // Example: a 6.4 inch screen with one enabled zone is above 5.65 and peeks at _131dp. A
        // 5.7 inch screen with two enabled zones is below 5.8 and peeks at _56dp.
        behavior.peekHeight = if (screenInches < _minScreenInches) {
            resources.getDimensionPixelSize(R.dimen._56dp)
        } else {
            resources.getDimensionPixelSize(R.dimen._131dp)
        }
        // From here on, each layout change of the sheet content resizes the expanded state.
        binding.nsBottom.onNestedLayoutChange = ::onScrollSizeChange
    }

    /**
     * Updates the expanded offset of the bottom sheet
     * @param offsetHeight
     */
    internal fun onScrollSizeChange(offsetHeight: Int) {
        // expandedOffset is measured from the top of the screen, so the sheet opens just far
        // enough to show offsetHeight pixels. For example, a 2340 px display with 900 px of
        // content gives an offset of 1440.
        behavior.expandedOffset = resources.displayMetrics.heightPixels - offsetHeight

        val h = binding.nsBottom.getChildAt(0).height
        Timber.e("nsBottom $h ${behavior.expandedOffset}  ${behavior.halfExpandedRatio}  size $offsetHeight ")

    }

    private var snapPositionChangeListenerMode: OnSnapPositionChangeListener =
        object : OnSnapPositionChangeListener {
            override fun onSnapPositionChange(position: Int) {
                // Snapping back onto the current mode is ignored, so only a real change reloads
                // the mode and sends an effect.
                val scrolled = selectedModeIndex != position
                Timber.e("testing rvChromaModes.onScrollSnap  $position  $scrolled   prev $snapPositionMode")
                snapPositionMode = position
                if (scrolled) {
                    onSnapPositionUpdate(position)
                }
            }
        }

    private fun onSnapPositionUpdate(position: Int) {
        // Collapses the sheet and stores the new index on the zone too. It then swaps in that mode
        // and its remembered color slot before redrawing and applying it. position must lie within
        // chromaModeList.
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        selectedChromaZone?.selectedModeIndex = position
        selectedChromaZone?.chromaModeList?.let { chromaModeList ->
            selectedChromaMode = chromaModeList[position]
            selectedModeIndex = position
            selectedColorIndex = chromaModeList[position].selectedColorPosition
            Timber.e("testing modePositionChangeListener chromaModeList onSnapPositionChange $position")
            setCurrentModeProperties()

            communicator?.onEffectApply(
                selectedChromaMode!!,
                selectedChromaZone!!.zoneIndexId
            )
        }
    }

    /**
     * position indexes the enabled zones. The adapter highlight, the config's selectedZoneIndex
     * and the cached zone change first, and then the mode carousel reloads for that zone.
     * snapPositionZone is updated last, so the onScrollSnap handler ignores the same position next
     * time.
     */
    private fun onZoneSnap(position: Int) {
        chromaSupportedEffectsAdapter.changeSelectedPosition(position)
        selectedZoneIndex = position
        chromaConfigData?.selectedZoneIndex = selectedZoneIndex
        chromaConfigData?.let { config ->
            selectedChromaZone = config.getFilteredZoneList()[position]
            changeConfigurationAndInit(selectedChromaZone!!)
        }
        snapPositionZone = position

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without attaching to the container; the returned root is added by the fragment
        // framework.
        _binding = CkFragmentChromaPickerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding and the pattern adapter here lets the next view build both again.
        _binding = null
        patternAdapter = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Screen size must be known before setBottomSheet picks a peek height.
        calculateScreenSize()
        // BottomSheetBehavior.from requires nsBottom to be a direct child of a CoordinatorLayout
        // carrying this behavior, and throws otherwise.
        behavior = BottomSheetBehavior.from(binding.nsBottom) as BottomSheetBehavior<NestedScrollView>
        chromaConfigData?.let { config ->
            if (initVariableData(config)) {
                // fillUI's redraw runs at least 50 ms later on the main thread, after
                // initCommonZone has set up the adapters and listeners.
                fillUI()
                initCommonZone()
            }
        }
    }

    private fun initCommonZone() {
        // The library comes first: it creates smoothScroller and colorAdapter, which the listeners
        // and setSelectionModeProperties use.
        setLibraryItems(true, false)
        if (!isFromUpdate) {
            setBottomSheet()
        }
        isFromUpdate = false
        // Creates customKeyBoard, which the back-press callback registered in onCreate reads.
        setUpKeyBoard(binding)
        // Snap helpers and adapters must be attached before initSupportedView posts the first zone
        // snap.
        initSnapAdapters()
        initSupportedView()
        initListeners()
    }

    private fun setPatternAdapter(supportedWavePatterns: WavePatterns) {
        // The first call sets up a horizontal list with _8dp spacing. Later calls only hand new
        // patterns to the existing adapter, so the decoration is not added twice.
        if (patternAdapter == null) {
            binding.rvPatternList.layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            binding.rvPatternList.addItemDecoration(
                HorizotalItemDecoration(
                    resources.getDimensionPixelSize(R.dimen._8dp)
                )
            )
            patternAdapter = PatternAdapter(requireContext(), supportedWavePatterns)
            binding.rvPatternList.adapter = patternAdapter
            patternAdapter?.setItemClick(::onPatternSelected)
        } else {
            patternAdapter?.updatePattern(supportedWavePatterns)
        }
    }

    internal fun onPatternSelected(colorPattern: ColorPattern, position: Int) {
        // Stores the chosen pattern on the mode's wave patterns and applies the mode at once.
        selectedChromaMode?.let {
            it.supportedWavePatterns?.selectedPattern = colorPattern
            communicator?.onEffectApply(it, selectedChromaZone!!.zoneIndexId)
        }
    }

    private fun initSnapAdapters() {
        // Counts all zones, enabled or not.
        val totalUserZones = chromaConfigData?.chromaZoneList?.size ?: 0

        // The multi-color button shows a left-to-right gradient through HUE_COLORS_INT.
        val drawable = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            HUE_COLORS_INT
        )
        binding.ivMultiColor.setImageDrawable(drawable)

        binding.rvChromaModes.initialize(chromaModeAdapter)
        // The mode carousel reports its snap position once scrolling has settled, as
        // NOTIFY_ON_SCROLL_STATE_IDLE requests.
        binding.rvChromaModes.attachSnapHelperWithListener(
            snapHelperChromaMode, SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL_STATE_IDLE,
            snapPositionChangeListenerMode
        )

        // The zone carousel is wired only when there is more than one zone. Otherwise
        // initSupportedView hides it.
        if (totalUserZones > 1) {
            binding.rvSupportedEffects.initialize(chromaSupportedEffectsAdapter)
            snapHelperEffects.attachToRecyclerView(binding.rvSupportedEffects)
            // On each zone snap callback, the snapped position is compared with snapPositionZone,
            // and only a new position runs onZoneSnap.
            binding.rvSupportedEffects.onScrollSnap = { recyclerView ->
                val snapPosition = snapHelperEffects.getSnapPosition(recyclerView)
                val scrolled = snapPositionZone != snapPosition
                Timber.e("testing rvSupportedEffects.onScrollSnap  $snapPosition  $scrolled")
                if (scrolled) {
                    onZoneSnap(snapPosition)
                }
            }
        }
    }

    private fun initSupportedView() {
        val totalUserZones = chromaConfigData?.chromaZoneList?.size ?: 0
        if (totalUserZones > 1) {
            // The scroll and the first onZoneSnap are posted so they run after the carousel has
            // laid out its items.
            chromaSupportedEffectsAdapter.setItems(chromaConfigData!!.chromaZoneList)
            binding.rvSupportedEffects.post {
                binding.rvSupportedEffects.scrollToPosition(selectedZoneIndex)
                onZoneSnap(selectedZoneIndex)
            }

        } else {
            binding.rvSupportedEffects.visibility = View.GONE
            // With one zone there is no zone carousel. The notification case also hides the mode
            // carousel and returns before the slide-up animations.
            if (communicator?.isForNotification() == true) {
                setNotificationUI()
                return
            } else chromaConfigData?.let { setConfigurationAndInit(it) }
        }
        // Both views slide in from below; the title starts 30 ms later and runs 30 ms shorter.
        binding.rvChromaModes.slideUp(startDelay = 20, duration = 680)
        binding.tvChromaModeName.slideUp(startDelay = 50, duration = 650)
    }

    private fun changeConfigurationAndInit(chromaZoneX: ChromaZone) {
        // Read before selectedModeIndex is overwritten. It compares the old selection with where
        // the mode carousel currently rests.
        sameSnapPos = selectedModeIndex == snapHelperChromaMode.getSnapPosition(binding.rvChromaModes)
        // The new zone's remembered mode and color slot become the current ones. Its
        // selectedModeIndex must be a valid index into its mode list.
        selectedModeIndex = chromaZoneX.selectedModeIndex
        selectedChromaMode = chromaZoneX.chromaModeList[chromaZoneX.selectedModeIndex]
        selectedColorIndex = chromaZoneX.chromaModeList[chromaZoneX.selectedModeIndex].selectedColorPosition

        Timber.e("testing changeConfigurationAndInit $chromaZoneX")
        setCurrentModes()

        // When the carousel was resting on the old selection, the new zone's mode is applied here
        // through onSnapPositionUpdate. Otherwise applying it is left to the mode snap listener.
        if (sameSnapPos) onSnapPositionUpdate(selectedModeIndex)
    }

    private fun setConfigurationAndInit(chromaConfig: ChromaConfiguration) {
        Timber.e("testing setConfigurationAndInit $selectedModeIndex")
        // Used in the single-zone case: it resolves the selection from the config and then loads
        // the mode list.
        if (initVariableData(chromaConfig)) {
            setCurrentModes()
        }
    }

    /**
     * The float constructor of TranslateAnimation uses absolute pixels, so the view starts 500 px
     * below its place. fillAfter keeps it at the end position; duration and delay are in
     * milliseconds.
     */
    private fun View.slideUp(duration: Int = 500, startDelay: Int = 0) {
        visibility = View.VISIBLE
        val animate = TranslateAnimation(
            0f,                 // fromXDelta
            0f,                 // toXDelta
            500f,  // fromYDelta
            0f
        )                // toYDelta
        animate.duration = duration.toLong()
        animate.fillAfter = true
        animate.startOffset = startDelay.toLong()
        animate.interpolator = getCubicPath()
        startAnimation(animate)
    }

    /**
     * Hides the mode carousel and its title for the notification screen
     */
    private fun setNotificationUI() {
        binding.tvChromaModeName.visibility = View.INVISIBLE
        binding.rvChromaModes.visibility = View.INVISIBLE
    }

    private fun fillUI() {
        // The redraw runs on the main thread after a 50 ms delay, and is skipped if the view has
        // been destroyed meanwhile.
        GlobalScope.launch(Dispatchers.IO) {
            delay(50)
            withContext(Dispatchers.Main) { if (_binding != null) setCurrentModeProperties() }
        }
    }

    /**
     * Zone indexes held by this fragment, such as selectedZoneIndex, point into this filtered
     * list.
     */
    private fun ChromaConfiguration.getFilteredZoneList() =
        this.chromaZoneList.filter { it.isEnabled }

    private fun initVariableData(
        chromaConfig: ChromaConfiguration,
    ): Boolean {
        // An index past the enabled zones throws IndexOutOfBoundsException here.
        selectedChromaZone =
            chromaConfig.getFilteredZoneList()[selectedZoneIndex]

        selectedZoneIndex = chromaConfig.selectedZoneIndex
        // Returns true only when the zone has a mode list. The mode and color slot come from the
        // zone's remembered selection.
        selectedChromaZone?.chromaModeList?.let {
            selectedModeIndex = selectedChromaZone!!.selectedModeIndex
            selectedChromaMode = it[selectedModeIndex]
            selectedColorIndex = it[selectedModeIndex].selectedColorPosition
            return true
        }
        return false
    }

    private fun setCurrentModes() {
        // The scroll is posted so it runs after the adapter has taken the new list.
        chromaModeAdapter.updateList(selectedChromaZone!!.chromaModeList)
        binding.rvChromaModes.post {
            binding.rvChromaModes.layoutManager?.scrollToPosition(selectedModeIndex)
        }
        Timber.e("testing setCurrentModes sameSnapPos $sameSnapPos  pos $selectedModeIndex")
    }

    internal fun setCurrentModeProperties() {
        Timber.e("testing setCurrentModeProperties}")
        selectedChromaMode?.let {
            // Order matters here. The color list and intensity bar load before setSelectionMode,
            // which may reset the bar to 255, and setProperties comes last because it also sets
            // the sheet's half-expanded ratio.
            binding.tvChromaModeName.text = it.chromaName
            binding.tvChromaModeName.contentDescription = it.chromaName
            if (it.isUserColorModeActivated) {
                // Firmware-color modes hand the picker empty arrays.
                setColorList(it.colors.toIntArray(), it.intensities.toIntArray())
            } else {
                setColorList(IntArray(0), IntArray(0))
            }
            binding.multiColorPicker.setMuteSecondColorThumb(it.isSecondColorIsMuted)
            // Skipped for modes without intensities.
            if(it.intensities.isNotEmpty())binding.sbIntensity.progress = it.intensities[selectedColorIndex]
            setNotification(it.notificationData)
            setSelectionMode(it)

            // The pinned line follows the current user color. When firmware colors are active or
            // the color list is empty, it takes a fixed neutral color.
            if (it.isUserColorModeActivated && it.colors.size >= 1) {
                setPinnedLineBgColor(it.colors[selectedColorIndex])
            } else {
                setPinnedLineBgColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.ck_colorWhite5
                    )
                )
            }
            setProperties(it)
            requireView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }
    }

    private fun setNotification(chromaNotificationProperty: ChromaNotificationProperty) {
        // Passes the mode's notification data straight to the communicator.
        communicator?.setNotification(chromaNotificationProperty)
    }

    /**
     * Set Color List
     * @param colors color list
     */
    private fun setColorList(colors: IntArray, intensities: IntArray) {
        Timber.e("testing setColorList")
        // The current slot is passed along with the colors and intensities.
        binding.multiColorPicker.setColorList(colors, intensities, selectedColorIndex)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system recreates has none of the fields newInstance set, so the config
        // and zone index are read back from the arguments.
        if (chromaConfigData == null) (arguments?.getSerializable("chromaConfiguration") as ChromaConfiguration?)?.let {
            chromaConfigData = it
            selectedZoneIndex = it.selectedZoneIndex
        }
        // Registered once, so one back press reports one onClose. The back press first closes the
        // custom keyboard if it is open. Otherwise it hands the config to onClose and marks
        // onBackPress so onStop does not report it again.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (customKeyBoard.isShowing()) {
                    customKeyBoard.hideCustomKeyboard()
                    return
                }
                onBackPress = true
                chromaConfigData?.let {
                    communicator?.onClose(it)
                    // Disabling the callback before re-dispatching lets activity.onBackPressed
                    // reach the next handler instead of this one again. The 100 ms fade runs at
                    // the same time.
                    isEnabled = false
                    ViewCompat.animate(binding.clParentFragment).alpha(0f).setDuration(100).start()
                    activity?.onBackPressed()

                }
            }
        }

        // Bound to this fragment's lifecycle, so the dispatcher drops the callback when the
        // fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, callback)
    }

    private fun initListeners() {

        // These callbacks dereference selectedChromaZone, and they are wired only after
        // initVariableData has succeeded.
        binding.multiColorPicker.colorChangeListener = ::onColorChangeListener
        binding.multiColorPicker.colorIntensityOnRGB = ::onColorChangeRGBIntensityListener
        binding.sbIntensity.setIntensitySeekBar(::onIntensityListener)
        binding.layoutModeSetting.speedSeekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, changed: Boolean) {
                // The changed flag filters out progress that setProperties and onPropertyChange
                // set from code, so only user drags send effects.
                if (changed) {
                    binding.layoutModeSetting.speedSeekBar.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    onSpeedChangeListener(i, seekBar.max)
                }
            }

            override fun onStartTrackingTouch(seepeeBar: SeekBar) {
                /** not used */
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                /** not used */
            }
        })
        binding.layoutModeSetting.speedSeekBar5.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, changed: Boolean) {
                if (changed) {
                    binding.layoutModeSetting.speedSeekBar5.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    onSpeedChangeListener5(i, seekBar.max)
                }
            }

            override fun onStartTrackingTouch(seepeeBar: SeekBar) {
                /** not used */
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                /** not used */
            }
        })


        binding.layoutModeSetting.brightnessSeekBar.addOnChangeListener { _, value, fromUser ->
            if (fromUser) {
                binding.layoutModeSetting.brightnessSeekBar.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                onBrightnessChangeListener(value)
            }
        }

        binding.layoutModeSetting.pulseSpeedSeekBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, changed: Boolean) {
                if (changed) {
                    binding.layoutModeSetting.pulseSpeedSeekBar.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    onPulseSpeedListener(i)
                }
            }

            override fun onStartTrackingTouch(seepeeBar: SeekBar) {
                /** not used */
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                /** not used */
            }
        })

        // Dropping a dragged library item on the trash area removes it from the library adapter.
        // The same drawable is passed for both trash states.
        binding.trashLayout.setOnDragListener(
            TrashDragListner(
                com.dorlaren.R.drawable.ck_ic_trash,
                com.dorlaren.R.drawable.ck_ic_trash,
                object : TrashDragListner.DropListener {
                    override fun onDroped() {
                        colorAdapter?.remove()
                    }
                })
        )

        setClickListeners()

    }

    private fun setClickListeners() {

       // Switching to firmware colors works only from user-color mode. It flips the flag, dims the
       // user-color controls, clears the picker list and applies the mode.
       binding.ivMultiColor.setOnClickListener {
            if (selectedChromaMode != null && selectedChromaMode?.isUserColorModeActivated == true) {
                selectedChromaMode?.let { chromaMode ->
                    chromaMode.isUserColorModeActivated = false
                    setSelectionModeProperties(chromaMode.isUserColorModeActivated)
                    setPinnedLineBgColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.ck_colorWhite5
                        )
                    )
                    setColorList(intArrayOf(), intArrayOf())
                    binding.ivMultiColor.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    communicator?.onEffectApply(chromaMode, selectedChromaZone!!.zoneIndexId)
                }
            }

        }


        binding.ivColorStatic.setOnClickListener {
            // Switching back to user colors reloads the mode's colors, intensities and mute state
            // into the picker. colors must hold an entry at selectedColorIndex.
            if (selectedChromaMode != null && selectedChromaMode?.isUserColorModeActivated == false) {
                selectedChromaMode?.let { chromaMode ->
                    chromaMode.isUserColorModeActivated = true
                    setSelectionModeProperties(chromaMode.isUserColorModeActivated)
                    setColorList(
                        chromaMode.colors.toIntArray(),
                        chromaMode.intensities.toIntArray()
                    )
                    binding.multiColorPicker.setMuteSecondColorThumb(chromaMode.isSecondColorIsMuted)
                    setPinnedLineBgColor(chromaMode.colors[selectedColorIndex])
                    binding.ivColorStatic.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                }
            }
        }

        binding.layoutModeSetting.ivDirectionIn.setOnClickListener {
            // Each direction button sets the first direction property found (DIRECTION_LEFT,
            // DIRECTION_IN_OUT or DIRECTION_ALL) to its own ChromaDirection value and redraws the
            // selection. The mode is applied even when it has no such property.
            selectedChromaMode?.let { it1 ->
                val direction =
                    it1.modeProperties.firstOrNull {
                        it.id == ChromaProperty.DIRECTION_LEFT ||
                                it.id == ChromaProperty.DIRECTION_IN_OUT ||
                                it.id == ChromaProperty.DIRECTION_ALL
                    }
                direction?.let {
                    it.value = ChromaDirection.IN.value
                    setDirectionSelection(direction)
                }
                communicator?.onEffectApply(
                    selectedChromaMode!!,
                    selectedChromaZone!!.zoneIndexId
                )
            }
        }

        binding.layoutModeSetting.ivDirectionOut.setOnClickListener {
            // Same as the inward button, with ChromaDirection.OUT.
            selectedChromaMode?.let { it1 ->
                val direction =
                    it1.modeProperties.firstOrNull {
                        it.id == ChromaProperty.DIRECTION_LEFT ||
                                it.id == ChromaProperty.DIRECTION_IN_OUT ||
                                it.id == ChromaProperty.DIRECTION_ALL
                    }
                direction?.let {
                    it.value = ChromaDirection.OUT.value
                    setDirectionSelection(direction)
                }

                communicator?.onEffectApply(
                    selectedChromaMode!!,
                    selectedChromaZone!!.zoneIndexId
                )
            }
        }

        binding.layoutModeSetting.ivDirectionOutLeft.setOnClickListener {
            // Same as the inward button, with ChromaDirection.LEFT_TO_RIGHT.
            selectedChromaMode?.let { it1 ->
                val direction =
                    it1.modeProperties.firstOrNull {
                        it.id == ChromaProperty.DIRECTION_LEFT ||
                                it.id == ChromaProperty.DIRECTION_IN_OUT ||
                                it.id == ChromaProperty.DIRECTION_ALL
                    }
                direction?.let {
                    it.value = ChromaDirection.LEFT_TO_RIGHT.value
                    setDirectionSelection(direction)
                }
                communicator?.onEffectApply(
                    selectedChromaMode!!,
                    selectedChromaZone!!.zoneIndexId
                )
            }
        }

        binding.layoutModeSetting.ivDirectionRight.setOnClickListener {
            // Same as the inward button, with ChromaDirection.RIGHT_TO_LEFT.
            selectedChromaMode?.let { it1 ->
                val direction =
                    it1.modeProperties.firstOrNull {
                        it.id == ChromaProperty.DIRECTION_LEFT ||
                                it.id == ChromaProperty.DIRECTION_IN_OUT ||
                                it.id == ChromaProperty.DIRECTION_ALL
                    }
                direction?.let {
                    it.value = ChromaDirection.RIGHT_TO_LEFT.value
                    setDirectionSelection(direction)
                }
                communicator?.onEffectApply(
                    selectedChromaMode!!,
                    selectedChromaZone!!.zoneIndexId
                )
            }
        }

    }

    /**
     * Method used to get brightness level
     *
     * @param maxBrightness of type [Int]
     * @param brightness of type [Float]
     * @return brightness value as [Int]
     */
    private fun getBrightness(maxBrightness: Int, brightness: Float): Int {
        // With maxValue 100 the slider step is multiplied by ten, so 7 gives 70. Otherwise the
        // result is step/10 of maxValue, rounded, so 5 with maxValue 255 gives 127.5 and rounds to
        // 128.
        return if (maxBrightness == 100) (brightness * 10).toInt()
        else ((brightness / 10) * maxBrightness).roundToInt()
    }

    private fun onBrightnessChangeListener(i: Float) {
        selectedChromaMode?.let { chromaKitMode ->

            chromaKitMode.modeProperties.find { it.id == ChromaProperty.BRIGHTNESS }?.let {
                // The label always shows i * 10 as a percentage, whatever the property's own
                // scale. For example, step 5 shows 50.
                it.value = getBrightness(it.maxValue, i)
                Timber.e("onBrightnessChangeListener $i ${it.value}")
                binding.layoutModeSetting.tvBrightnessLevel.text =
                    resources.getString(R.string.ck_include_percentage, (i * 10).toInt())

                // The effect is sent only when the current mode has a brightness property.
                communicator?.onEffectApply(
                    chromaKitMode,
                    selectedChromaZone!!.zoneIndexId
                )
            }

            // Keeps the same brightness on every mode of the zone on screen, so switching modes
            // does not jump brightness.
            selectedChromaZone?.chromaModeList?.forEach {
                it.modeProperties.find { it.id == ChromaProperty.BRIGHTNESS }?.let { it1 ->
                    it1.value = getBrightness(it1.maxValue, i)
                }
            }


        }
    }

    private fun onPulseSpeedListener(i: Int) {
        selectedChromaMode?.let { chromaKitMode ->
            chromaKitMode.modeProperties.find { it.id == ChromaProperty.PULSESPEED }?.let {
                // The three-step bar (0 to 2) is spread onto 0..255: 0 stays 0, 1 gives 127.5
                // rounded to 128, and 2 gives 255. The effect is sent even if the mode has no
                // pulse-speed property.
                it.value = rangingValueFromZero(2, 255, i)
            }
            communicator?.onEffectApply(
                chromaKitMode,
                selectedChromaZone!!.zoneIndexId
            )

            // Level label for progress 0, 1 or 2.
            binding.layoutModeSetting.tvPulseSpeedLevel.text = getLevelText(i)


        }
    }
    private fun onSpeedChangeListener(i: Int, max: Int) {
        selectedChromaMode?.let { chromaKitMode ->
            chromaKitMode.modeProperties.find { it.id == ChromaProperty.SPEED }?.let {
                // Same three-step mapping as pulse speed, giving 0, 128 or 255.
                it.value = rangingValueFromZero(2, 255, i)
            }

            binding.layoutModeSetting.tvSpeedLevel.text = getLevelText(i)

            communicator?.onEffectApply(
                chromaKitMode,
                selectedChromaZone!!.zoneIndexId
            )
        }
    }

    private fun onSpeedChangeListener5(i: Int, max: Int) {
        selectedChromaMode?.let { chromaKitMode ->
            chromaKitMode.modeProperties.find { it.id == ChromaProperty.SPEED_5 }?.let {
                // The five-step bar (0 to 4) maps onto 0..255 as 0, 64 (63.75), 128 (127.5), 191
                // (191.25) and 255.
                it.value = rangingValueFromZero(4, 255, i)
            }

            binding.layoutModeSetting.tvSpeedLevel5.text = getLevelText5(i)

            communicator?.onEffectApply(
                chromaKitMode,
                selectedChromaZone!!.zoneIndexId
            )
        }
    }

    /**
     * Any progress other than 0, 1 or 2 gives null, which leaves the label empty.
     */
    private fun getLevelText(i: Int) = when (i) {
        0 -> getString(R.string.ck_level_slow)
        1 -> getString(R.string.ck_level_medium)
        2 -> getString(R.string.ck_level_fast)
        else -> null
    }

    /**
     * Five labels for the five-step bar; any other value gives null.
     */
    private fun getLevelText5(i: Int) = when (i) {
        0 -> getString(R.string.ck_level_slow)
        1 -> getString(R.string.ck_level_slow_medium)
        2 -> getString(R.string.ck_level_medium)
        3 -> getString(R.string.ck_level_fast_medium)
        4 -> getString(R.string.ck_level_fast)
        else ->null
    }

    private fun setProperties(chromaKitMode: ChromaKitMode) {
        // Each property group shows only when the mode has that property. Its bar is set by
        // mapping the stored 0..255 value back to steps, so 128 becomes round(512/255) =
        // round(2.008) = 2 on a three-step bar? No: round(128*2/255) = round(1.004) = 1.
        val speed = chromaKitMode.modeProperties.find { it.id == ChromaProperty.SPEED }

        binding.layoutModeSetting.groupSpeed.visibility = if (speed != null) View.VISIBLE else View.GONE
        speed?.let { chromaModeProperty ->
            binding.layoutModeSetting.speedSeekBar.progress = rangingValueFromZero(255,2, chromaModeProperty.value)
            binding.layoutModeSetting.tvSpeedLevel.text = getLevelText(binding.layoutModeSetting.speedSeekBar.progress)
            binding.layoutModeSetting.tvSpeed.text = chromaModeProperty.modeName
            binding.layoutModeSetting.tvSpeed.contentDescription = chromaModeProperty.modeName
        }


        val speed5 = chromaKitMode.modeProperties.find { it.id == ChromaProperty.SPEED_5 }

        binding.layoutModeSetting.groupSpeed5.visibility = if (speed5 != null) View.VISIBLE else View.GONE
        speed5?.let { chromaModeProperty ->
            binding.layoutModeSetting.speedSeekBar5.progress = rangingValueFromZero(255,4, chromaModeProperty.value)
            binding.layoutModeSetting.tvSpeedLevel5.text = getLevelText5(binding.layoutModeSetting.speedSeekBar5.progress)
            binding.layoutModeSetting.tvSpeed5.text = chromaModeProperty.modeName
            binding.layoutModeSetting.tvSpeed5.contentDescription = chromaModeProperty.modeName
        }

        val pulseSpeed = chromaKitMode.modeProperties.find { it.id == ChromaProperty.PULSESPEED }
        binding.layoutModeSetting.groupPulseSpeed.visibility =
            if (pulseSpeed != null) View.VISIBLE else View.GONE
        pulseSpeed?.let { chromaProperty ->
            binding.layoutModeSetting.pulseSpeedSeekBar.progress =
                rangingValueFromZero(255,2, chromaProperty.value)
            binding.layoutModeSetting.tvPulseSpeedLevel.text = getLevelText(binding.layoutModeSetting.pulseSpeedSeekBar.progress)
            binding.layoutModeSetting.tvPulseSpeed.text = chromaProperty.modeName
            binding.layoutModeSetting.tvPulseSpeed.contentDescription = chromaProperty.modeName
        }

        // Brightness visibility is set before setBrightness fills the slider and the labels.
        val brightness = chromaKitMode.modeProperties.find { it.id == ChromaProperty.BRIGHTNESS }
        binding.layoutModeSetting.groupBrightness.visibility =
            brightness?.let { View.VISIBLE } ?: run { View.GONE }
        setBrightness(brightness)
        Timber.e("nsBottom groupBrightness ${binding.layoutModeSetting.groupBrightness.visibility}  ${chromaKitMode.colors.size} ")


        // The color library shows only for modes that have colors. setBehaviourOffset reads this
        // visibility at the end.
        binding.groupColorLib.visibility = if (chromaKitMode.colors.size == 0) View.GONE else View.VISIBLE

            // The direction controls follow the first property type present. DIRECTION_ALL shows
            // both the in/out and the left/right groups, DIRECTION_LEFT only the left/right group,
            // and DIRECTION_IN_OUT only the in/out group; with none of them, every direction group
            // stays hidden.
            var directionProperty = chromaKitMode.modeProperties.find {
                it.id == ChromaProperty.DIRECTION_ALL
            }
            binding.layoutModeSetting.groupDirectionIN.visibility =
                directionProperty?.let { View.VISIBLE } ?: run { View.GONE }
            binding.layoutModeSetting.groupDirectionTitle.visibility =
                directionProperty?.let { View.VISIBLE } ?: run { View.GONE }
            binding.layoutModeSetting.groupDirectionLeft.visibility =
                directionProperty?.let { View.VISIBLE } ?: run { View.GONE }

            // set the property values
            directionProperty?.let {
                setDirectionSelection(directionProperty)
                binding.layoutModeSetting.tvDirection.text = it.modeName
                binding.layoutModeSetting.tvDirection.contentDescription = it.modeName
                setDirectionIcon(directionProperty)
            }

            if (directionProperty == null) {
                directionProperty = chromaKitMode.modeProperties.find {
                    it.id == ChromaProperty.DIRECTION_LEFT
                }

                binding.layoutModeSetting.groupDirectionLeft.visibility =
                    directionProperty?.let { View.VISIBLE } ?: run { View.GONE }
                binding.layoutModeSetting.groupDirectionTitle.visibility =
                    directionProperty?.let { View.VISIBLE } ?: run { View.GONE }
                directionProperty?.let {
                    setDirectionSelection(directionProperty)
                    binding.layoutModeSetting.tvDirection.text = it.modeName
                        binding.layoutModeSetting.tvDirection.contentDescription = it.modeName
                    setDirectionIcon(directionProperty)
                }



                if (directionProperty == null) {
                    directionProperty = chromaKitMode.modeProperties.find {
                        it.id == ChromaProperty.DIRECTION_IN_OUT
                    }
                    binding.layoutModeSetting.groupDirectionIN.visibility =
                        if (directionProperty != null) View.VISIBLE else View.GONE
                    binding.layoutModeSetting.groupDirectionTitle.visibility = if (directionProperty != null) View.VISIBLE else View.GONE

                    directionProperty?.let {
                        // set the property values
                        setDirectionSelection(directionProperty)

                        binding.layoutModeSetting.tvDirection.text = it.modeName
                        binding.layoutModeSetting.tvDirection.contentDescription = it.modeName
                        setDirectionIcon(directionProperty)
                    }

                }
            }


        // Runs last because the half-expanded ratio depends on the groupColorLib visibility set
        // above.
        setBehaviourOffset()
    }

    /**
     * Each customization replaces the icon of the button for its direction. Buttons without an
     * entry keep their current icon.
     */
    private fun setDirectionIcon(direction: ChromaModeProperty) {
        direction.tempCustomization?.forEach {
            when (it.id) {
                ChromaDirection.OUT.value -> {
                    binding.layoutModeSetting.ivDirectionOut.setImageResource(it.iconDrawable)
                }
                ChromaDirection.IN.value -> {
                    binding.layoutModeSetting.ivDirectionIn.setImageResource(it.iconDrawable)
                }
                ChromaDirection.LEFT_TO_RIGHT.value -> {
                    binding.layoutModeSetting.ivDirectionOutLeft.setImageResource(it.iconDrawable)
                }
                ChromaDirection.RIGHT_TO_LEFT.value -> {
                    binding.layoutModeSetting.ivDirectionRight.setImageResource(it.iconDrawable)
                }
            }
        }
    }


    private fun setBrightness(brightness: ChromaModeProperty?) {
        brightness?.let {
            // The stored value becomes a slider step of value/maxValue times ten, rounded. For
            // example, 128 of 255 gives 5.02, so step 5 and a label of 50.
            var brVal: Float = (it.value.toFloat() / it.maxValue).let { rawValue ->
                round(rawValue * 10)
            }
            // Any value under 5% of maxValue rounds to 0 and is shown as step 1, that is 10%.
            if (brVal == 0F) brVal += 1

            binding.layoutModeSetting.brightnessSeekBar.value = brVal
            binding.layoutModeSetting.tvBrightnessLevel.text =
                resources.getString(R.string.ck_include_percentage, (brVal * 10).toInt())

            binding.layoutModeSetting.tvBrightness.text = it.modeName
            binding.layoutModeSetting.tvBrightness.contentDescription = it.modeName
            binding.layoutModeSetting.tvBrightness.contentDescription = it.modeName
        }
    }


    /**
     * Rescales value from 0..oldRange to 0..newRage with rounding, and is used in both directions.
     * For example, (2, 255, 1) gives 128 and (255, 2, 128) gives 1.
     */
    private fun rangingValueFromZero(oldRange: Int,newRage:Int, value: Int): Int {
        return ((value * newRage).toFloat() / oldRange).roundToInt()
    }

    /**
     * Marks exactly one of the four direction buttons as selected and shows that direction's name.
     * The name comes from the matching customization's selectedName when customizations exist,
     * otherwise from a default string. A customization list with no match gives null and empties
     * the label, and a value matching none of the four directions changes nothing.
     */
    private fun setDirectionSelection(direction: ChromaModeProperty) {
        when (direction.value) {
            ChromaDirection.IN.value -> {
                binding.layoutModeSetting.ivDirectionIn.isSelected = true
                binding.layoutModeSetting.ivDirectionOut.isSelected = false
                binding.layoutModeSetting.ivDirectionOutLeft.isSelected = false
                binding.layoutModeSetting.ivDirectionRight.isSelected = false

                if (direction.tempCustomization != null) {
                    val customization = direction.tempCustomization?.find {
                        it.id == ChromaDirection.IN.value
                    }
                    binding.layoutModeSetting.tvDirectionMode.text = customization?.selectedName
                    binding.layoutModeSetting.tvDirectionMode.contentDescription =
                        customization?.selectedName
                } else {
                    binding.layoutModeSetting.tvDirectionMode.text =
                        getString(R.string.direction_inward)
                    binding.layoutModeSetting.tvDirectionMode.contentDescription =
                        getString(R.string.direction_inward)
                }
                binding.layoutModeSetting.tvDirectionMode.contentDescription = getString(R.string.direction_inward)

            }
            ChromaDirection.OUT.value -> {
                binding.layoutModeSetting.ivDirectionIn.isSelected = false
                binding.layoutModeSetting.ivDirectionOut.isSelected = true
                binding.layoutModeSetting.ivDirectionOutLeft.isSelected = false
                binding.layoutModeSetting.ivDirectionRight.isSelected = false
                if (direction.tempCustomization != null) {
                    val customization = direction.tempCustomization?.find {
                        it.id == ChromaDirection.OUT.value
                    }
                    binding.layoutModeSetting.tvDirectionMode.text = customization?.selectedName
                    binding.layoutModeSetting.tvDirectionMode.contentDescription =
                        customization?.selectedName
                } else {
                    binding.layoutModeSetting.tvDirectionMode.text =
                        getString(R.string.direction_outward)
                    binding.layoutModeSetting.tvDirectionMode.contentDescription =
                        getString(R.string.direction_outward)
                }

            }
            ChromaDirection.LEFT_TO_RIGHT.value -> {
                binding.layoutModeSetting.ivDirectionIn.isSelected = false
                binding.layoutModeSetting.ivDirectionOut.isSelected = false
                binding.layoutModeSetting.ivDirectionOutLeft.isSelected = true
                binding.layoutModeSetting.ivDirectionRight.isSelected = false
                if (direction.tempCustomization != null) {
                    val customization = direction.tempCustomization?.find {
                        it.id == ChromaDirection.LEFT_TO_RIGHT.value
                    }
                    binding.layoutModeSetting.tvDirectionMode.text = customization?.selectedName
                    binding.layoutModeSetting.tvDirectionMode.contentDescription =
                        customization?.selectedName
                } else {
                    binding.layoutModeSetting.tvDirectionMode.text =
                        getString(R.string.direction_left)
                    binding.layoutModeSetting.tvDirectionMode.contentDescription =
                        getString(R.string.direction_left)
                }
            }
            ChromaDirection.RIGHT_TO_LEFT.value -> {
                binding.layoutModeSetting.ivDirectionIn.isSelected = false
                binding.layoutModeSetting.ivDirectionOut.isSelected = false
                binding.layoutModeSetting.ivDirectionOutLeft.isSelected = false
                binding.layoutModeSetting.ivDirectionRight.isSelected = true
                if (direction.tempCustomization != null) {
                    val customization = direction.tempCustomization?.find {
                        it.id == ChromaDirection.RIGHT_TO_LEFT.value
                    }
                    binding.layoutModeSetting.tvDirectionMode.text = customization?.selectedName
                    binding.layoutModeSetting.tvDirectionMode.contentDescription =
                        customization?.selectedName
                } else {
                    binding.layoutModeSetting.tvDirectionMode.text =
                        getString(R.string.direction_right)
                    binding.layoutModeSetting.tvDirectionMode.contentDescription =
                        getString(R.string.direction_right)
                }

            }
        }
    }

    private fun setBehaviourOffset() {
        // The half-expanded stop is 30% of the screen when the color library is visible, 10%
        // otherwise.
        behavior.halfExpandedRatio = if (binding.groupColorLib.isVisible) 0.30f else 0.10f
    }

    /**
     * The diagonal comes from pixel counts and the physical dpi of each axis. For example, 1080 x
     * 2340 px at 400 dpi on both axes gives 2.7 by 5.85 inches, a diagonal of about 6.44.
     */
    private fun calculateScreenSize() {
        val display = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(display)
        val widthPixels = display.widthPixels
        val heightPixels = display.heightPixels
        val widthDpi = display.xdpi
        val heightDpi = display.ydpi
        val widthInches = widthPixels.toDouble() / widthDpi
        val heightInches = heightPixels.toDouble() / heightDpi
        val diagonalInches =
            Math.sqrt((widthInches.pow(2.0)) + (heightInches.pow(2.0)))
        screenInches = diagonalInches
        Timber.e("screenInches $screenInches")
    }

    private fun setLibraryItems(hasAudioEnabled: Boolean, has7Color: Boolean) {
        val context = context
        // Snaps the target item to the start edge when onAdd scrolls the grid.
        smoothScroller = object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
        }
        val windowSize = resources.displayMetrics
        val margin = resources.getDimension(R.dimen._32dp)
        // Usable grid width is the screen width minus a _32dp margin on each side. It is handed to
        // the spacing decoration together with the span count.
        val width = windowSize.widthPixels - (margin * 2)
        // Eight spans either way. With has7Color the first item takes two spans, and the adapter
        // is given 15 instead of 16.
        val spanCount = if (has7Color) 8 else 8
        val gridLayoutManager = GridLayoutManager(context, spanCount)
        binding.rvColors.addItemDecoration(
            GridSpacingFixedSizeItemDecoration(
                width.toInt(),
                spanCount,
                resources.getDimensionPixelSize(R.dimen._26dp),
                resources.getDimensionPixelSize(R.dimen._10dp)
            )
        )
        if (has7Color) gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = if (position == 0) 2 else 1
        }
        // commonLibColorList must be non-null; the !! throws otherwise.
        colorAdapter = LibraryColorAdapter(
            requireContext(),
            chromaConfigData?.commonLibColorList!!,
            if (has7Color) 15 else 16,
            hasAudioEnabled,
            has7Color
        )
        binding.rvColors.layoutManager = gridLayoutManager
        binding.rvColors.adapter = colorAdapter
        colorAdapter?.setClickListener(libClickListener)
    }


    /**
     * Writes into the current mode's intensities; position must be a valid index there.
     */
    private fun setIntensity(intensity: Int, position: Int) {
        selectedChromaMode?.intensities?.set(position, intensity)
    }



    /**
     * Wave-pattern modes hide the color buttons and the hex entry and show the pattern list. Other
     * modes set up the firmware and user color buttons, and enable intensity only when user colors
     * are both allowed and active.
     */
    private fun setSelectionMode(it: ChromaKitMode) {
        when {
           it.supportedWavePatterns != null -> {
                disableIntensity()
                binding.ivColorStatic.visibility = View.GONE
                binding.ivMultiColor.visibility = View.GONE
                binding.groupColorHex.visibility = View.GONE


                binding.rvPatternList.visibility = View.VISIBLE
                setPatternAdapter(it.supportedWavePatterns!!)
            }
            else -> {
                binding.rvPatternList.visibility = View.GONE
                setFirmwareColorsButton(it.hasFirmwareColor)
                // The user-color button is tinted with the current slot's color, or white when the
                // mode has no user selection.
                val color = if (it.hasUserSelection) it.colors[selectedColorIndex] else Color.WHITE
                setUserColorButton(it.hasUserSelection, color)
                setSelectionModeProperties(it.isUserColorModeActivated && it.hasUserSelection)

                when {
                    // With no colors, or with firmware colors active, the intensity bar is reset
                    // to full.
                    it.colors.size == 0 -> binding.sbIntensity.progress = 255
                    !it.isUserColorModeActivated -> binding.sbIntensity.progress = 255
                }
            }
        }
    }


    /**
     * true means user colors are active: intensity is enabled, the static button is full size with
     * a white stroke, the multi-color button shrinks with a black stroke, and the hex field and
     * library are usable. false gives the inverse and detaches the library click listener.
     */
    private fun setSelectionModeProperties(userModeOrFirmwareMOde: Boolean) {

        when {
            userModeOrFirmwareMOde -> enableIntensity()
            else -> disableIntensity()
        }
        // animate() without start() still runs, because ViewPropertyAnimator starts on the next
        // frame by itself.
        binding.ivColorStatic.animate()
            .scaleX(if (userModeOrFirmwareMOde) 1F else 0.95F)
            .scaleY(if (userModeOrFirmwareMOde) 1F else 0.95F)
            .setDuration(50)
        binding.ivColorStatic.strokeColor =
            if (userModeOrFirmwareMOde) ColorStateList.valueOf(Color.WHITE)
            else ColorStateList.valueOf(Color.BLACK)

        binding.ivMultiColor.animate()
            .scaleX(if (!userModeOrFirmwareMOde) 1F else 0.95F)
            .scaleY(if (!userModeOrFirmwareMOde) 1F else 0.95F)
            .setDuration(50)
        binding.ivMultiColor.strokeColor =
            if (!userModeOrFirmwareMOde) ColorStateList.valueOf(Color.WHITE)
            else ColorStateList.valueOf(Color.BLACK)

        binding.groupColorHex.visibility = if (userModeOrFirmwareMOde) View.VISIBLE else View.INVISIBLE
        binding.mcHexText.alpha = if (userModeOrFirmwareMOde) 1f else 0.3f
        binding.rvColors.alpha = if (!userModeOrFirmwareMOde) 0.3f else 1f
        binding.etHexText.isEnabled = userModeOrFirmwareMOde
        binding.rvColors.isEnabled = userModeOrFirmwareMOde
        colorAdapter?.setClickListener(if (userModeOrFirmwareMOde) libClickListener else null)
    }

    private fun enableIntensity() {
        binding.sbIntensity.enable()
    }

    private fun disableIntensity() {
       binding.sbIntensity.disable()
    }

    private fun setFirmwareColorsButton(firwmareColorsEnabled: Boolean) {

        if (firwmareColorsEnabled) {
            binding.ivMultiColor.visibility = View.VISIBLE
            binding.ivMultiColor.alpha = 1f
            binding.ivMultiColor.strokeWidth = 2f
        } else {
            binding.ivMultiColor.visibility = View.GONE
        }


    }

    private fun setUserColorButton(userColorsEnabled: Boolean, color: Int) {
        // The tint and description are set even when the button ends up hidden.
        binding.ivColorStatic.imageTintList = ColorStateList.valueOf(color)
        binding.ivColorStatic.contentDescription = color.getHexString()
        if (userColorsEnabled) {
            binding.ivColorStatic.visibility = View.VISIBLE
            binding.ivColorStatic.alpha = 1f
            binding.ivColorStatic.strokeWidth = 2f
        } else {
            binding.ivColorStatic.visibility = View.GONE

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The communicator is the host activity, which must implement ChromaPickerCommunicator;
        // the cast throws otherwise.
        if (context is Activity) {
            communicator = context as ChromaPickerCommunicator
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach. Every call site uses ?., so calls are skipped while it is null.
        communicator = null
    }

    private fun setUpKeyBoard(binding: CkFragmentChromaPickerBinding) {
        // The system soft keyboard is suppressed on all four fields by showSoftInputOnFocus false,
        // so KeyboardV4 handles entry. Its enter key runs onEnterListener.
        customKeyBoard = KeyboardV4(requireActivity(), binding)
        customKeyBoard.enterListener = ::onEnterListener
        binding.layoutKeyboard.etColorRK.filters =
            arrayOf<InputFilter>(InputFilterMinMax(0f, 255f))
        binding.layoutKeyboard.etColorBK.filters =
            arrayOf<InputFilter>(InputFilterMinMax(0f, 255f))
        binding.layoutKeyboard.etColorGK.filters =
            arrayOf<InputFilter>(InputFilterMinMax(0f, 255f))
        binding.layoutKeyboard.etHexTextK.setRawInputType(InputType.TYPE_CLASS_TEXT)
        binding.layoutKeyboard.etHexTextK.showSoftInputOnFocus = false
        binding.layoutKeyboard.etColorRK.setRawInputType(InputType.TYPE_CLASS_TEXT)
        binding.layoutKeyboard.etColorRK.showSoftInputOnFocus = false
        binding.layoutKeyboard.etColorGK.setRawInputType(InputType.TYPE_CLASS_TEXT)
        binding.layoutKeyboard.etColorGK.showSoftInputOnFocus = false
        binding.layoutKeyboard.etColorBK.setRawInputType(InputType.TYPE_CLASS_TEXT)
        binding.layoutKeyboard.etColorBK.showSoftInputOnFocus = false
        binding.mcHexText.setOnClickListener { view ->
            resetHexValues()
            binding.layoutKeyboard.etHexTextK.requestFocus()
        }
        binding.layoutKeyboard.llHex.setOnClickListener {view ->
            binding.layoutKeyboard.etHexTextK.requestFocus()
        }
        // Focusing a field attaches only that field's watcher through setTextWatcher. The hex
        // field hides rowDisable, while the R, G and B fields show it.
        binding.layoutKeyboard.etHexTextK.setOnFocusChangeListener { view, hasfocus ->
            if (hasfocus) {
                binding.layoutKeyboard.rowDisable.visibility = View.GONE
                binding.layoutKeyboard.llHex.setSelected(true)
                customKeyBoard.showCustomKeyboard(view)
                setTextWatcher(1)
            }
        }
        binding.layoutKeyboard.etColorRK.setOnFocusChangeListener { view, hasfocus ->
            if (hasfocus) {

                setTextWatcher(2)

                binding.layoutKeyboard.rowDisable.visibility = View.VISIBLE
                binding.layoutKeyboard.llHex.setSelected(false)
                customKeyBoard.showCustomKeyboard(view)
            }
        }
        binding.layoutKeyboard.etColorGK.setOnFocusChangeListener { view, hasfocus ->
            if (hasfocus) {
                setTextWatcher(3)
                binding.layoutKeyboard.llHex.setSelected(false)
                binding.layoutKeyboard.rowDisable.visibility = View.VISIBLE
                customKeyBoard.showCustomKeyboard(view)
            }
        }
        binding.layoutKeyboard.etColorBK.setOnFocusChangeListener { view, hasfocus ->
            if (hasfocus) {
                binding.layoutKeyboard.llHex.setSelected(false)
                setTextWatcher(4)
                binding.layoutKeyboard.rowDisable.visibility = View.VISIBLE
                customKeyBoard.showCustomKeyboard(view)
            }
        }
    }

    private fun resetHexValues() {
        // The hints show the current color, so cleared fields still display it. The hex hint drops
        // the first character of etHexText, the '#'.
        binding.layoutKeyboard.etHexTextK.setText(null)
        binding.layoutKeyboard.etColorRK.setText(null)
        binding.layoutKeyboard.etColorGK.setText(null)
        binding.layoutKeyboard.etColorBK.setText(null)

        binding.layoutKeyboard.etHexTextK.hint = binding.etHexText.text.subSequence(1, binding.etHexText.text.length)
        binding.layoutKeyboard.etColorRK.hint = r
        binding.layoutKeyboard.etColorGK.hint = g
        binding.layoutKeyboard.etColorBK.hint = b
    }
    internal fun onEnterListener() {
        // Collapses the sheet, stops all watchers, and builds the color from the R, G and B
        // fields, with each blank field falling back to the last shown value. Hex entry reaches
        // this point only through the R, G and B text that hexTextWatcher wrote.
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        removeTextWatcher()
        val temp_r =
            if (binding.layoutKeyboard.etColorRK.text.toString().isNotEmpty()) binding.layoutKeyboard.etColorRK.text.toString() else r
        val temp_g =
            if (binding.layoutKeyboard.etColorGK.text.toString().isNotEmpty()) binding.layoutKeyboard.etColorGK.text.toString() else g
        val temp_b =
            if (binding.layoutKeyboard.etColorBK.text.toString().isNotEmpty()) binding.layoutKeyboard.etColorBK.text.toString() else b
        // Applied only when all three values exist and a mode is selected; the picker receives
        // them through setRgb.
        if (temp_r.isNotEmpty() && temp_g.isNotEmpty() && temp_b.isNotEmpty() && selectedChromaMode != null) {
            Timber.e("[onEnterListener] " + Color.rgb(temp_r.toInt(), temp_g.toInt(), temp_b.toInt()))
            binding.multiColorPicker.setRgb(temp_r.toInt(), temp_g.toInt(), temp_b.toInt())
        }
        requireView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)

    }

    private fun removeTextWatcher() {
        binding.layoutKeyboard.etHexTextK.removeTextChangedListener(hexTextWatcher)
        binding.layoutKeyboard.etColorRK.removeTextChangedListener(rTextWatcher)
        binding.layoutKeyboard.etColorBK.removeTextChangedListener(bTextWatcher)
        binding.layoutKeyboard.etColorGK.removeTextChangedListener(gTextWatcher)
    }

    private val hexTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            // Acts only on a full six-digit entry, splitting it into three hex pairs. For example,
            // "FF8000" gives 255, 128 and 0, which are written into the R, G and B fields. Their
            // watchers are detached at this point, so the writes do not echo back.
            if (s.length == 6 && binding.layoutKeyboard.etHexTextK.isSelected) {
                val r = s.subSequence(0, 2).toString().toInt(16)
                val g = s.subSequence(2, 4).toString().toInt(16)
                val b = s.subSequence(4, 6).toString().toInt(16)
                val rgb = Color.rgb(r, g, b)
                Timber.e("[hexTextWatcher] r=$r b=$b g=$g  rgb=$rgb")
                binding.layoutKeyboard.etColorRK.setText(r.toString())
                binding.layoutKeyboard.etColorGK.setText(g.toString())
                binding.layoutKeyboard.etColorBK.setText(b.toString())
            }
        }
    }

    private val rTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            if (binding.layoutKeyboard.etColorRK.isSelected) {
                if (s.isNotEmpty()) {
                    // More than three digits are cut back to three. The setText re-enters this
                    // watcher with the shortened text, so this call returns.
                    if (s.toString().length > 3) {
                        binding.layoutKeyboard.etColorRK.setText(s.toString().substring(0, 3))
                        return
                    }
                    val r = s.toString().toInt()
                    // The other channels use typed text, else their hint, else 0. For example, R
                    // typed "255", G blank with hint "128" and B typed "0" give rgb(255, 128, 0),
                    // whose hex goes into the hex field.
                    var b = if (binding.layoutKeyboard.etColorBK.text.toString()
                            .isEmpty()
                    ) binding.layoutKeyboard.etColorBK.hint.toString() else binding.layoutKeyboard.etColorBK.text.toString()
                    if (b.isEmpty()) b = "0"
                    var g = if (binding.layoutKeyboard.etColorGK.text.toString()
                            .isEmpty()
                    ) binding.layoutKeyboard.etColorGK.hint.toString() else binding.layoutKeyboard.etColorGK.text.toString()
                    if (g.isEmpty()) g = "0"
                    val rgb = Color.rgb(r, g.toInt(), b.toInt())
                    binding.layoutKeyboard.etHexTextK.setText(rgb.getHexString())
                }
            }
        }
    }

    private val gTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            // Same as rTextWatcher, for the green channel.
            if (binding.layoutKeyboard.etColorGK.isSelected) {
                if (s.isNotEmpty()) {
                    if (s.toString().length > 3) {
                        binding.layoutKeyboard.etColorGK.setText(s.toString().substring(0, 3))
                        return
                    }

                    var r =
                        if (binding.layoutKeyboard.etColorRK.text.toString().isEmpty())
                            binding.layoutKeyboard.etColorRK.hint.toString() else binding.layoutKeyboard.etColorRK.text.toString()
                    if (r.isEmpty()) r = "0"
                    var b =
                        if (binding.layoutKeyboard.etColorBK.text.toString().isEmpty())
                            binding.layoutKeyboard.etColorBK.hint.toString() else binding.layoutKeyboard.etColorBK.text.toString()
                    if (b.isEmpty()) b = "0"
                    val g = s.toString().toInt()
                    val rgb = Color.rgb(r.toInt(), g, b.toInt())
                    binding.layoutKeyboard.etHexTextK.setText(rgb.getHexString())
                }
            }
        }
    }

    private val bTextWatcher: TextWatcher =
        object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Same as rTextWatcher, for the blue channel.
                if (binding.layoutKeyboard.etColorBK.isSelected) {
                    if (s.isNotEmpty()) {
                        if (s.toString().length > 3) {
                            binding.layoutKeyboard.etColorBK.setText(s.toString().substring(0, 3))
                            return
                        }
                        var r =
                            if (binding.layoutKeyboard.etColorRK.text.toString().isEmpty())
                                binding.layoutKeyboard.etColorRK.hint.toString() else binding.layoutKeyboard.etColorRK.text.toString()
                        if (r.isEmpty()) r = "0"
                        var g =
                            if (binding.layoutKeyboard.etColorGK.text.toString().isEmpty())
                                binding.layoutKeyboard.etColorGK.hint.toString() else binding.layoutKeyboard.etColorGK.text.toString()
                        if (g.isEmpty()) g = "0"
                        val b = s.toString().toInt()
                        val rgb = Color.rgb(r.toInt(), g.toInt(), b)
                        binding.layoutKeyboard.etHexTextK.setText(rgb.getHexString())
                    }
                }
            }
        }

    override fun onPause() {
        super.onPause()
        Timber.e("onPause onPause $onBackPress")
    }

    override fun onStop() {
        super.onStop()
        Timber.e("onStop onStop $onBackPress")
        // Reports the config on any stop not caused by this fragment's own back press. onPause
        // only logs.
        if (!onBackPress) chromaConfigData?.let {
            communicator?.onClose(it)
        }
    }

    /**
     * Tag 1 is hex, 2 red, 3 green and 4 blue. Only the focused field's watcher stays attached, so
     * a watcher writing into the other fields never triggers theirs. Any other tag attaches all
     * four.
     */
    private fun setTextWatcher(tag: Int) {
        when (tag) {
            1 -> {
                binding.layoutKeyboard.etHexTextK.addTextChangedListener(hexTextWatcher)
                binding.layoutKeyboard.etColorRK.removeTextChangedListener(rTextWatcher)
                binding.layoutKeyboard.etColorBK.removeTextChangedListener(bTextWatcher)
                binding.layoutKeyboard.etColorGK.removeTextChangedListener(gTextWatcher)
            }
            2 -> {
                binding.layoutKeyboard.etHexTextK.removeTextChangedListener(hexTextWatcher)
                binding.layoutKeyboard.etColorRK.addTextChangedListener(rTextWatcher)
                binding.layoutKeyboard.etColorBK.removeTextChangedListener(bTextWatcher)
                binding.layoutKeyboard.etColorGK.removeTextChangedListener(gTextWatcher)
            }
            3 -> {
                binding.layoutKeyboard.etHexTextK.removeTextChangedListener(hexTextWatcher)
                binding.layoutKeyboard.etColorRK.removeTextChangedListener(rTextWatcher)
                binding.layoutKeyboard.etColorGK.addTextChangedListener(gTextWatcher)
                binding.layoutKeyboard.etColorBK.removeTextChangedListener(bTextWatcher)
            }
            4 -> {
                binding.layoutKeyboard.etHexTextK.removeTextChangedListener(hexTextWatcher)
                binding.layoutKeyboard.etColorRK.removeTextChangedListener(rTextWatcher)
                binding.layoutKeyboard.etColorGK.removeTextChangedListener(gTextWatcher)
                // Removing first leaves a single copy of the blue watcher when the field is
                // focused again.
                binding.layoutKeyboard.etColorBK.removeTextChangedListener(bTextWatcher)
                binding.layoutKeyboard.etColorBK.addTextChangedListener(bTextWatcher)
            }
            else -> {
                binding.layoutKeyboard.etHexTextK.addTextChangedListener(hexTextWatcher)
                binding.layoutKeyboard.etColorBK.addTextChangedListener(bTextWatcher)
                binding.layoutKeyboard.etColorGK.addTextChangedListener(gTextWatcher)
                binding.layoutKeyboard.etColorRK.addTextChangedListener(rTextWatcher)
            }
        }
    }

    /**
     * update brightness seekbar
     * @param brightness
     */
    fun onDeviceBrightnessChange(zonePosition: Int, brightness: Int) {
        // A zero level is stored as 26. Any other value is stored as given, without the slider
        // scaling of getBrightness.
        val brightnesssetIs =
            if (brightness == 0) 26
            else brightness

        // zonePosition indexes the full chromaZoneList. Every mode of that zone gets the value,
        // and the slider is redrawn only when that very zone is on screen and its selected mode is
        // the one shown.
        val mode = chromaConfigData?.chromaZoneList?.get(zonePosition)?.selectedModeIndex ?: 0
        chromaConfigData?.chromaZoneList?.get(zonePosition)?.chromaModeList?.forEach {
            it.modeProperties.find { it.id == ChromaProperty.BRIGHTNESS }?.let { it1 ->
                it1.value = brightnesssetIs
            }
        }
        if (selectedChromaZone === chromaConfigData?.chromaZoneList?.get(zonePosition) && selectedModeIndex == mode) {
            val property =
                selectedChromaZone?.chromaModeList?.get(selectedModeIndex)?.modeProperties?.find { it.id == ChromaProperty.BRIGHTNESS }
            setBrightness(property)
        }
    }

    fun onPropertyChange(zonePosition: Int, chromaProperty: ChromaModeProperty) {
        // Any property id follows the same pattern: the value is stored into every mode of the
        // zone, then mirrored onto the matching control when that zone and mode are on screen.
        // Properties other than brightness and the three speeds are stored but not drawn.
        val mode = chromaConfigData?.chromaZoneList?.get(zonePosition)?.selectedModeIndex ?: 0
        chromaConfigData?.chromaZoneList?.get(zonePosition)?.chromaModeList?.forEach {
            it.modeProperties.find { it.id == chromaProperty.id }?.let { p ->
                p.value = chromaProperty.value
            }
        }

        if (selectedChromaZone === chromaConfigData?.chromaZoneList?.get(zonePosition) && selectedModeIndex == mode) {
            val property =
                selectedChromaZone?.chromaModeList?.get(selectedModeIndex)?.modeProperties?.find { it.id == chromaProperty.id }
            property?.let {
                when (it.id) {
                    ChromaProperty.BRIGHTNESS -> {
                        setBrightness(property)
                    }


                    ChromaProperty.SPEED -> {
                        // The stored 0..255 value maps back to the three-step bar; for example,
                        // 255 gives 2.
                        binding.layoutModeSetting.speedSeekBar.progress =
                            rangingValueFromZero(255,2, it.value)
                        binding.layoutModeSetting.tvSpeedLevel.text = getLevelText(binding.layoutModeSetting.speedSeekBar.progress)
                    }

                    ChromaProperty.SPEED_5 -> {
                        binding.layoutModeSetting.speedSeekBar5.progress =
                            rangingValueFromZero(255,4, it.value)
                        binding.layoutModeSetting.tvSpeedLevel5.text = getLevelText5(binding.layoutModeSetting.speedSeekBar5.progress)
                    }


                    ChromaProperty.PULSESPEED -> {
                        binding.layoutModeSetting.pulseSpeedSeekBar.progress =
                            rangingValueFromZero(255,2, it.value)
                        binding.layoutModeSetting.tvPulseSpeedLevel.text = getLevelText(binding.layoutModeSetting.pulseSpeedSeekBar.progress)
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Returns the same config object the fragment edits, including every change made so far.
     */
    fun getAllChromaConfigData(): ChromaConfiguration? = chromaConfigData

    fun showOrHideZones(removeIndexes: ArrayList<Int>, addIndexes: ArrayList<Int>) {

        // The current zone's title is kept so the selection can be found again after the enabled
        // list changes. With no enabled zone, the first zone's title is used.
        val prevSelTitle = if (chromaConfigData!!.getFilteredZoneList().isNotEmpty()) chromaConfigData!!.getFilteredZoneList()[selectedZoneIndex].title
        else chromaConfigData!!.chromaZoneList[0].title
        Timber.e("testing showOrHideZones  selectedZoneIndex $selectedZoneIndex")
        var isSelectionInHidden = false
        removeIndexes.forEach { removeX ->
            chromaSupportedEffectsAdapter.hidePosition(removeX)
            Timber.e("testing showOrHideZones  removeIndexes $removeX ")
            // removeX is compared with the current zone's zoneIndexId to tell whether the visible
            // selection is being hidden.
            if (removeX == selectedChromaZone!!.zoneIndexId) isSelectionInHidden = true

        }
        addIndexes.forEach { addX ->
            chromaSupportedEffectsAdapter.enablePosition(addX)
            Timber.e("testing showOrHideZones  addIndexes $addX  ")
        }


        if (isSelectionInHidden.not()) {
            // Example: enabled zones A, B, C with C selected at index 2. Once only A and C are
            // enabled, C is found at index 1. A title that is not found falls back to 0.
            selectedZoneIndex = chromaConfigData!!.getFilteredZoneList().indexOfFirst { it.title == prevSelTitle }
            if (selectedZoneIndex == -1) selectedZoneIndex = 0
        } else {
            // When the selected zone itself is hidden, the second enabled zone is chosen if there
            // is one, else the first.
            selectedZoneIndex =  if (chromaConfigData!!.getFilteredZoneList().size > 1) 1 else 0
        }
        Timber.e("testing showOrHideZones  $selectedZoneIndex  $prevSelTitle")

        // Posted so the scroll and onZoneSnap run on a later main-thread pass.
        binding.rvSupportedEffects.post {
            binding.rvSupportedEffects.smoothScrollToPosition(selectedZoneIndex)
            onZoneSnap(selectedZoneIndex)
        }
    }

    fun changeSelectedChromaMode(newMode: ChromaKitMode) {
        // Makes the next initCommonZone skip setBottomSheet.
        isFromUpdate = true

        // Every zone holding a mode with the same modeId gets newMode in its place, so all such
        // slots share the one object.
        chromaConfigData?.chromaZoneList?.forEach { chromaZone ->
            chromaZone.chromaModeList.forEachIndexed { index, it  ->
                if (it.modeId == newMode.modeId) {
                    chromaZone.chromaModeList[index] = newMode
                }
            }
        }
        try {
            // While isPortDisabled is true, only the data is replaced.
            if (isPortDisabled) return
            chromaConfigData?.let { pref ->
                val zone = pref.getFilteredZoneList()[pref.selectedZoneIndex].chromaModeList.indexOf(newMode)
                if (zone == selectedModeIndex) {
                    onSnapPositionUpdate(zone)
                } else {
                    binding.rvChromaModes.smoothScrollToPosition(zone)
                }
            }
        } catch (e: Exception) {
        }
    }

    fun chromaGlitterInitDisable() {
        // Hides the zone carousel while keeping its space in the layout.
        binding.rvSupportedEffects.visibility = View.INVISIBLE
    }

    fun chromaDisable() {
        // Sets the flag read by changeSelectedChromaMode. It also hides the carousels, title and
        // hex label, dims both color buttons, disables intensity and paints the pinned line
        // neutral.
        isPortDisabled =true
        binding.rvSupportedEffects.visibility = View.INVISIBLE
        binding.rvSupportedEffects.alpha = 0f
        binding.rvChromaModes.visibility = View.INVISIBLE
        binding.rvChromaModes.alpha = 0f
        binding.tvChromaModeName.visibility = View.INVISIBLE
        binding.tvChromaModeName.alpha = 0f
        binding.multiColorPicker.setDisableWithChroma(true)
        binding.mcHexText.visibility = View.INVISIBLE
        binding.ivMultiColor.alpha = 0.3F
        binding.ivColorStatic.alpha = 0.3F
        disableIntensity()
        setPinnedLineBgColor(ContextCompat.getColor(requireContext(), R.color.ck_colorWhite5))
    }
    fun  chromaEnable() {
        // Restores the visibility and alpha that chromaDisable changed. The hex label reappears
        // only in user-color mode.
        isPortDisabled =false

        binding.ivMultiColor.alpha = 1f
        binding.ivColorStatic.alpha = 1f

        binding.rvSupportedEffects.visibility = View.VISIBLE
        binding.rvChromaModes.visibility = View.VISIBLE
        binding.tvChromaModeName.visibility = View.VISIBLE
        binding.tvChromaModeName.alpha = 1f
        binding.rvSupportedEffects.alpha = 1F
        binding.rvChromaModes.alpha = 1F
        binding.multiColorPicker.setDisableWithChroma(false)
        binding.mcHexText.visibility = if (selectedChromaMode?.isUserColorModeActivated == true)View.VISIBLE else View.INVISIBLE

    }

}
