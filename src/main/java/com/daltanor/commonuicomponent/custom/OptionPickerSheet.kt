/*
 * Shows a bottom sheet with a title, an optional subtitle, a vertical list of options and a button
 * whose visibility and click action the caller controls. newInstance stores the title, subtitle
 * and list on the fragment, and onViewCreated binds them and connects the inner adapter. Each tap
 * in the adapter clears the previously selected option, marks the tapped one and stores it as the
 * pending choice. onDismiss then passes the last stored choice to onOptionClick, so the caller
 * hears nothing until the sheet closes.
 */
package com.daltanor.commonuicomponent.custom

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.daltanor.commonuicomponent.helper.VerticalItemDecoration
import com.daltanor.commonuicomponent.utils.setSingleOnClickListener
import com.daltanor.commonuicomponent.utils.visible
import com.daltanor.commonuicomponents.R
import com.daltanor.commonuicomponents.databinding.UiItemOptionPickerBinding
import com.daltanor.commonuicomponents.databinding.UiSheetRemoteOptionPickerBinding

class OptionPickerSheet : BottomSheetDialogFragment() {

    /**
     * Backing view binding, set in onCreateView; the binding getter throws if it is read before
     * the layout is inflated.
     */
    private var _binding: UiSheetRemoteOptionPickerBinding? = null

    private val binding get() = _binding!!

    /**
     * Caller's listener, invoked from onDismiss with the last tapped option and not invoked at all
     * if no option was tapped.
     */
    var onOptionClick: ((CheckableOptionData) -> Unit)? = null
    /**
     * When null, the adapter is given an empty list, so the sheet shows no rows.
     */
    private var optionList: ArrayList<CheckableOptionData>? = null
    private var title: String = ""
    private var subtitle: String = ""
    /**
     * Pending choice from the latest tap, held until the sheet is dismissed.
     */
    private var selectedData: CheckableOptionData? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = UiSheetRemoteOptionPickerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        binding.tvTitle.text = title
        binding.tvSubTitle.text = subtitle
        // An empty subtitle hides its view instead of leaving a blank row.
        binding.tvSubTitle.visible(subtitle.isNotEmpty())

        binding.rvRemoteOptions.layoutManager = LinearLayoutManager(context)
        // Spaces rows by the pixel size of the 2dp dimension resource.
        binding.rvRemoteOptions.addItemDecoration(
            VerticalItemDecoration(
                resources.getDimensionPixelSize(R.dimen._2dp)
            )
        )
        binding.rvRemoteOptions.adapter = RemoteOptionAdapter(optionList ?: arrayListOf()).apply {
            // The item callback points at the private onOptionClick function below, so a tap only
            // records the choice and does not notify the caller yet.
            onItemClick = ::onOptionClick
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The chosen option is reported only once the sheet is closed
        selectedData?.let {
            onOptionClick?.invoke(it)
        }
    }

    /**
     * Overwritten on every tap, so after several taps only the last option reaches the listener.
     */
    private fun onOptionClick(remoteOptionData: CheckableOptionData) {
        selectedData = remoteOptionData
    }

    /**
     * Uses binding, so it must be called only after the view has been created.
     */
    fun showButton(show: Boolean) {
        binding.btDialog.visible(show)
    }

    fun setButtonCallBack(callback: () -> Unit) {
        binding.btDialog.setSingleOnClickListener {
            callback()
        }
    }

    companion object {
        fun newInstance(
            title: String,
            subtitle: String,
            optionList: ArrayList<CheckableOptionData>,
        ): OptionPickerSheet {
            val fragment = OptionPickerSheet()
            val args = Bundle()
            fragment.arguments = args
            fragment.title = title
            fragment.subtitle = subtitle
            fragment.optionList = optionList

            return fragment
        }
    }

    inner class RemoteOptionAdapter(private val optionList: ArrayList<CheckableOptionData>) :
        RecyclerView.Adapter<RemoteOptionAdapter.ViewHolder>() {

        /**
         * Receives the option at the tapped position after its selected flag has been set.
         */
        var onItemClick: ((CheckableOptionData) -> Unit)? = null

        inner class ViewHolder(itemBinding: UiItemOptionPickerBinding) :
            RecyclerView.ViewHolder(itemBinding.root) {
            var title: TextView
            var subTitle: TextView
            var rightIcon: ImageView

            init {
                title = itemBinding.tvSettingsTitle
                subTitle = itemBinding.tvSettingsSubTitle
                rightIcon = itemBinding.ivOptionRight
                // Single selection: clear the previously selected option, then select this one
                itemBinding.root.setSingleOnClickListener {
                    // Example: with B selected in A, B, C, tapping C clears B and rebinds index 1
                    // without the icon, then marks index 2; tapping B again clears it and sets it
                    // back, so it stays selected.
                    optionList.find { it.isSelected }?.let {
                        it.isSelected = false
                        notifyItemChanged(optionList.indexOf(it))
                    }
                    optionList[absoluteAdapterPosition].isSelected = true
                    notifyItemChanged(absoluteAdapterPosition)
                    onItemClick?.invoke(optionList[absoluteAdapterPosition])
                }
            }

            fun bind(item: CheckableOptionData) {
                title.text = item.optionTitle
                subTitle.text = item.optionSubTitle
                subTitle.visible(item.optionSubTitle.isNotEmpty())

                // Resource id 0 clears the image, so only the selected row shows its right icon.
                rightIcon.setImageResource(
                    if (item.isSelected) item.rightIcon else 0
                )
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = UiItemOptionPickerBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: RemoteOptionAdapter.ViewHolder, position: Int) {
            // Rebinding reads isSelected again, which is how notifyItemChanged updates the icon.
            holder.bind(optionList[position])
        }

        override fun getItemCount(): Int = optionList.size
    }


}
