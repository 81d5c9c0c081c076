/*
 * Shows the welcome page of the first-pairing flow by filling a shared pairing layout with a
 * title, a message, a styled extra message and an add-device image. The extra message is part two
 * in bold with a dark color, followed by part three in the default style.
 */
package com.daltanor.chromaconfigurator.view.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.databinding.FragmentPairingOneBinding

class FirstParingFragment : Fragment() {

    private var _binding: FragmentPairingOneBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any other access throws
     * IllegalStateException.
     */
    private val binding get() = checkNotNull(_binding)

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

        binding.tvTitle.text = getString(R.string.welcome)
        binding.tvMessage.text = getString(R.string.welcome_part_one)

        // Both spans cover index 0 to length, so the color and bold apply to the whole of part
        // two. EXCLUSIVE_EXCLUSIVE means text later inserted at either edge is not styled.
        val partTwo = SpannableString(getString(R.string.welcome_part_two)).apply {
            setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.ck_colorDarkBG)), 0, this.length, SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(StyleSpan(Typeface.BOLD), 0, this.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val partThree = SpannableString(getString(R.string.welcome_part_three))
        // concat keeps the spans of each part, so part three stays unstyled next to the bold part
        // two.
        binding.tvMessageExtra.text = TextUtils.concat(partTwo, partThree)

        binding.ivAddNewDevice.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_add_new_device))
    }
}
