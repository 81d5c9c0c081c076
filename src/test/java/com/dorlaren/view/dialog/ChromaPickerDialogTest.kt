/*
 * Shows the picker dialog over a host activity that records the notification properties and
 * configurations it is handed. Tapping the notification icon must turn the mode's notification off
 * and report the change to the host. It must also make the mode carousel invisible. The toolbar's
 * navigation button must close the dialog by handing the host the same configuration object it was
 * given.
 */
package com.dorlaren.view.dialog

import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dorlaren.R
import com.dorlaren.model.ChromaConfiguration
import com.dorlaren.model.ChromaKitMode
import com.dorlaren.model.ChromaNotificationProperty
import com.dorlaren.model.ChromaZone
import com.dorlaren.model.properties.ChromaModeProperty
import com.dorlaren.model.properties.ChromaProperty
import com.dorlaren.view.fragments.ChromaPickerCommunicator
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChromaPickerDialogTest {

    /**
     * Records each notification property and each configuration passed on close so the assertions
     * can read them; isForNotification answers true here.
     */
    class Host : AppCompatActivity(), ChromaPickerCommunicator {
        val notifications = ArrayList<ChromaNotificationProperty>()
        val closed = ArrayList<ChromaConfiguration>()
        override fun onEffectApply(chromadata: ChromaKitMode, profileID: Int) {}
        override fun onClose(allChromaData: ChromaConfiguration) { closed.add(allChromaData) }
        override fun setNotification(notificationDate: ChromaNotificationProperty) { notifications.add(notificationDate) }
        override fun isForNotification(): Boolean = true
    }

    @Test
    fun notificationToggleReachesTheModeAndTheHostAndCloseReportsTheConfiguration() {
        // The mode's notification setting starts enabled, so a single tap on the icon is expected
        // to switch it off.
        val pulse = ChromaKitMode(
            true, 1, "Pulse", R.drawable.ck_ic_breathing, R.drawable.ck_ic_breathing, R.drawable.ck_ic_breathing_filled,
            arrayListOf(Color.RED), arrayListOf(255),
            arrayListOf(ChromaModeProperty(ChromaProperty.PULSESPEED, "Pulse speed", 128)), true,
            ChromaNotificationProperty("Mail", true, true), hasUserSelection = true
        )
        val config = ChromaConfiguration(arrayListOf(ChromaZone("Mail", arrayListOf(pulse))), 0, arrayListOf(Color.RED))
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val dialog = ChromaPickerDialog.newInstance(Bundle())
        dialog.setIsNotificationEnabled(true)
        dialog.setChromaConfiguration(config)
        dialog.show(host.supportFragmentManager, "")
        // The real sleep lets set-up started off the main thread finish, then the main looper is
        // advanced so posted UI updates run before the view is read.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val root = dialog.requireView()

        root.findViewById<View>(R.id.ivNotification)!!.performClick()

        assertFalse(pulse.notificationEnabled)
        assertFalse(host.notifications.last().isNotificationChecked)
        assertEquals(View.INVISIBLE, root.findViewById<View>(R.id.rvChromaModes)!!.visibility)

        // Clicking the first ImageButton child of the toolbar is expected to close the dialog and
        // pass the configuration to onClose.
        root.findViewById<Toolbar>(R.id.toolbar)!!.let { toolbar ->
            (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
                .first { it is ImageButton }.performClick()
        }
        assertSame(config, host.closed.first())
    }
}
