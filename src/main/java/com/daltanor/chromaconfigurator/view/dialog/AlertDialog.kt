/*
 * Shows a dialog fragment with a title, an HTML-formatted message and up to two card buttons.
 * Title and message travel in the arguments bundle built by newInstance. Text, colors, tints and
 * button visibility live in plain fields set through chained setters. setUpAlertView reads those
 * fields once, during onViewCreated, so the setters must be called before the dialog is shown.
 * Each button dismisses the dialog and then passes dialogType to its callback. showProgress and
 * hideProgress swap the buttons for a progress bar while the dialog is on screen.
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
import com.daltanor.chromaconfigurator.databinding.FragmentPermissionAlertBinding

class AlertDialog : DialogFragment() {

    private var _binding: FragmentPermissionAlertBinding? = null
    private var title: String? = ""
    private var message: String? = ""
    private var userVerticalButtonLayout: Boolean = false

    private var negativeTxt:String = ""
    private var positiveTxt:String = ""

    /**
     * -1 as a color int is 0xFFFFFFFF, opaque white, and it is applied as-is when no color setter
     * is called.
     */
    private var positiveTxtColor :Int = -1
    private var negativeTxtColor :Int = -1
    private var titleColor :Int = -1
    private var messageColor :Int = -1

    private var negativeTintColor :Int = Color.BLACK
    private var positiveTintColor :Int = Color.GREEN

    /**
     * hideProgress also reads these values, so a button hidden here stays GONE after the progress
     * bar goes away.
     */
    private var cancelVisibility:Int = View.VISIBLE
    private var okVisibility :Int = View.VISIBLE

    /**
     * Each callback receives dialogType, so one handler shared by several dialogs can tell them
     * apart.
     */
    var onPositiveClick: ((String) -> Unit)? = null
    var onNegativeClick: ((String) -> Unit)? = null

    /**
     * Like every setter here, this returns the same instance for chaining and only takes effect if
     * called before the view is created.
     */
    fun setPositiveText(text: String): AlertDialog {
        positiveTxt = text
        return this
    }

    fun setPositiveTextColor(textColor: Int): AlertDialog {
        positiveTxtColor = textColor
        return this
    }

    fun setNegativeTextColor(textColor: Int): AlertDialog {
        negativeTxtColor = textColor
        return this
    }

    fun setTitleTextColor(textColor: Int): AlertDialog {
        titleColor = textColor
        return this
    }

    fun setMessageTextColor(textColor: Int): AlertDialog {
        messageColor = textColor
        return this
    }

    fun setPositiveTintColor(tintColor: Int): AlertDialog {
        positiveTintColor = tintColor
        return this
    }

    fun setNegativeTintColor(tintColor: Int): AlertDialog {
        negativeTintColor = tintColor
        return this
    }

    fun setNegativeText(text: String): AlertDialog {
        negativeTxt = text
        return this
    }
    fun showNegativeButton(willShow:Boolean): AlertDialog {
        cancelVisibility = if (willShow){ View.VISIBLE }else {View.GONE}
        return this
    }
    fun showPositiveButton(willShow:Boolean): AlertDialog {
        okVisibility = if (willShow){ View.VISIBLE }else {View.GONE}
        return this
    }

    private var dialogType:String = DEFAULT
    fun dialogType(type:String){
        dialogType = type
    }

    /**
     * Does nothing until the dialog exists, because dialog and findViewById are null-safe.
     * INVISIBLE keeps the buttons' space, so the layout does not shift.
     */
    fun showProgress(){
        dialog?.findViewById<DottedProgressBar>(R.id.dottedProgress)?.visibility =View.VISIBLE
        dialog?.findViewById<MaterialCardView>(R.id.btCancel)?.visibility =View.INVISIBLE
        dialog?.findViewById<MaterialCardView>(R.id.btOk)?.visibility =View.INVISIBLE
    }

    fun hideProgress(){
        dialog?.findViewById<DottedProgressBar>(R.id.dottedProgress)?.visibility =View.GONE
        dialog?.findViewById<MaterialCardView>(R.id.btCancel)?.visibility =cancelVisibility
        dialog?.findViewById<MaterialCardView>(R.id.btOk)?.visibility =okVisibility
    }

    /**
     * Throws outside the span from onCreateView to onDestroyView, while _binding is null.
     */
    private val binding: FragmentPermissionAlertBinding
        get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        userVerticalButtonLayout = arguments?.getBoolean(KEY_BUTTON_LAYOUT) ?: false
        _binding = FragmentPermissionAlertBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = arguments?.getString(KEY_TITLE)
        message = arguments?.getString(KEY_MSG)
        setUpAlertView()
        // The dialog is dismissed before the callback runs, so the callback acts after the dialog
        // has started closing.
        binding.btCancel.setSingleOnClickListener {
            this.dismiss()
            onNegativeClick?.let { it(dialogType) }
        }
        binding.btOk.setSingleOnClickListener {
            this.dismiss()
            onPositiveClick?.let { it(dialogType) }
        }
    }

    private fun setUpAlertView() {
        binding.tvTitle.text = title
        // The message is parsed as HTML, so tags such as <b> render as styling rather than showing
        // as text.
        binding.tvMessage.text = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)

        // An empty string keeps the label defined in the layout.
        if (negativeTxt.isNotEmpty()){
            binding.btCancel.setText(negativeTxt)
        }
        if (positiveTxt.isNotEmpty()){
            binding.btOk.setText(positiveTxt)
        }

        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the remaining button sizes to its own text
        // instead of its layout width.
        if (cancelVisibility == View.GONE){
            binding.btOk.layoutParams.width = -2
        }

        if (okVisibility == View.GONE){
            binding.btCancel.layoutParams.width = -2
        }

        binding.btCancel.visibility = cancelVisibility
        binding.btOk.visibility = okVisibility

        binding.tvTitle.setTextColor(titleColor)
        binding.tvMessage.setTextColor(messageColor)
        binding.btOk.setTextColor(positiveTxtColor)
        binding.btCancel.setTextColor(negativeTxtColor)

        // valueOf gives a single tint for every state; the defaults are black for cancel and green
        // for OK.
        binding.btOk.backgroundTintList = ColorStateList.valueOf(positiveTintColor)
        binding.btCancel.backgroundTintList = ColorStateList.valueOf(negativeTintColor)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here and rebuilt in
        // onCreateView.
        _binding = null
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_MSG = "message"
        private const val KEY_BUTTON_LAYOUT = "buttonLayout"

        const val DEFAULT: String = "default"

        /**
         * Arguments go into a Bundle, which the framework keeps when it recreates the fragment.
         * setStyle applies R.style.AlertDialog before the dialog is created.
         */
        fun newInstance(title: String, message: String, userVerticalButtonLayout: Boolean = false): AlertDialog {
            val fragment = AlertDialog()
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
