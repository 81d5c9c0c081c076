/*
 * Shows a full-screen dialog that asks for Bluetooth, location permission or location services,
 * choosing the layout from a PermissionType ordinal. newInstance stores that ordinal in the
 * arguments, onViewCreated reads it back into currentType, and changeModeView swaps the visible
 * group and texts, while setType updates both the field and the arguments. Button taps pass
 * currentType to onPositiveClick, and the GPS card's cancel calls onCancel or finishes the host
 * activity. The binding exists only between onCreateView and onDestroyView, so the view-touching
 * methods throw outside that span, and setHeader must come before the view is created.
 */
package com.daltanor.commonbluetooth.base.bluetooth.view.dialog

import android.app.Dialog
import android.os.Bundle
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.daltanor.commonbluetooth.R
import com.daltanor.commonbluetooth.base.bluetooth.PermissionType
import com.daltanor.commonbluetooth.databinding.FragmentPermissionBinding

class BtPermissionDialogFragment : DialogFragment() {

    private var _binding: FragmentPermissionBinding? = null
    var dismissable = false
    /**
     * Holds a PermissionType ordinal; the initial 1 is overwritten from the arguments in
     * onViewCreated.
     */
    private var currentType = 1
    /**
     * Read only in onViewCreated, so a header set after the view exists is not shown until the
     * view is rebuilt.
     */
    private var headerResource: Int? = null
    var onPositiveClick: ((Int) -> Unit)? = null
    var onCancel: (() -> Unit)? = null
    var onSettingsClick: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // The size is set again in onStart once the dialog is shown.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(dismissable)
        return dialog
    }

    /**
     * Records the value so onCreateDialog and onStart can reapply it to the dialog itself.
     */
    override fun setCancelable(cancelable: Boolean) {
        dismissable = cancelable
        super.setCancelable(cancelable)
    }


    override fun onStart() {
        super.onStart()
        dialog?.apply {
            window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(dismissable)
            setOnCancelListener { onCancel?.invoke() }
        }
    }

    fun enableButton() {
        binding.btDialogEnable.isEnabled = true
    }

    fun disableButton() {
        binding.btDialogEnable.isEnabled = false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Throws a NullPointerException when called before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        _binding = FragmentPermissionBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the binding does not outlive the destroyed view.
        _binding = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This goes through the overridden setCancelable, so dismissable also becomes false and
        // onStart keeps the dialog non-cancelable.
        isCancelable = false
        // The type is reloaded from the arguments, which setType keeps current. Throws if the
        // fragment was not built with newInstance.
        currentType = requireArguments().getInt(KEY_TYPE)

        headerResource?.let {
            binding.ivHeader.setImageResource(it)
        }

        // Taps within one second of an accepted tap are ignored by setSingleOnClickListener.
        binding.btDialogEnable.setSingleOnClickListener {
            onPositiveClick?.invoke(currentType)
        }

        binding.permissionAlert.btOk.setSingleOnClickListener {
            onPositiveClick?.invoke(currentType)
        }

        binding.permissionAlert.btCancel.setSingleOnClickListener {
            // For the GPS card, onCancel takes over if set; otherwise, as for every other type,
            // the host activity is finished.
            if (currentType == PermissionType.GPS_PERMISSION.ordinal) {
                onCancel?.let { onCancelCallback ->
                    onCancelCallback.invoke()
                } ?: activity?.finish()

            } else {
                activity?.finish()
            }
        }
        binding.ivSettings.setSingleOnClickListener {
            onSettingsClick?.invoke()
        }
        changeModeView()
    }

    fun setHeader(resource: Int) {
        headerResource = resource
    }

    fun setType(type: Int) {
        currentType = type
        // The ordinal is also kept in the arguments, so onViewCreated reloads the latest value.
        arguments?.putInt(KEY_TYPE, type)
        // Before the fragment is added, onViewCreated applies the stored type instead.
        if (isAdded) changeModeView()
    }


    override fun onResume() {
        super.onResume()
        binding.ripple.startRippleAnimation()
    }

    override fun onPause() {
        super.onPause()
        binding.ripple.stopRippleAnimation()
    }

    private fun changeModeView() {
        val appName = getString(R.string.razer_chroma_name)
        TransitionManager.beginDelayedTransition(binding.permissionRoot)
        // An ordinal matching none of the three branches leaves the views as they are.
        when (currentType) {
            PermissionType.BLUETOOTH.ordinal -> {

                binding.groupPermission.visibility = View.VISIBLE
                binding.cardGps.visibility = View.GONE
                binding.tvDialogTitle.text = getString(R.string.permission_bluetooth_required)
                binding.ivDialogImage.setImageResource(R.drawable.ic_bluetooth_group)
                binding.tvDialogMessage.text = getString(R.string.permission_bluetooth_required_desc)
                binding.btDialogEnable.text = getString(R.string.permission_bluetooth_enable)
            }
            PermissionType.GPS_PERMISSION.ordinal -> {
                binding.groupPermission.visibility = View.GONE
                binding.cardGps.visibility = View.VISIBLE
                binding.permissionAlert.tvTitle.text = getString(R.string.permission_location_enable)
                // The app name string is formatted into the location message.
                binding.permissionAlert.tvMessage.text = getString(R.string.permission_location_required_desc, appName)
                binding.permissionAlert.btCancel.text = getString(R.string.cancel)
            }
            PermissionType.LOCATION_ENABLED.ordinal -> {
                binding.groupPermission.visibility = View.VISIBLE
                binding.cardGps.visibility = View.GONE
                binding.tvDialogTitle.text = getString(R.string.permission_bluetooth_location)
                binding.tvDialogMessage.text = getString(R.string.permission_bluetooth_location_desc)
                binding.btDialogEnable.text = getString(R.string.permission_bluetooth_location_enable)
                binding.ivDialogImage.setImageResource(R.drawable.ic_location_group)
            }
        }
    }

    fun setContent(
        title: String = "",
        message: String = "",
        enableButtonText: String = "",
        type: PermissionType = PermissionType.BLUETOOTH
    ) {
        binding.tvDialogTitle.text = title
        binding.tvDialogMessage.text = message
        binding.btDialogEnable.text = enableButtonText
        // Unlike setType, this neither updates the arguments nor calls changeModeView, so a
        // rebuilt view reads back the earlier type.
        currentType = type.ordinal
    }

    companion object {


        private const val KEY_TYPE = "permissionType"

        /**
         *  styleTheme : to set dialog theme, default R.style.DialogTheme
         **/
        fun newInstance(styleTheme: Int = R.style.DialogTheme, permissionType: Int = PermissionType.BLUETOOTH.ordinal): BtPermissionDialogFragment = BtPermissionDialogFragment().apply {
            setStyle(STYLE_NORMAL, styleTheme)
            arguments = Bundle().apply { putInt(KEY_TYPE, permissionType) }
            // Keeps this instance across configuration changes, so the callbacks and header stored
            // in fields are not lost.
            retainInstance = true
        }

    }
}
