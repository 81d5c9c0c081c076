/*
 * Shows an alert card with a title, an HTML-formatted message, up to two buttons and an optional
 * dotted progress indicator. newInstance puts the title and message into the arguments and applies
 * the dialog theme. The caller then chains the setters to configure texts, colors and button
 * visibility before the view exists, because setUpAlertView reads those fields only once, in
 * onViewCreated. A button click passes the string set by dialogType to onNegativeClick or
 * onPositiveClick. The negative button dismisses the dialog first, while the positive one leaves
 * it open so the caller can call showProgress and later hideProgress or dismiss.
 */
package com.daltanor.commonuicomponent.custom

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.daltanor.commonuicomponent.utils.setSingleOnClickListener
import com.daltanor.commonuicomponents.R
import com.daltanor.commonuicomponents.databinding.UiFragmentDialogBinding

class RazerAlertDialog : DialogFragment() {

    private var title: String? = ""
    private var message: String? = ""
    private var negativeTxt: String = ""
    private var positiveTxt: String = ""
    /**
     * Initial visibility of the dotted progress indicator, applied once in setUpAlertView.
     */
    private var dotProgressVisiblity = View.GONE
    private var positiveTxtColor: Int = Color.WHITE
    private var negativeTxtColor: Int = Color.WHITE
    private var cardBackgroundColor: Int = Color.WHITE
    private var titleColor: Int = Color.WHITE
    private var messageColor: Int = Color.WHITE
    private var negativeTintColor = Color.BLACK
    private var positiveTintColor = Color.GREEN
    /**
     * Tag handed back to both click callbacks so that one listener can tell dialogs apart; it
     * defaults to DEFAULT.
     */
    private var dialogType = DEFAULT
    /**
     * Configured button visibilities; hideProgress reuses them to restore the buttons after
     * showProgress.
     */
    private var cancelVisibility = View.VISIBLE
    private var okVisibility = View.VISIBLE


    //region set these properties before dialog is created

    fun setPositiveText(text: String): RazerAlertDialog {
        this.positiveTxt = text
        return this
    }

    /**
     * Takes a View visibility constant, e.g. View.VISIBLE to show the progress as soon as the
     * dialog appears.
     */
    fun setDottedVisibility(visibility: Int): RazerAlertDialog {
        this.dotProgressVisiblity = visibility
        return this
    }

    fun setPositiveTextColor(textColor: Int): RazerAlertDialog {
        this.positiveTxtColor = textColor
        return this
    }

    fun setNegativeTextColor(textColor: Int): RazerAlertDialog {
        this.negativeTxtColor = textColor
        return this
    }

    fun setTitleTextColor(textColor: Int): RazerAlertDialog {
        this.titleColor = textColor
        return this
    }

    fun setMessageTextColor(textColor: Int): RazerAlertDialog {
        this.messageColor = textColor
        return this
    }

    fun setPositiveTintColor(tintColor: Int): RazerAlertDialog {
        this.positiveTintColor = tintColor
        return this
    }

    fun setNegativeTintColor(tintColor: Int): RazerAlertDialog {
        this.negativeTintColor = tintColor
        return this
    }

    fun setNegativeText(text: String): RazerAlertDialog {
        this.negativeTxt = text
        return this
    }

    /**
     * Passing View.GONE also makes the positive button wrap its content in setUpAlertView.
     */
    fun setNegativeButtonVisibility(visibility: Int): RazerAlertDialog {
        this.cancelVisibility = visibility
        return this
    }

    fun setPositiveButtonVisibility(visibility: Int): RazerAlertDialog {
        this.okVisibility = visibility
        return this
    }

    fun setAlertBackgroundColor(bgColor: Int): RazerAlertDialog {
        this.cardBackgroundColor = bgColor
        return this
    }

    //endregion

    private var _binding: UiFragmentDialogBinding? = null
    /**
     * Throws if it is read before onCreateView, so showProgress and hideProgress need the view to
     * exist.
     */
    private val binding get() = _binding!!
    var onPositiveClick: ((dialogType: String) -> Unit)? = null
    var onNegativeClick: ((dialogType: String) -> Unit)? = null
    /**
     * Unlike the setters this does not chain; the click handlers read the field at click time, so
     * it can still be changed after the dialog is shown.
     */
    fun dialogType(type: String){
        this.dialogType = type
    }
    /**
     * INVISIBLE rather than GONE keeps the buttons' space, so the card keeps its size while the
     * progress shows.
     */
    fun showProgress(){
        binding.dottedProgress.visibility = View.VISIBLE
        binding.btCancel.visibility = View.INVISIBLE
        binding.btOk.visibility = View.INVISIBLE
    }

    fun hideProgress(){
        binding.dottedProgress.visibility = View.GONE
        binding.btCancel.visibility = cancelVisibility
        binding.btOk.visibility = okVisibility
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = UiFragmentDialogBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Title and message come from the arguments Bundle, while every other setting comes from
        // plain fields.
        title = arguments?.getString(KEY_TITLE)
        message = arguments?.getString(KEY_MSG)
        setUpAlertView()
        // Dismisses before invoking the callback, so the dialog is already closing when the caller
        // reacts.
        binding.btCancel.setSingleOnClickListener {
            dismiss()
            onNegativeClick?.invoke(dialogType)
        }
        // Does not dismiss; ending the dialog after a positive click is left to the callback.
        binding.btOk.setSingleOnClickListener {
            onPositiveClick?.invoke(dialogType)
        }
    }

    private fun setUpAlertView() {
        binding.alertCard.setCardBackgroundColor(cardBackgroundColor)
        binding.tvTitle.text = title
        // Flag 0 is the legacy HTML mode, so tags in the message, such as bold, render as styled
        // text.
        binding.tvMessage.text = Html.fromHtml(message, 0)
        // An empty string keeps the label defined in the layout.
        if (negativeTxt.isNotEmpty()) {
            binding.btCancel.text = negativeTxt
        }
        if (positiveTxt.isNotEmpty()) {
            binding.btOk.text = positiveTxt
        }
        binding.dottedProgress.visibility = dotProgressVisiblity
        // With only one button shown, it is sized to its content
        if (cancelVisibility == View.GONE){
            binding.btOk.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        if (okVisibility == View.GONE){
            binding.btCancel.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        binding.btCancel.visibility = cancelVisibility
        binding.btOk.visibility = okVisibility
        binding.tvTitle.setTextColor(titleColor)
        binding.tvMessage.setTextColor(messageColor)
        binding.btOk.setTextColor(positiveTxtColor)
        binding.btCancel.setTextColor(negativeTxtColor)
        // valueOf applies the same tint in every button state, including pressed and disabled.
        binding.btOk.backgroundTintList = ColorStateList.valueOf(positiveTintColor)
        binding.btCancel.backgroundTintList = ColorStateList.valueOf(negativeTintColor)
    }


    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_MSG = "message"
        /**
         * Public so that callers can compare it against the tag passed to the click callbacks.
         */
        const val DEFAULT = "default"

        fun newInstance(
            title: String,
            message: String
        ): RazerAlertDialog {
            val frag = RazerAlertDialog()
            val args = Bundle()
            args.putString(KEY_TITLE, title)
            args.putString(KEY_MSG, message)
            frag.arguments = args
            // setStyle takes effect only if it is called before the dialog is created, which is
            // why it is applied here.
            val dialogTheme = R.style.RazerAlertDialog
            frag.setStyle(STYLE_NORMAL,dialogTheme)
            return frag
        }


    }
}
