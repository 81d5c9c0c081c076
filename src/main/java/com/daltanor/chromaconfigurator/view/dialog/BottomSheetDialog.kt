/*
 * A bottom-sheet dialog fragment that shows a title, a body, up to two buttons, and an optional
 * progress indicator or image. Callers create it with newInstance, chain setters that only store
 * values in fields, and then show it. createView copies those fields onto the inflated views once
 * the view exists. Only the background colour travels in the arguments Bundle; every other setting
 * lives in plain fields. onCreateDialog opens the sheet fully expanded, and onDestroy drops both
 * click listeners.
 */
package com.daltanor.chromaconfigurator.view.dialog

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.dorlaren.utils.setSingleOnClickListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.databinding.LayoutBottomSheetBinding
import com.daltanor.commonbluetooth.base.custom.ChromaRoundedButton

class BottomSheetDialog : BottomSheetDialogFragment() {

    companion object {
        /**
         * The colour is stored under the BACK_GROUND key, which createView reads to paint
         * bottomLayout. BACK_GROUND is an instance property, so the key is read through the new
         * instance. setStyle is called here so the style is already set when the dialog is later
         * created.
         */
        fun newInstance(backgroundColor: Int): BottomSheetDialog {
            val menuFragment = BottomSheetDialog()
            val bundle = Bundle()
            bundle.putInt(menuFragment.BACK_GROUND, backgroundColor)
            menuFragment.arguments = bundle
            menuFragment.setStyle(
                BottomSheetDialogFragment.STYLE_NORMAL,
                R.style.BottomDialog
            )
            return menuFragment
        }
    }

    /**
     * Key for the background colour in the arguments Bundle.
     */
    private val BACK_GROUND = "BG"
    private var _binding: LayoutBottomSheetBinding? = null
    private lateinit var bottomLayout: ConstraintLayout
    /**
     * Text fields default to empty, so any text not set shows blank.
     */
    private var titleTxt: String = ""
    private var bodyTxt: String = ""
    private var negativeTxt: String = ""
    private var positiveTxt: String = ""
    /**
     * Progress, cancel and positive views default to visible; the image defaults to GONE.
     */
    private var progressVisibility = View.VISIBLE
    private var cancelVisibility = View.VISIBLE
    private var positiveVisibility = View.VISIBLE
    private var positiveListener: OnPositiveListener? = null
    /**
     * Also acts as the enable flag: only exactly 1f leaves the button enabled, so
     * setPositiveAlpha(0.5f) gives a dimmed, disabled button.
     */
    private var positiveAlpha: Float = 1f
    private var negativeListener: OnNegativeListener? = null
    /**
     * Defaults to false, so the dialog cannot be cancelled by back press or an outside tap unless
     * isDimissible(true) is called before onCreateView.
     */
    private var isDismissible = false
    /**
     * A null colour or tint means createView leaves that view's colour as the layout defines it.
     */
    private var positiveTint: Int? = null
    private var negativeTint: Int? = null
    private var negativeStrokeTint: Int? = null
    private var positiveStrokeTint: Int? = null
    private var negativeTextColor: Int? = null
    private var titleTextcolor: Int? = null
    private var bodyTextcolor: Int? = null

    private var positiveTextColor: Int? = null

    private var imageVisibility: Int = View.GONE
    private lateinit var tvTitle: TextView
    private lateinit var tvBody: TextView
    private lateinit var btNegative: ChromaRoundedButton
    private lateinit var btPositive: ChromaRoundedButton
    private lateinit var progress: DottedProgressBar
    private lateinit var image: ImageView
    private lateinit var progressLayout: FrameLayout
    /**
     * 0 means no image resource; createView then skips setImageResource.
     */
    private var imageId: Int =0

    fun setTitle(title: String): BottomSheetDialog {
        titleTxt = title
        return this
    }

    fun setBody(body: String): BottomSheetDialog {
        bodyTxt = body
        return this
    }

    /**
     * Stored only; it is copied to isCancelable in onCreateView.
     */
    fun isDimissible(isCancelable: Boolean): BottomSheetDialog {
        isDismissible = isCancelable
        return this

    }

    fun setPositiveStrokenTint(strokeColor: Int): BottomSheetDialog {
        positiveStrokeTint = strokeColor
        return this
    }

