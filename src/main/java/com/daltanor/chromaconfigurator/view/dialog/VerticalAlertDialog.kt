/*
 * A configurable alert dialog is built with newInstance, which stores the title, message and a
 * layout flag in arguments. Chained setters then store button texts, colors and visibility in
 * plain fields. onViewCreated reads the arguments and applies every field to the binding once,
 * through setUpAlertView. It wires each button to dismiss and then call its callback with
 * dialogType. showProgress and hideProgress later swap the buttons for the dotted progress bar in
 * the live dialog.
 */
package com.daltanor.chromaconfigurator.view.dialog

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.dorlaren.utils.setSingleOnClickListener
import com.google.android.material.card.MaterialCardView
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.databinding.FragmentAlertVerticalButtonsBinding

class VerticalAlertDialog : DialogFragment() {

    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private var _binding: FragmentAlertVerticalButtonsBinding? = null

    /**
     * Holds VISIBLE or GONE; setUpAlertView applies it, and hideProgress restores it afterwards.
     */
    private var cancelVisibility = View.VISIBLE
    private var okVisibility = View.VISIBLE

    /**
     * Callbacks get dialogType so one handler can tell dialogs apart; a null callback means the
     * button only dismisses. Unlike arguments, these fields are not restored when the framework
     * recreates the fragment.
     */
    var onPositiveClick: ((String) -> Unit)? = null
    var onNegativeClick: ((String) -> Unit)? = null
    private var userVerticalButtonLayout: Boolean = false
    private var title: String? = ""
    private var message: String? = ""
    private var negativeTxt = ""
    private var positiveTxt = ""
    private var positiveTxtColor: Int = Color.WHITE
    private var negativeTxtColor: Int = Color.WHITE
    private var titleColor: Int = Color.WHITE
    private var messageColor: Int = Color.WHITE
    private var negativeTintColor: Int = Color.BLACK
    private var positiveTintColor: Int = Color.GREEN
    private var dialogType: String = DEFAULT

    /**
     * Setters return this for chaining and take effect only if called before the view is created,
     * since the values are applied once in setUpAlertView.
     */
    fun setPositiveText(text: String): VerticalAlertDialog {
        positiveTxt = text
        return this
    }

    fun setPositiveTextColor(textColor: Int): VerticalAlertDialog {
        positiveTxtColor = textColor
        return this
    }
    fun setNegativeTextColor(textColor: Int): VerticalAlertDialog {
        negativeTxtColor = textColor
        return this
    }
    fun setTitleTextColor(textColor: Int): VerticalAlertDialog {
        titleColor = textColor
        return this
    }
    fun setMessageTextColor(textColor: Int): VerticalAlertDialog {
        messageColor = textColor
        return this
    }

    fun setPositiveTintColor(tintColor: Int): VerticalAlertDialog {
        positiveTintColor = tintColor
        return this
    }
    fun setNegativeTintColor(tintColor: Int): VerticalAlertDialog {
        negativeTintColor = tintColor
        return this
    }

    fun setNegativeText(text: String): VerticalAlertDialog {
        negativeTxt = text
        return this
    }

    /**
     * GONE frees the button's space, and setUpAlertView then shrinks the other button to wrap
     * content.
     */
    fun showNegativeButton(willShow: Boolean): VerticalAlertDialog {
        cancelVisibility = if (willShow) View.VISIBLE else View.GONE
        return this
    }

    fun showPositiveButton(willShow: Boolean): VerticalAlertDialog {
        okVisibility = if (willShow) View.VISIBLE else View.GONE
        return this
    }

    /**
     * Returns Unit, so this cannot be chained with the setters.
     */
    fun dialogType(type: String) {
        dialogType = type
    }

    /**
     * Views are found through the dialog with null-safe calls, so this does nothing before the
     * dialog exists; INVISIBLE keeps the buttons' space so the layout does not jump.
     */
    fun showProgress() {
        dialog?.findViewById<DottedProgressBar>(R.id.dottedProgress)?.visibility = View.VISIBLE
        dialog?.findViewById<MaterialCardView>(R.id.btCancel)?.visibility = View.INVISIBLE
        dialog?.findViewById<MaterialCardView>(R.id.btOk)?.visibility = View.INVISIBLE
    }

    fun hideProgress() {
        dialog?.findViewById<DottedProgressBar>(R.id.dottedProgress)?.visibility = View.GONE
        // Restores the configured visibility rather than VISIBLE, so a button hidden by the caller
        // stays hidden.
        dialog?.findViewById<MaterialCardView>(R.id.btCancel)?.visibility = cancelVisibility
        dialog?.findViewById<MaterialCardView>(R.id.btOk)?.visibility = okVisibility
    }

    private val binding get() =  _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Missing arguments give false.
        userVerticalButtonLayout = arguments?.getBoolean(KEY_BUTTON_LAYOUT, false) ?: false
        _binding = FragmentAlertVerticalButtonsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Re-read from arguments each time the view is created, replacing the field defaults.
        title = arguments?.getString(KEY_TITLE)
        message = arguments?.getString(KEY_MSG)
        setUpAlertView()
        // Dismisses first, so the callback runs after the dialog has been asked to close.
        binding.btCancel.setSingleOnClickListener {
            dismiss()
            onNegativeClick?.invoke(dialogType)
        }
        binding.btOk.setSingleOnClickListener {
            dismiss()
            onPositiveClick?.invoke(dialogType)
        }
    }

    private fun setUpAlertView() {
        binding.tvTitle.text = title
        // The message is parsed as HTML, so its tags render as formatting.
        binding.tvMessage.text = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
        // An empty text keeps the label defined in the layout.
        if (negativeTxt.isNotEmpty()) binding.btCancel.setText(negativeTxt)
        if (positiveTxt.isNotEmpty()) binding.btOk.setText(positiveTxt)
        //set size
        if (cancelVisibility == View.GONE) binding.btOk.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        if (okVisibility == View.GONE) binding.btCancel.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        //set visibility
        binding.btCancel.visibility = cancelVisibility
        binding.btOk.visibility = okVisibility

        binding.tvTitle.setTextColor(titleColor)
        binding.tvMessage.setTextColor(messageColor)
        binding.btOk.setTextColor(positiveTxtColor)
        binding.btCancel.setTextColor(negativeTxtColor)
        // A single-color ColorStateList gives every button state the same tint.
        binding.btOk.backgroundTintList = ColorStateList.valueOf(positiveTintColor)
        binding.btCancel.backgroundTintList = ColorStateList.valueOf(negativeTintColor)
    }

    companion object {
        /**
         * Passed to the callbacks when dialogType is never called.
         */
        const val DEFAULT = "default"
        private const val KEY_TITLE = "title"
        private const val KEY_MSG = "message"
        private const val KEY_BUTTON_LAYOUT = "buttonLayout"

        fun newInstance(title: String,
                        message: String,
                        userVerticalButtonLayout: Boolean = false
        ): VerticalAlertDialog {
            val fragment = VerticalAlertDialog()
            val args = Bundle()
            args.putString(KEY_TITLE, title)
            args.putString(KEY_MSG, message)
            args.putBoolean(KEY_BUTTON_LAYOUT, userVerticalButtonLayout)
            fragment.arguments = args
            fragment.setStyle(STYLE_NORMAL, R.style.AlertDialog)
            return fragment
        }
    }
}
