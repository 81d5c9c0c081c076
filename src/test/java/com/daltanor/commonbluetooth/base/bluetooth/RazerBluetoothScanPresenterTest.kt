/*
 * Checks the sequence of view calls the scan presenter makes for one scan that finds a device and
 * one that finds none. ScanScreen records each reported call by name and keeps the last result
 * list, so the test compares the calls as a list. Bluetooth permissions and the adapter are set up
 * first. The main looper is turned by hand between steps because the presenter's work reaches the
 * screen through it. Advertisements are fed straight into the scan callback the presenter
 * registers with the shadow LE scanner.
 */
package com.daltanor.commonbluetooth.base.bluetooth

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Looper
import com.daltanor.commonbluetooth.base.bluetooth.view.BluetoothScanView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RazerBluetoothScanPresenterTest {

    /** Records what the presenter tells the screen. */
    class ScanScreen(private val context: Context) : BluetoothScanView {
        /**
         * Callbacks with empty bodies are not recorded, so they cannot appear in the asserted
         * lists.
         */
        val calls = mutableListOf<String>()
        var results: List<ScanResult>? = null
        override fun getContext() = context
        override fun scanStart() { calls += "scanStart" }
        override fun scanStop() { calls += "scanStop" }
        override fun showSearching() { calls += "showSearching" }
        override fun scanTimeOut() { calls += "scanTimeOut" }
        override fun scanTimeOut(errorCode: Int) { calls += "scanTimeOut($errorCode)" }
        override fun result(results: List<ScanResult>) { calls += "result"; this.results = results }
        override fun onBluetoothNotEnabled() { calls += "onBluetoothNotEnabled" }
        override fun onBluetoothUserEnabled() { calls += "onBluetoothUserEnabled" }
        override fun permissionButtonEnable() {}
        override fun permissionButtonDisable() {}
        override fun permissionRequired(type: PermissionType) { calls += "permissionRequired($type)" }
        override fun prerequisitComplete() { calls += "prerequisitComplete" }
        override fun createdABond() {}
        override fun locationPermissionGranted() {}
        override fun done() {}
    }

    /**
     * Turns the main looper in 50 ms steps until done is true or 10 s pass; it returns quietly on
     * timeout, leaving the failure to the assertions after it.
     */
    private fun turnMainLooperUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    @Test
    fun scanReportsSearchingThenTheDevicesFoundAndAnEmptyScanAsTimeOut() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val bluetooth = BluetoothAdapter.getDefaultAdapter()
        shadowOf(bluetooth).setEnabled(true)
        val screen = ScanScreen(app)
        val presenter = RazerBluetoothScanPresenter(app, screen, arrayListOf())

        // Its prerequisitComplete is the first recorded call.
        presenter.checkRequiredPermission()
        presenter.startScan(800)
        // Results can only be fed once the presenter's scan has registered its callback.
        turnMainLooperUntil { shadowOf(bluetooth.bluetoothLeScanner).scanCallbacks.isNotEmpty() }
        val record = ReflectionHelpers.callStaticMethod<ScanRecord>(ScanRecord::class.java, "parseFromBytes",
            ClassParameter.from(ByteArray::class.java, byteArrayOf(0x06, 0xFF.toByte(), 0x68, 0x15, 0x0F, 0x2D, 0x01)))
        // Only one scan is running, so the first registered callback is the presenter's.
        shadowOf(bluetooth.bluetoothLeScanner).scanCallbacks.first().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
            ScanResult(bluetooth.getRemoteDevice("C8:2E:47:00:00:01"), record, -50, 0))
        turnMainLooperUntil { "result" in screen.calls }

        assertEquals(listOf("prerequisitComplete", "scanStart", "showSearching", "result"), screen.calls)
        // One device was fed, so the list must hold exactly that one.
        assertEquals("C8:2E:47:00:00:01", screen.results!!.single().device.address)

        presenter.startScan(300)
        turnMainLooperUntil { "scanTimeOut" in screen.calls }
        // drop(4) skips the first scan's calls; a 300 ms scan with no results shows searching,
        // then reports scanTimeOut with no error code and no result.
        assertEquals(listOf("scanStart", "showSearching", "scanTimeOut"), screen.calls.drop(4))
    }
}