    fun setPositiveText(text: String): BottomSheetDialog {
        positiveTxt = text
        return this
    }

    fun setNegativeText(text: String): BottomSheetDialog {
        negativeTxt = text
        return this
    }

    fun setProgressVisibility(visibility: Int): BottomSheetDialog {
        progressVisibility = visibility
        return this
    }

    fun setCancelVisibility(visibility: Int): BottomSheetDialog {
        cancelVisibility = visibility
        return this
    }

    fun setPositiveVisibility(visibility: Int): BottomSheetDialog {
        positiveVisibility = visibility
        return this
    }

    fun setPositiveClickListener(listener: OnPositiveListener): BottomSheetDialog {
        positiveListener = listener
        return this
    }

    fun setPositiveAlpha(alpha: Float): BottomSheetDialog {
        positiveAlpha = alpha
        return this
    }

    /**
     * Registering a negative listener forces the cancel button visible. A
     * setCancelVisibility(View.GONE) made earlier is overridden, so call it afterwards to hide the
     * button.
     */
    fun setNegativeClickListener(listener: OnNegativeListener): BottomSheetDialog {
        cancelVisibility = View.VISIBLE
        negativeListener = listener
        return this
    }

    /**
     * Unlike the setters above, this one and the colour setters below return Unit and cannot be
     * chained.
     */
    fun setNegativeBackgroundTint(source: Int) {
        negativeTint = source
    }

    fun setNegativeStrokeTint(source: Int) {
        negativeStrokeTint = source
    }

    fun setNegativeTextColor(color: Int) {
        negativeTextColor = color
    }

    fun setTitleTextColor(color: Int) {
        titleTextcolor = color
    }

    fun setBodyTextColor(color: Int) {
        bodyTextcolor = color
    }

    fun setPositiveTextColor(color: Int) {
        positiveTextColor = color
    }

    fun setPositiveBackgroundTint(source: Int) {
        positiveTint = source
    }

    fun setImageVisibility(visibility: Int): BottomSheetDialog {
        imageVisibility = visibility
        return this
    }

    fun setImage(imageId: Int): BottomSheetDialog {
        this.imageId = imageId
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = LayoutBottomSheetBinding.inflate(inflater, container, false)
        val v = binding.root
        // Applies the stored flag to DialogFragment.isCancelable.
        isCancelable = isDismissible
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        createView(view)
    }

