/*
 * Shows a full-screen dialog that asks the user to grant a Bluetooth or location permission, or to
 * switch location on, with the screen chosen by an integer type that matches a PermissionType
 * ordinal. newInstance stores the type in the arguments. onViewCreated reads it back, wires the
 * buttons to the host's lambdas and renders it through changeModeView, and setType can switch the
 * screen later. The binding exists only between onCreateView and onDestroyView, so enableButton,
 * disableButton and setContent work only in that window.
 */
package com.daltanor.chromaconfigurator.view.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.transition.TransitionManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.databinding.FragmentPermissionBinding
import com.daltanor.commonbluetooth.base.bluetooth.PermissionType
import com.daltanor.commonbluetooth.base.bluetooth.view.dialog.setSingleOnClickListener

class BtPermissionDialogFragment : DialogFragment() {

    private var _binding: FragmentPermissionBinding? = null
    /**
     * Throws IllegalStateException when read before onCreateView or after onDestroyView.
     */
    private val binding get() = checkNotNull(_binding)


    private var headerResource: Int? = null
    /**
     * newInstance sets this directly and setCancelable copies into it; onCreateDialog applies it
     * to the Dialog it builds, and onViewCreated later overwrites it with false.
     */
    private var mDismissible = false

    /**
     * Holds a PermissionType ordinal; this default lasts only until onViewCreated reads the
     * arguments.
     */
    private var currentType: Int = 1

    /**
     * Receives currentType, so the host can tell which permission or setting the user agreed to.
     */
    var onPositiveClick: ((Int) -> Unit)? = null

    var onCancel: (() -> Unit)? = null

    var onBackPressed: (() -> Unit)? = null

