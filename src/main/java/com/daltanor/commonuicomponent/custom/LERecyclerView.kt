/*
 * Wraps a RecyclerView with three overlay panels, for error, empty and loading states, all
 * inflated from one layout binding and switched purely by visibility. Default titles, descriptions
 * and icons come from XML attributes read in the constructor and are cached in private fields.
 * Each show call uses its arguments where given and otherwise falls back to those cached values.
 * Each private setter stores its value and hides its widget when that value is null or empty, or
 * when an icon id is -1 or 0. The panel switches never touch the list itself; only
 * hideRecyclerView changes its visibility.
 */
package com.daltanor.commonuicomponent.custom

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.daltanor.commonuicomponent.utils.setButtonTintListWithColor
import com.daltanor.commonuicomponent.utils.setSingleOnClickListener
import com.daltanor.commonuicomponents.R
import com.daltanor.commonuicomponents.databinding.UiCustomRecyclerLayoutBinding
import com.daltanor.commonuicomponents.databinding.UiRecyclerEmptyViewBinding
import com.daltanor.commonuicomponents.databinding.UiRecyclerErrorViewBinding
import com.daltanor.commonuicomponents.databinding.UiRecyclerLoadingViewBinding

class LERecyclerView : ConstraintLayout {
    /**
     * Attaching to this view adds the layout's children here. Because property initializers run
     * before the constructor body, the bindings already exist when the constructor calls the
     * setters.
     */
    private val binding =
        UiCustomRecyclerLayoutBinding.inflate(LayoutInflater.from(context), this, true)
    private val errorBinding: UiRecyclerErrorViewBinding = binding.customErrorView
    private val emptyBinding: UiRecyclerEmptyViewBinding = binding.customEmptyView
    private val loadingBinding: UiRecyclerLoadingViewBinding = binding.customProgressView

    val recyclerView: RecyclerView = binding.customRecyclerView

    /**
     * Assigned only in the constructor and recycled there, so it must not be read after
     * construction.
     */
    private val typedArray: TypedArray?

    private var errorText: String? = ""
    private var errorDesText: String? = ""
    private var errorBtText: String? = ""
    /**
     * -1 is the "no icon" sentinel, matching the default passed to getResourceId below.
     */
    private var errorIcon: Int? = -1
    private var emptyText: String? = ""
    private var emptyDes: String? = ""
    private var emptyIcon: Int? = -1

    /**
     * Only the error title, error icon, empty title, empty description and empty icon come from
     * XML. The error description and button text start as "" and stay hidden until showErrorView
     * supplies them.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        typedArray = if (attrs != null) context.obtainStyledAttributes(attrs, R.styleable.LERecyclerView) else null

        if (typedArray != null) {
            try {
                setErrorText(typedArray.getString(R.styleable.LERecyclerView_ler_errorText))

                // The array is non-null at this point, so the block always runs. getResourceId
                // yields -1 when the attribute is absent, which setErrorIcon treats as no image.
                setErrorIcon(typedArray.useOrDefault(-1) {
                    getResourceId(R.styleable.LERecyclerView_ler_errorIcon, -1)
                })

                setEmptyText(typedArray.getString(R.styleable.LERecyclerView_ler_emptyText))

                setEmptyDes(typedArray.getString(R.styleable.LERecyclerView_ler_emptyDes))

                setEmptyIcon(typedArray.useOrDefault(-1) {
                    getResourceId(R.styleable.LERecyclerView_ler_emptyIcon, -1)
                })

            } finally {
                // The finally block releases the array even if one of the setters above throws.
                typedArray.recycle()
            }
        }

    }

    private fun setErrorText(txt: String?) {
        errorText = txt
        if (txt.isNullOrEmpty()) {
            errorBinding.emptyTitle.visibility = GONE
        } else {
            errorBinding.emptyTitle.visibility = VISIBLE
            errorBinding.emptyTitle.text = txt
        }
    }

    private fun setErrorDesText(txt: String?) {
        errorDesText = txt
        if (txt.isNullOrEmpty()) {
            errorBinding.emptyDescription.visibility = GONE
        } else {
            errorBinding.emptyDescription.visibility = VISIBLE
            errorBinding.emptyDescription.text = txt
        }
    }

    private fun setErrorBtText(txt: String?) {
        errorBtText = txt
        if (txt.isNullOrEmpty()) {
            errorBinding.errorButton.visibility = GONE
        } else {
            errorBinding.errorButton.visibility = VISIBLE
            errorBinding.errorButton.text = txt
        }
    }

    private fun setErrorIcon(iconRes: Int?) {
        errorIcon = iconRes
        // 0 is Android's null resource id. Like the -1 sentinel, it hides the image instead of
        // loading a resource.
        if (iconRes == -1 || iconRes == 0) {
            errorBinding.emptyImage.visibility = GONE
        } else {
            errorBinding.emptyImage.visibility = VISIBLE
            errorBinding.emptyImage.setImageResource(iconRes!!)
        }
    }

    private fun setEmptyText(txt: String?) {
        emptyText = txt
        if (txt.isNullOrEmpty()) {
            emptyBinding.emptyTitle.visibility = GONE
        } else {
            emptyBinding.emptyTitle.visibility = VISIBLE
            emptyBinding.emptyTitle.text = txt
        }
    }

    private fun setEmptyDes(txt: String?) {
        emptyDes = txt
        if (txt.isNullOrEmpty()) {
            emptyBinding.emptyDescription.visibility = GONE
        } else {
            emptyBinding.emptyDescription.visibility = VISIBLE
            emptyBinding.emptyDescription.text = txt
        }
    }

    private fun setEmptyIcon(iconRes: Int?) {
        emptyIcon = iconRes
        if (iconRes == -1 || iconRes == 0) {
            emptyBinding.emptyImage.visibility = GONE
        } else {
            emptyBinding.emptyImage.visibility = VISIBLE
            emptyBinding.emptyImage.setImageResource(iconRes!!)
        }
    }


    /**
     * Null arguments fall back to the cached values, and given ones replace the cache. For
     * example, showEmptyView("No items") keeps the earlier description and icon, and a later
     * showEmptyView() shows "No items" again.
     */
    fun showEmptyView(emptyMsg: String? = null, emptyDesMsg: String? = null, emptyImg: Int? = null) {
        setEmptyText(emptyMsg ?: emptyText)
        setEmptyDes(emptyDesMsg ?: emptyDes)
        setEmptyIcon(emptyImg ?: emptyIcon)
        loadingBinding.dottedProgress.visibility = GONE
        loadingBinding.root.visibility = GONE
        errorBinding.root.visibility = GONE
        emptyBinding.root.visibility = VISIBLE
        emptyBinding.root.visibility = VISIBLE
    }

