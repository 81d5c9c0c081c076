/*
 * A full-screen-style tutorial dialog pages through two fragments in a ViewPager built on
 * childFragmentManager. The RemovePairFragment page gets a callback that dismisses the dialog. The
 * view binding exists only from onCreateView to onDestroyView.
 */
package com.daltanor.chromaconfigurator.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.databinding.FramentTutorialBinding
import com.daltanor.chromaconfigurator.view.adapter.PagerAdapter
import com.daltanor.chromaconfigurator.view.fragments.FirstParingFragment
import com.daltanor.chromaconfigurator.view.fragments.RemovePairFragment

class FirstPairingDialog : DialogFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; binding throws outside that span.
     */
    private var _binding: FramentTutorialBinding? = null

    private val binding get() =  _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FramentTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the fragment does not keep a destroyed view alive.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // childFragmentManager ties the pages to this dialog's own lifecycle.
        val adapter = PagerAdapter(childFragmentManager)
        adapter.addFragment(0, FirstParingFragment(), "")
        // Both pages are added with 0 as the first argument; this page's button dismisses the
        // dialog.
        adapter.addFragment(0, RemovePairFragment().also {
            it.buttonClick = { buttonClick() }
        }, "")
        binding.viewPager.adapter = adapter
    }

    interface OnTutorialListener {
        fun onButtonClick()
    }

    internal fun buttonClick() {
        dismiss()
    }

    companion object {

        /**
         * The theme is set before the dialog is created, and the arguments bundle is empty.
         */
        fun newInstance(): FirstPairingDialog {
            val fragment = FirstPairingDialog()
            val args = Bundle()
            fragment.arguments = args
            fragment.setStyle(STYLE_NORMAL, R.style.AlertDialogPairing)
            return fragment
        }
    }
}