    private fun createView(view: View) {
        // A transparent window background lets bottomLayout's own colour show through.
        dialog?.window?.setBackgroundDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.color.transparent
            )
        )

        bottomLayout = view.findViewById(R.id.bottomLayout)
        tvTitle = view.findViewById(R.id.txtHeader)
        tvBody = view.findViewById(R.id.txtContent)
        btNegative = view.findViewById(R.id.btn_cancel)
        btPositive = view.findViewById(R.id.btn_ok)
        progress = view.findViewById(R.id.dottedCircle)
        image = view.findViewById(R.id.noController)
        progressLayout = view.findViewById(R.id.progressLayout)
        // Bundle.getInt returns 0 when the key is absent, which gives a fully transparent colour.
        arguments?.let {
            bottomLayout.setBackgroundColor(requireArguments().getInt(BACK_GROUND))
        }

        tvTitle.text = getTitle()
        tvBody.text = getBodyTxt()
        btNegative.setText(getNegativeTxt())
        btPositive.setText(getPositiveTxt())
        btPositive.alpha = positiveAlpha
        // The button is enabled only when positiveAlpha is exactly 1f.
        btPositive.isEnabled = positiveAlpha == 1f
        btNegative.visibility = cancelVisibility
        btPositive.visibility = positiveVisibility
        progress.visibility = progressVisibility
        image.visibility = imageVisibility
        // Skipped for 0, so the layout's own image stays.
        if (imageId != 0)
            image.setImageResource(imageId)


        // progressLayout is shown when either of its children is visible; otherwise it keeps
        // whatever visibility the layout gave it.
        if (progressVisibility == View.VISIBLE || imageVisibility == View.VISIBLE)
            progressLayout.visibility = View.VISIBLE

        // Applies progressVisibility again through the binding.
        binding.dottedCircle.visibility = progressVisibility
        // Nothing here dismisses the dialog, so a click does only what the registered listener
        // does. With no listener, the click has no effect.
        btPositive.setSingleOnClickListener {
            positiveListener?.onOk(it)
        }
        btNegative.setSingleOnClickListener {
            negativeListener?.onCancel(it)
        }
        titleTextcolor?.let {
            tvTitle.setTextColor(it)
        }
        bodyTextcolor?.let {
            tvBody.setTextColor(it)
        }
        positiveTextColor?.let {
            btPositive.setTextColor(it)
        }
        negativeTextColor?.let {
            btNegative.setTextColor(it)
        }

        // A tint sets both the fill and the stroke to the same colour.
        negativeTint?.let {
            btNegative.setCardBackgroundColor(it)
            btNegative.setStrokeColor(it)
        }
        positiveTint?.let {
            btPositive.setCardBackgroundColor(it)
            btPositive.setStrokeColor(it)
        }
        // Width and radius are set on both buttons regardless of the colours chosen.
        btPositive.setStrokeWidth(2)
        btNegative.setStrokeWidth(2)
        btNegative.setRadius(resources.getDimension(R.dimen._3dp))
        btPositive.setRadius(resources.getDimension(R.dimen._3dp))
        btNegative.setStrokeWidth(2)
        // The stroke tints are applied last, so they override the stroke colour set by the
        // background tints above.
        positiveStrokeTint?.let {
            btPositive.setStrokeColor(it)
        }
        negativeStrokeTint?.let {
            btNegative.setStrokeColor(it)
        }
    }

    override fun onStart() {
        super.onStart()
        // Restores the progress indicator that onStop may have hidden when the dialog returns to
        // the foreground.
        binding.dottedCircle.visibility = progressVisibility
    }

    override fun onStop() {
        super.onStop()
        // Hides the indicator only when it was meant to be shown, and leaves other states alone.
        if (progressVisibility == View.VISIBLE)
            binding.dottedCircle.visibility = View.GONE

    }

    override fun onDestroyView() {
        // Runs before super.onDestroyView and before _binding is cleared, while binding still
        // resolves.
        binding.dottedCircle.visibility = View.GONE
        super.onDestroyView()
        _binding = null
    }

    private fun getBodyTxt(): String {
        return bodyTxt
    }

    private fun getNegativeTxt(): String {
        return negativeTxt
    }

    private fun getPositiveTxt(): String {
        return positiveTxt
    }

    private fun getTitle(): String {
        return titleTxt
    }

    override fun onDestroy() {
        super.onDestroy()
        unregister()
    }

    /**
     * Clears the listener references so the fragment no longer holds the caller's objects after
     * destruction.
     */
    private fun unregister() {
        if (negativeListener != null)
            negativeListener = null
        if (positiveListener != null)
            positiveListener = null
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Soft input resizes the window and starts hidden.
        val window = dialog.window!!
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        // The sheet container exists only once the dialog is shown, so the behaviour is looked up
        // in the show listener.
        dialog.setOnShowListener { dialog ->
            val d = dialog as com.google.android.material.bottomsheet.BottomSheetDialog
            val bottomSheet =
                d.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout

            val behavior = BottomSheetBehavior.from(bottomSheet)
            // The sheet opens at full height instead of a partial peek height.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Keep the sheet expanded whenever the user starts dragging it
            behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }

                // Slide offsets are ignored.
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }
        return dialog
    }

    /**
     * Receives the clicked positive button view.
     */
    interface OnPositiveListener {
        fun onOk(view: View)
    }

    /**
     * Receives the clicked cancel button view.
     */
    interface OnNegativeListener {
        fun onCancel(view: View)
    }

    /**
     * A rectangle drawable whose fill colour, stroke and corner radius are set once in init from
     * the constructor arguments. As an inner class it keeps a reference to the enclosing fragment.
     */
    inner class GradientShape(
        bgColor: ColorStateList,
        pStrokeWidth: Int,
        pStrokeColor: Int,
        coRadius: Float
    ) : GradientDrawable() {
        init {
            setColor(bgColor)
            setStroke(pStrokeWidth, pStrokeColor)
            shape = RECTANGLE
            cornerRadius = coRadius
        }
    }
}
