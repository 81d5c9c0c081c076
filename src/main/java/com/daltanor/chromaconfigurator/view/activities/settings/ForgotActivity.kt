/*
 * Lists the primary Bluetooth devices from RazerDeviceManager and lets the user forget one after
 * confirming in a dialog. onCreate inflates the binding and then calls setUpToolbar. setUpToolbar
 * sets up the toolbar and a divided RecyclerView, and routes the adapter's click callback to
 * itemClick. itemClick stores the tapped device in curBluetoothChromaDevice and shows the
 * confirmation dialog. A positive answer reaches onPositiveClicked, which deletes that stored
 * device from the database on an IO coroutine, drops it from the adapter, and closes the screen
 * once no devices remain.
 */
package com.daltanor.chromaconfigurator.view.activities.settings

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.databinding.ActivityForgotDeviceBinding
import com.daltanor.chromaconfigurator.model.RazerDeviceManager
import com.daltanor.chromaconfigurator.model.devices.bluetooth.BluetoothChromaDevice
import com.daltanor.chromaconfigurator.view.activities.ChromaBaseActivity
import com.daltanor.chromaconfigurator.view.dialog.AlertDialog
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.BaseView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ForgotActivity : ChromaBaseActivity() {
    /**
     * Assigned only in setUpToolbar, so onPositiveClicked depends on onCreate having already run.
     */
    lateinit var adapter: ForgotAdapter

    /**
     * This screen registers no presenters with the base activity.
     */
    override fun getPresenters(): List<BasePresenter<BaseView>> {
        return listOf()
    }

    private lateinit var binding: ActivityForgotDeviceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setUpToolbar, which reads both its toolbar and its
        // settings list.
        binding = ActivityForgotDeviceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setUpToolbar()
    }

    private fun setUpToolbar() {
        setSupportActionBar(binding.toolbar.toolbar)
        binding.toolbar.toolbarHeader.tvToolbarTitle.text = getString(R.string.forget_devices)


        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ck_ic_arrow_back) // back button image
        binding.settingContent.rvSettings.layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable =
            ContextCompat.getDrawable(this, R.drawable.decor_settings)
        // The divider drawable is applied only when the resource resolves; otherwise the
        // decoration keeps its default divider.
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable)
        }
        binding.settingContent.rvSettings.addItemDecoration(dividerItemDecoration)
        adapter = ForgotAdapter(
            RazerDeviceManager.getInstance().primaryBluetoothDevices,
        )
        binding.settingContent.rvSettings.adapter = adapter
        adapter.onItemClick = {
            itemClick(it)
        }
    }

    /**
     * Remembers the device from the latest tap, because the dialog callbacks receive only a String
     * and need this to know which device to forget.
     */
    private var curBluetoothChromaDevice: BluetoothChromaDevice? = null
    fun itemClick(
        bluetoothChromaDevice: BluetoothChromaDevice,
    ) {
        curBluetoothChromaDevice = bluetoothChromaDevice
        var title = getString(R.string.your_are_about_to_upair)
        // A productId of 3885 selects the alternate unpair message; every other device gets the
        // default text.
        if (curBluetoothChromaDevice!!.productId == 3885) {
            title = getString(R.string.your_are_about_to_unpair_note)
        }

        val dialog = AlertDialog.newInstance(getString(R.string.forget_device), title)
        dialog.setNegativeText(getString(R.string.cancel))
            .setPositiveText(getString(R.string.forget))
            .setNegativeTintColor(ContextCompat.getColor(this, R.color.ck_colorDavyGray))
            .setPositiveTintColor(ContextCompat.getColor(this, R.color.ck_persian_red))
            .setTitleTextColor(ContextCompat.getColor(this, R.color.ck_colorDarkBG))
            .setMessageTextColor(ContextCompat.getColor(this, R.color.ck_colorTaupeGray))
        dialog.onPositiveClick = {
            onPositiveClicked(it)
        }
        dialog.onNegativeClick = {
            oonNegativeClicked(it)
        }
        dialog.show(supportFragmentManager, "")
    }

    fun onPositiveClicked(type: String) {
        // Copying the field into a local value means the launched coroutine works on the device
        // chosen now, even if a later tap reassigns the field.
        val curDevice = curBluetoothChromaDevice
        GlobalScope.launch(Dispatchers.IO) {
            RazerDeviceManager.getInstance().removeChromaDeviceFromDb(curDevice)
        }
        // The row is removed from the list right away, without waiting for the database removal to
        // finish.
        adapter.removeItem(curDevice!!)

        // For example, forgetting the last of one device leaves itemCount at 0, and the activity
        // closes.
        if (adapter.itemCount == 0) {
            finish()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Finishing before delegating makes the toolbar back arrow always close this screen.
        finish()
        return super.onSupportNavigateUp()
    }

    fun oonNegativeClicked(type: String) {

    }
}
