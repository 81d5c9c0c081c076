/*
 * Shows the remove-device page by reusing the first-pairing layout with its own title, description
 * and image. It hides the extra message and shows the cancel button, whose taps go to the host
 * through buttonClick.
 */
package com.daltanor.chromaconfigurator.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.databinding.FragmentPairingOneBinding
import com.daltanor.commonbluetooth.base.bluetooth.view.dialog.setSingleOnClickListener

class RemovePairFragment : Fragment() {

    private var _binding: FragmentPairingOneBinding? = null
    private val binding get() = checkNotNull(_binding)
    /**
     * Set by the host; if it is null when btCancel is tapped, the tap does nothing.
     */
    var buttonClick:(()-> Unit)? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPairingOneBinding.inflate(inflater, container, false)
        return binding.root
    }
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tvTitle.text = getString(R.string.remove_a_device)
        binding.tvMessage.text = getString(R.string.remove_description)
        // The shared layout's extra message is used only by the welcome page, so it is hidden
        // here.
        binding.tvMessageExtra.isVisible = false
        // Made visible here because this page is the one that uses it.
        binding.btCancel.isVisible = true
        binding.btCancel.setSingleOnClickListener {
            buttonClick?.invoke()
        }

        binding.ivAddNewDevice.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_remove_device))
    }
}