    /**
     * Despite its name, this styles the error panel's button, the same button that
     * setOnRetryClickListener wires.
     */
    fun setEmptyButtonTintColor(bgColor: Int, txtColor: Int) {
        val button: Button = errorBinding.errorButton
        button.setButtonTintListWithColor(bgColor)
        errorBinding.errorButton.setTextColor(txtColor)
    }

    /**
     * Only null falls back to the cache. An empty string is stored as is, so
     * showErrorView(errorMsg = "") hides the title for this call and for every later call that
     * passes no title.
     */
    fun showErrorView(errorMsg: String? = null, errorDesMsg: String? = null, emptyBtText: String? = null, emptyImg: Int? = null) {
        setErrorText(errorMsg ?: errorText)

        setErrorDesText(errorDesMsg ?: errorDesText)

        setErrorBtText(emptyBtText ?: errorBtText)

        setErrorIcon(emptyImg ?: errorIcon)

        // Hiding the loading root also hides the dotted progress inside it, so that child is left
        // untouched here.
        loadingBinding.root.visibility = GONE
        emptyBinding.root.visibility = GONE
        errorBinding.root.visibility = VISIBLE
    }

    fun setErrorIconPadding(left: Int, top: Int, right: Int, bottom: Int) {
        errorBinding.emptyImage.setPadding(left, top, right, bottom)
    }

    fun setErrorTitleSize(size: Float) {
        errorBinding.emptyTitle.textSize = size
    }

    fun setErrorTitleAppearance(style:Int) {
        errorBinding.emptyTitle.setTextAppearance(style)
    }

    fun setErrorMsgAppearance(style:Int) {
        errorBinding.emptyDescription.setTextAppearance(style)
    }

    fun setErrorMsgSize(size: Float) {
        errorBinding.emptyDescription.textSize = size
    }

    fun setEmptyTitleSize(size: Float) {
        emptyBinding.emptyTitle.textSize = size
    }

    fun setEmptyTitleAppearance(style:Int) {
        emptyBinding.emptyTitle.setTextAppearance(style)
    }

    fun setEmptyMsgAppearance(style:Int) {
        emptyBinding.emptyDescription.setTextAppearance(style)
    }

    fun setEmptyMsgSize(size: Float) {
        emptyBinding.emptyDescription.textSize = size
    }

    fun setErrorButtonSize(size: Float) {
        errorBinding.errorButton.textSize = size
    }

    fun setErrorButtonPadding(left: Int, top: Int, right: Int, bottom: Int) {
        errorBinding.errorButton.setPadding(left, top, right, bottom)
    }

    /**
     * Only the panels change. To hide the list while loading, the caller must also call
     * hideRecyclerView(true).
     */
    fun showLoadingView() {
        emptyBinding.root.visibility = GONE
        errorBinding.root.visibility = GONE
        loadingBinding.dottedProgress.visibility = VISIBLE
        loadingBinding.root.visibility = VISIBLE
    }

    fun hideAllViews() {
        loadingBinding.dottedProgress.visibility = GONE
        loadingBinding.root.visibility = GONE
        errorBinding.root.visibility = GONE
        emptyBinding.root.visibility = GONE
    }

    fun hideRecyclerView(hide: Boolean) {
        // INVISIBLE keeps the list's layout space, unlike the GONE used for the panels.
        binding.customRecyclerView.visibility = if (hide) INVISIBLE else VISIBLE
    }

    /**
     * The callback fires from the error panel's button, which is visible only when showErrorView
     * resolves a non-empty button text.
     */
    fun setOnRetryClickListener(callback: () -> Unit) {
        val button = errorBinding.errorButton
        button.setSingleOnClickListener {
            callback.invoke()
        }
    }

    /**
     * Returns the default when the receiver is null. Otherwise it runs usage on the receiver and
     * passes the default in, so the block can reuse it as its own fallback, as getResourceId does
     * with -1.
     */
    private fun <T, R> T?.useOrDefault(default: R, usage: T.(R) -> R): R {
        return if (this != null) this.usage(default) else default
    }
}