    fun enableButton() {
        binding.btDialogEnable.isEnabled = true
    }
    fun disableButton() {
        binding.btDialogEnable.isEnabled = false
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onStart() {
        super.onStart()
        // Runs after onViewCreated's setCancelable(false), so the Dialog itself ends up cancelable
        // while the fragment flag stays false. Cancel events reach onCancel, but back presses do
        // not, because the Dialog from onCreateDialog overrides onBackPressed.
        dialog?.setCancelable(true)
        dialog?.setOnCancelListener {
            onCancel?.invoke()
        }
    }

    override fun setCancelable(cancelable: Boolean) {
        // Recorded so a Dialog created later in onCreateDialog starts with the same setting.
        mDismissible = cancelable
        super.setCancelable(cancelable)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPermissionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        headerResource?.let {
            binding.ivHeader.setImageResource(it)
        }

        setCancelable(false)
        // requireArguments throws if the fragment was not given arguments, and getInt yields 0 if
        // the key is absent; newInstance always puts it.
        currentType = requireArguments().getInt(KEY_TYPE)

        // The enable button and the location card's OK button both send the same current type to
        // onPositiveClick.
        binding.btDialogEnable.setSingleOnClickListener {
            onPositiveClick?.invoke(currentType)
        }

        binding.alertCustom.btOk.setSingleOnClickListener {
            onPositiveClick?.invoke(currentType)
        }

        binding.alertCustom.btCancel.setSingleOnClickListener {
            onCancel?.invoke()
        }

        binding.ivSettings.setSingleOnClickListener {
            onSettingsClick?.invoke()
        }
        changeModeView()
    }

    fun setHeader(resource: Int) {
        this.headerResource = resource
    }
    
    var onSettingsClick: (()->Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The anonymous subclass sends system back to the host's onBackPressed lambda instead of
        // letting the Dialog handle it; the window is then made title-less and full-screen.
        return object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                onBackPressed?.invoke()
            }
        }.apply {
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            setCancelable(mDismissible)
        }
    }

    override fun onResume() {
        super.onResume()
        // The ripple runs only while the fragment is resumed and is stopped again in onPause.
        binding.ripple.startRippleAnimation()

    }
    override fun onPause() {
        super.onPause()
        binding.ripple.stopRippleAnimation()
    }

    fun getType(): Int {
        return currentType
    }

    /**
     * Writing into the arguments means a recreated view reads the new type in onViewCreated.
     */
    fun setType(type: Int) {
        this.currentType = type
        arguments?.putInt(KEY_TYPE, type)
        // Re-renders at once when a view exists; otherwise onViewCreated renders it.
        if (_binding != null) changeModeView()
    }


    private fun changeModeView() {
        try {
            // Visibility changes below are animated inside permissionRoot. The four permission
            // types show groupPermission and hide cardGps, while LOCATION_ENABLED does the
            // opposite and fills the alert card. A type that matches no branch leaves the screen
            // as it was.
            TransitionManager.beginDelayedTransition(binding.permissionRoot)
            Log.e("currentType", "$currentType")
            when (currentType) {
                PermissionType.BLUETOOTH.ordinal -> {
                    binding.groupPermission.visibility = View.VISIBLE
                    binding.cardGps.visibility = View.GONE
                    binding.tvDialogTitle?.text = getString(R.string.permission_bluetooth_required)
                    binding.ivDialogImage?.setImageResource(R.drawable.ic_bluetooth_group)
                    binding.tvDialogMessage?.let {
                        it.text = getString(R.string.permission_bluetooth_required_desc)
                    }

                    binding.btDialogEnable.setText(getString(R.string.permission_bluetooth_enable))
                }
                // BLUETOOTH_CONNECT and BLUETOOTH_SCAN render identical text, image and button
                // label. For example, setType(PermissionType.BLUETOOTH_SCAN.ordinal) shows the
                // connect title.
                PermissionType.BLUETOOTH_CONNECT.ordinal -> {
                    binding.groupPermission.visibility = View.VISIBLE
                    binding.cardGps.visibility = View.GONE
                    binding.tvDialogTitle?.text = getString(R.string.permission_bluetooth_connect_title)
                    binding.ivDialogImage?.setImageResource(R.drawable.ic_bluetooth_group)
                    binding.tvDialogMessage?.let {
                        it.text = getString(R.string.permission_bluetooth_connect_desc)
                    }

                    binding.btDialogEnable?.let {
                        it.setText(getString(R.string.permission_location_allow))
                    }


                }
                PermissionType.BLUETOOTH_SCAN.ordinal -> {
                    binding.groupPermission.visibility = View.VISIBLE
                    binding.cardGps.visibility = View.GONE
                    binding.tvDialogTitle?.text = getString(R.string.permission_bluetooth_connect_title)
                    binding.ivDialogImage?.setImageResource(R.drawable.ic_bluetooth_group)
                    binding.tvDialogMessage?.let {
                        it.text = getString(R.string.permission_bluetooth_connect_desc)
                    }

                    binding.btDialogEnable?.let {
                        it.setText(getString(R.string.permission_location_allow))
                    }

                }
                PermissionType.GPS_PERMISSION.ordinal -> {
                    binding.groupPermission.visibility = View.VISIBLE
                    binding.cardGps.visibility = View.GONE
                    binding.tvDialogTitle?.text = getString(R.string.permission_bluetooth_location)
                    binding.tvDialogMessage?.text =
                        getString(R.string.permission_bluetooth_location_desc)
                    binding.btDialogEnable?.setText(getString(R.string.permission_bluetooth_location_enable))
                    binding.ivDialogImage?.setImageResource(R.drawable.ic_location_group)
                }
                PermissionType.LOCATION_ENABLED.ordinal -> {
                    binding.groupPermission.visibility = View.GONE
                    binding.cardGps.visibility = View.VISIBLE
                    binding.alertCustom.tvTitle?.setText(getString(R.string.permission_location_enable))
                    // The app name is formatted into the description string.
                    binding.alertCustom.tvMessage?.setText(getString(R.string.permission_location_required_desc, getString(R.string.app_name)))
                    binding.alertCustom.btCancel?.setText(getString(R.string.cancel))
                }

            }
        } catch (e: Exception) {
            // Any failure while rendering is logged and the hosting activity is finished.
            Log.e("BtPermissionDialog", "changeModeView failed", e)
            activity?.finish()
        }

    }

    // For custom Dialog message content
    fun setContent(title: String="", message: String="", enableButtonText: String="", type: PermissionType=PermissionType.BLUETOOTH) {
        // Overwrites the texts without calling changeModeView, so a later setType or a recreated
        // view replaces them. The type is not written to the arguments either.
        binding.tvDialogTitle?.text = title
        binding.tvDialogMessage?.text = message
        binding.btDialogEnable?.setText(enableButtonText)
        currentType = type.ordinal
    }

    companion object {
        private const val KEY_TYPE = "permissionType"
        /**
         * For example, newInstance(permissionType = PermissionType.GPS_PERMISSION.ordinal) puts
         * that ordinal under KEY_TYPE, and onViewCreated later reads it and renders the
         * location-permission screen.
         */
        fun newInstance(
            styleTheme: Int = R.style.DialogTheme,
            permissionType: Int = PermissionType.BLUETOOTH.ordinal,
            dismissible: Boolean = false
        ): BtPermissionDialogFragment {
            return BtPermissionDialogFragment().apply {
                val bundle = Bundle()
                bundle.putInt(KEY_TYPE, permissionType)
                setStyle(STYLE_NORMAL, styleTheme)
                arguments = bundle
                retainInstance = true
                mDismissible = dismissible
            }
        }
    }
}
