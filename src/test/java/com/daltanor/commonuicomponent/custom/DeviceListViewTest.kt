/*
 * Checks that DeviceListView shows a title entry as a bare MaterialTextView and a device entry as
 * a row with its name. It also checks that tapping a row's forget text hands the row's device
 * object and position to onForgotClick. The view is inflated in a Material Components theme
 * through a ContextThemeWrapper, with an empty attribute set from Robolectric.
 */
package com.daltanor.commonuicomponent.custom

import android.app.Application
import android.os.Looper
import android.view.ContextThemeWrapper
import com.daltanor.commonuicomponent.model.SettingsDeviceData
import com.daltanor.commonuicomponents.R
import com.google.android.material.textview.MaterialTextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceListViewTest {

    @Test
    fun rowsShowTitleAndDeviceAndForgetReportsTheDeviceAndItsRow() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            com.google.android.material.R.style.Theme_MaterialComponents_Light)
        val list = DeviceListView(context, Robolectric.buildAttributeSet().build())
        val device = Any()
        var forgotten: Pair<Any, Int>? = null
        list.onForgotClick = { d, position -> forgotten = d to position }

        list.addItems(mutableListOf(
            SettingsDeviceData(title = "Connected devices", isTitle = true),
            SettingsDeviceData("Keyboard", "1.2", device, isActive = true, rightIcon = android.R.drawable.star_on,
                forgotText = "FORGET")))
        // Rows may appear only after posted work runs, so the main looper is advanced two seconds
        // before a row is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        list.getChildAt(1).findViewById<MaterialTextView>(R.id.tvForgot).performClick()

        assertEquals(2, list.childCount)
        assertEquals("Connected devices", (list.getChildAt(0) as MaterialTextView).text.toString())
        assertEquals("Keyboard", list.getChildAt(1).findViewById<MaterialTextView>(R.id.tvDeviceName).text.toString())
        // The device row is the second child after the title, so position 1 is expected together
        // with the very object passed in as the device.
        assertEquals(device to 1, forgotten)
    }
}
