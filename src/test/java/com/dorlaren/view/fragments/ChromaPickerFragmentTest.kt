/*
 * Exercises the picker fragment inside a host activity that records every mode applied with its
 * zone id and every configuration reported on close. openPicker builds the activity, adds the
 * fragment for a configuration and waits out its delayed set-up. Each test then taps one control,
 * advances the main looper, and checks both the host's record and the changes made to the shared
 * model objects. Where the framework raises an event only internally, such as a keyboard key or a
 * drop, the test reaches the listener or factory method through reflection and calls it directly.
 */
package com.dorlaren.view.fragments

import android.app.Application
import android.graphics.Color
import android.os.Looper
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.DragEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorlaren.R
import com.dorlaren.model.ChromaConfiguration
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.ChromaNotificationProperty
import com.dorlaren.model.ChromaZone
import com.dorlaren.model.properties.ChromaDirection
import com.dorlaren.model.properties.ChromaModeProperty
import com.dorlaren.model.properties.ChromaProperty
import com.dorlaren.model.properties.ColorPattern
import com.dorlaren.model.properties.WavePatterns
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChromaPickerFragmentTest {

    /**
     * Records each applied mode with the int passed alongside it, and each configuration given on
     * close; isForNotification answers false, unlike the dialog test's host.
     */
    class Host : AppCompatActivity(), ChromaPickerCommunicator {
        val applied = ArrayList<Pair<ChromaKitMode, Int>>()
        val closed = ArrayList<ChromaConfiguration>()
        override fun onEffectApply(chromadata: ChromaKitMode, profileID: Int) { applied.add(chromadata to profileID) }
        override fun onClose(allChromaData: ChromaConfiguration) { closed.add(allChromaData) }
        override fun setNotification(notificationDate: ChromaNotificationProperty) {}
        override fun isForNotification(): Boolean = false
    }

    /**
     * The second list holds 255 once per colour, so it always has the same length as the colour
     * list; all three icons are the static-effect drawables.
     */
    private fun mode(id: Int, colors: List<Int>, vararg properties: ChromaModeProperty) = ChromaKitMode(
        false, id, "mode$id", R.drawable.ck_ic_static_effect, R.drawable.ck_ic_static_effect,
        R.drawable.ck_ic_static_effect_filled, ArrayList(colors), ArrayList(colors.map { 255 }),
        arrayListOf(*properties), true, hasUserSelection = true
    )

    private val staticMode = mode(
        1, listOf(Color.RED),
        ChromaModeProperty(ChromaProperty.BRIGHTNESS, "Brightness", 255),
        ChromaModeProperty(ChromaProperty.DIRECTION_IN_OUT, "Direction", ChromaDirection.IN.value)
    )
    private val breathing = mode(2, listOf(Color.GREEN, Color.BLUE), ChromaModeProperty(ChromaProperty.SPEED, "Speed", 128))
    /**
     * One zone whose id 3 differs from its list position 0, so the assertions can tell which of
     * the two the fragment reports; it holds three modes, ids 1 to 3.
     */
    private val config = ChromaConfiguration(
        arrayListOf(ChromaZone("Strip", arrayListOf(staticMode, breathing, mode(3, listOf(Color.RED))), zoneIndexId = 3)),
        0, arrayListOf(Color.RED)
    )

    /**
     * Kept so a test can pause, resume or recreate the same activity that openPicker set up.
     */
    private lateinit var controller: ActivityController<Host>

    private fun openPicker(config: ChromaConfiguration = this.config): Host {
        controller = Robolectric.buildActivity(Host::class.java).setup()
        val host = controller.get()
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, ChromaPickerFragment.newInstance(config)).commitNow()
        // fillUI applies the mode's properties after a short delay off the main thread.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return host
    }

    @Test
    fun directionTapIsAppliedToTheZoneAndBackPressReportsTheConfiguration() {
        val host = openPicker()

        host.findViewById<View>(R.id.ivDirectionOut)!!.performClick()

        // The direction tap applies the first mode together with the zone's id 3, not its position
        // 0, and must have set the direction property to OUT.
        val (applied, zone) = host.applied.last()
        assertSame(staticMode, applied)
        assertEquals(3, zone)
        assertEquals(ChromaDirection.OUT.value, applied.modeProperties.first { it.id == ChromaProperty.DIRECTION_IN_OUT }.value)

        // The activity is paused and resumed before back is pressed, and back must report the
        // original configuration object exactly once.
        controller.pause().resume()
        host.onBackPressedDispatcher.onBackPressed()
        assertSame(config, host.closed.single())
    }

    @Test
    fun modeTappedInTheCarouselIsSnappedToAndApplied() {
        val host = openPicker()
        val carousel = host.findViewById<RecyclerView>(R.id.rvChromaModes)!!

        // Tapping the second carousel item must snap to it, select index 1 in the zone and apply
        // that mode.
        carousel.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertSame(breathing, host.applied.last().first)
        assertEquals(1, config.chromaZoneList[0].selectedModeIndex)
    }

    @Test
    fun colourAddedToTheLibraryJoinsTheConfigurationBeforeTheAddSlot() {
        val host = openPicker()
        val library = host.findViewById<RecyclerView>(R.id.rvColors)!!
        // Slot 0 is mute, then the one library colour, then the add slot.
        library.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.ivColor)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // One library colour plus the added one gives two, and the add slot moves from position 2
        // to 3.
        assertEquals(2, config.commonLibColorList.size)
        assertEquals("AddHolder", library.findViewHolderForAdapterPosition(3)!!.javaClass.simpleName)
    }

    @Test
    fun zoneTappedInTheZoneCarouselShowsItsModesAndTakesTheEffects() {
        // Reuses the first zone and adds one with id 7 and a single mode, so selecting it drops
        // the mode carousel from three items to one.
        val twoZones = ChromaConfiguration(
            arrayListOf(config.chromaZoneList[0], ChromaZone("Logo", arrayListOf(mode(4, listOf(Color.BLUE))), zoneIndexId = 7)),
            0, arrayListOf(Color.RED)
        )
        val host = openPicker(twoZones)
        val zones = host.findViewById<RecyclerView>(R.id.rvSupportedEffects)!!

        zones.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertEquals(1, host.findViewById<RecyclerView>(R.id.rvChromaModes)!!.adapter!!.itemCount)
        assertEquals(1, twoZones.selectedZoneIndex)
        // The applied effect is reported with the zone's id 7, not its position 1.
        assertEquals(7, host.applied.last().second)
    }

    @Test
    fun hexTypedOnTheNumberPadIsAppliedAsTheColour() {
        val host = openPicker()
        val hex = host.findViewById<EditText>(R.id.etHexTextK)!!
        hex.requestFocus()
        hex.setText("00FF00")
        val pad = host.findViewById<KeyboardView>(R.id.keyboardView)!!
        // KeyboardView's getOnKeyboardActionListener is protected, so it is called by reflection
        // to send the DONE key as a tap on the pad would.
        val actions = KeyboardView::class.java.getDeclaredMethod("getOnKeyboardActionListener")
            .apply { isAccessible = true }.invoke(pad) as KeyboardView.OnKeyboardActionListener

        actions.onKey(Keyboard.KEYCODE_DONE, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertSame(staticMode, host.applied.last().first)
        // The typed 00FF00 is Color.GREEN's RGB, so DONE must write it into the selected mode's
        // first colour and hide the keyboard layout.
        assertEquals(Color.GREEN, staticMode.colors[0])
        assertEquals(View.GONE, host.findViewById<View>(R.id.layoutKeyboard)!!.visibility)
    }

    /**
     * Builds a DragEvent through the obtain overload with the most parameters: the first int is
     * the action, other ints and floats are 0, booleans false and all object parameters null.
     * Choosing by parameter count means no exact signature is written in the test.
     */
    private fun dragEvent(action: Int): DragEvent {
        val obtain = DragEvent::class.java.declaredMethods.filter { it.name == "obtain" }.maxByOrNull { it.parameterCount }!!
        val args = obtain.parameterTypes.mapIndexed<Class<*>, Any?> { i, type ->
            when (type) {
                Int::class.javaPrimitiveType -> if (i == 0) action else 0
                Float::class.javaPrimitiveType -> 0f
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        }
        return obtain.apply { isAccessible = true }.invoke(null, *args.toTypedArray()) as DragEvent
    }

    @Test
    fun libraryColourDroppedOnTheTrashIsRemovedAndTheTrashHides() {
        val host = openPicker()
        val library = host.findViewById<RecyclerView>(R.id.rvColors)!!
        val trash = host.findViewById<View>(R.id.trashLayout)!!
        // A long press on the only library colour starts the drag and must show the trash.
        library.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ivColor)!!.performLongClick()
        assertEquals(View.VISIBLE, trash.visibility)

        // The system would deliver these to the trash's drag listener as the drag ends over it.
        val info = View::class.java.getDeclaredMethod("getListenerInfo").apply { isAccessible = true }.invoke(trash)
        // View keeps its drag listener inside its private listener info with no getter, so both
        // are read by reflection.
        val listener = info.javaClass.getDeclaredField("mOnDragListener").apply { isAccessible = true }.get(info) as View.OnDragListener
        listener.onDrag(trash, dragEvent(DragEvent.ACTION_DROP))
        listener.onDrag(trash, dragEvent(DragEvent.ACTION_DRAG_ENDED))

        // Dropping the only library colour leaves the library empty, and the end of the drag hides
        // the trash again.
        assertEquals(0, config.commonLibColorList.size)
        assertEquals(View.GONE, trash.visibility)
    }

    @Test
    fun deviceBrightnessOfTheZoneOnScreenShowsWhileAnEarlierZoneIsHidden() {
        // A zone with one brightness mode at 255 whose mode id and zone id are the same number.
        fun zone(title: String, id: Int) =
            ChromaZone(title, arrayListOf(mode(id, listOf(Color.RED), ChromaModeProperty(ChromaProperty.BRIGHTNESS, "Brightness", 255))), zoneIndexId = id)
        val strips = ChromaConfiguration(arrayListOf(zone("All", 0), zone("Strip 1", 1), zone("Strip 2", 2)), 0, arrayListOf(Color.RED))
        val host = openPicker(strips)
        val picker = host.supportFragmentManager.fragments.single() as ChromaPickerFragment
        // Per the test's name, the first list holds the zones to hide, so with zone 1 hidden the
        // second zone item is the one with id 2. Its brightness change to 128 must then show as
        // 50%.
        picker.showOrHideZones(arrayListOf(1), ArrayList())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        host.findViewById<RecyclerView>(R.id.rvSupportedEffects)!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        picker.onDeviceBrightnessChange(2, 128)

        assertEquals("50%", host.findViewById<TextView>(R.id.tvBrightnessLevel)!!.text.toString())
    }

    @Test
    fun wavePatternTappedIsSelectedOnTheModeAndApplied() {
        // A mode with no colours whose patterns start at PATTERN_1 and list every ColorPattern
        // value, so the third item maps to PATTERN_3.
        val wave = mode(9, emptyList()).apply {
            supportedWavePatterns = WavePatterns(ColorPattern.PATTERN_1, arrayListOf(*ColorPattern.values()))
        }
        val host = openPicker(ChromaConfiguration(arrayListOf(ChromaZone("Strip", arrayListOf(wave))), 0, arrayListOf()))
        val patterns = host.findViewById<RecyclerView>(R.id.rvPatternList)!!

        patterns.findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        assertSame(wave, host.applied.last().first)
        assertEquals(ColorPattern.PATTERN_3, wave.supportedWavePatterns!!.selectedPattern)
    }

    @Test
    fun pickerRecreatedWithItsActivityShowsTheConfigurationAgain() {
        openPicker()

        // After recreation, the new activity must show the first mode's name again, once the same
        // sleep and looper advance as in openPicker have run.
        controller.recreate()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertEquals("mode1", controller.get().findViewById<TextView>(R.id.tvChromaModeName)!!.text.toString())
    }
}
