/*
 * Hosts ChromaPickerFragment inside a full-screen dialog that has a toolbar and a notification
 * toggle. Callers must set the configuration and notification flag before the view is created,
 * because onViewCreated reads them once to attach the child fragment and draw the toggle. Tapping
 * the toggle writes the new flag into the selected zone's selected mode and passes that mode's
 * notification data to the host activity through ChromaPickerCommunicator. Closing by the toolbar
 * arrow or the back key reports the whole configuration to the host and then dismisses the dialog.
 */
package com.dorlaren.view.dialog

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.dorlaren.R
import com.dorlaren.databinding.CkFragmentChromaDialogBinding
import com.dorlaren.model.ChromaConfiguration
import com.dorlaren.utils.findFragmentById
import com.dorlaren.utils.replaceFragment
import com.dorlaren.view.fragments.ChromaPickerCommunicator
import com.dorlaren.view.fragments.ChromaPickerFragment

class ChromaPickerDialog : DialogFragment() {
    private var _binding: CkFragmentChromaDialogBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it at any other time throws.
     */
    private val binding get() = _binding!!

    private var chromaKitConfigData: ChromaConfiguration? = null
    private var communicator: ChromaPickerCommunicator? = null
    /**
     * Defaults to on and controls both the toggle's alpha and its content description.
     */
    private var isNotificationChecked: Boolean = true

    /**
     * Must be called before onViewCreated. If it is not, no child fragment is attached, and
     * neither the toggle nor the close actions report anything to the host.
     */
    fun setChromaConfiguration(config: ChromaConfiguration) {
        chromaKitConfigData = config
    }

    fun setIsNotificationEnabled(isEnabled: Boolean) {
        isNotificationChecked = isEnabled
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is Activity) {
            // The communicator is set only when the dialog is hosted by an activity; otherwise it
            // stays null and every call through it is skipped.
            communicator = context as ChromaPickerCommunicator
        }
    }

    override fun onDetach() {
        super.onDetach()
        communicator = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = CkFragmentChromaDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps the dialog from holding on to a destroyed view
        // hierarchy.
        _binding = null
    }

    private fun attachChromaFragment(chromaConfigurationData: ChromaConfiguration) {
        // Reuses a fragment already in the container, for example after recreation, so a new
        // instance is built only when the container is empty.
        val fragment = findFragmentById(R.id.chroma_container)
            ?: ChromaPickerFragment.newInstance(chromaConfigurationData)
        replaceFragment(R.id.chroma_container, fragment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpToolbar()
        setUpBackPress()

        chromaKitConfigData?.let {
            attachChromaFragment(it)
        }

        setUpNotification()
        binding.ivNotification.setOnClickListener {
            // The flag is flipped first so that both the redraw and the model update below use the
            // new value.
            isNotificationChecked = !isNotificationChecked
            setUpNotification()
            chromaKitConfigData?.let { config ->
                val chromaKitMode = config.chromaZoneList[config.selectedZoneIndex]
                    .chromaModeList[config.chromaZoneList[config.selectedZoneIndex].selectedModeIndex]
                chromaKitMode.notificationEnabled = isNotificationChecked
                val notificationProperty = config.chromaZoneList[config.selectedZoneIndex]
                    .chromaModeList[config.chromaZoneList[config.selectedZoneIndex].selectedModeIndex].notificationData
                notificationProperty.isNotificationChecked = isNotificationChecked
                communicator?.setNotification(notificationProperty)
            }
        }
    }

    private fun setUpNotification() {
        // The icon is fully opaque when notifications are on and dimmed to 0.3 when they are off.
        binding.ivNotification.alpha = if (isNotificationChecked) 1f else 0.3f
        binding.ivNotification.contentDescription = getString(if (isNotificationChecked) R.string.on else R.string.off)
    }

    private fun setUpToolbar() {
        binding.tvTitle.text = getString(R.string.notification)
        binding.toolbar.setNavigationIcon(R.drawable.ck_ic_arrow_back)
        binding.toolbar.setNavigationOnClickListener {
            chromaKitConfigData?.let {
                communicator?.onClose(it)
            }
            dismiss()
        }
        binding.tvTitle.setOnLongClickListener {
            Toast.makeText(requireContext(), "XXXXX", Toast.LENGTH_SHORT).show()
            return@setOnLongClickListener true
        }
    }

    private fun setUpBackPress() {
        dialog?.setOnKeyListener { _, keyCode, event ->
            if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                (event.action == KeyEvent.ACTION_UP)
            ) {
                chromaKitConfigData?.let {
                    communicator?.onClose(it)
                }
                dismiss()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
    }

    companion object {
        fun newInstance(bundle: Bundle): ChromaPickerDialog {
            val fragment = ChromaPickerDialog()
            fragment.arguments = bundle
            fragment.retainInstance = true
            // Stops outside touches and the default back handling from cancelling the dialog, so
            // every close goes through the toolbar arrow or the key listener, and both of those
            // report onClose first.
            fragment.isCancelable = false
            fragment.setStyle(STYLE_NORMAL, R.style.ChromaDialogTheme)
            return fragment
        }
    }
}
