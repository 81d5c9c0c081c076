/*
 * Full-screen dialog that lists OtherApp entries, with a loading indicator as an alternative to
 * the list, and reports the tapped app to its host. The host must implement OnApplistInteraaction,
 * which onAttach checks; that listener and the list given to newInstance go into a
 * MyPackageInfoRecyclerViewAdapter built in onViewCreated. A caller can call showProgress to swap
 * the list for the dotted-circle indicator, then setDeviceList to hide the indicator, show the
 * list and replace the adapter's items. The view binding exists only between onCreateView and
 * onDestroyView, so both calls need a live view.
 */
package com.daltanor.chromaconfigurator.view.activities.dashboard

import android.content.Context
import android.os.Bundle
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.databinding.FragmentAddAppBinding
import com.daltanor.chromaconfigurator.model.OtherApp

class PackageInfoFragment : DialogFragment() {
    private var _binding: FragmentAddAppBinding? = null
    private var listener: OnApplistInteraaction? = null
    /**
     * Only ever set to 1 in this class, so the recycler always gets a LinearLayoutManager.
     */
    private var columnCount = 1
    /**
     * Initial list assigned by newInstance and handed to the adapter when the view is created.
     */
    private var deviceList: List<OtherApp> = listOf()
    /**
     * Created in onViewCreated; setDeviceList uses it, so it must not be called before the view
     * exists.
     */
    private lateinit var packageAdapter: MyPackageInfoRecyclerViewAdapter

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            columnCount = 1
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentAddAppBinding.inflate(inflater, container, false)
        val root: View = binding.root

        return root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding.toolbar) {
            navigationIcon = ContextCompat
                .getDrawable(requireContext(), R.drawable.ck_ic_arrow_back)
            // The back arrow in the toolbar closes the dialog.
            setNavigationOnClickListener {
                dismiss()
            }

        }

        with(binding.appRecycler) {
            layoutManager = when {
                columnCount <= 1 -> LinearLayoutManager(context)
                else -> GridLayoutManager(context, columnCount)
            }
            // Draws a vertical-list divider between rows, using decor_settings when that drawable
            // resolves and the decoration's default drawable otherwise.
            val itemDecor =
                androidx.recyclerview.widget.DividerItemDecoration(
                    binding.appRecycler.context,
                    androidx.recyclerview.widget.DividerItemDecoration.VERTICAL
                )
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.decor_settings
            )?.let { itemDecor.setDrawable(it) }

            addItemDecoration(itemDecor)
            // listener is already set by this point because onAttach runs before onViewCreated.
            packageAdapter = MyPackageInfoRecyclerViewAdapter(deviceList, listener)
            adapter = packageAdapter
        }
    }

    override fun onStart() {
        super.onStart()
        // The window is resized in onStart, once the dialog's window exists, so the dialog fills
        // the screen instead of wrapping its content.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the interface fails at attach time with a RuntimeException rather than
        // later on a tap.
        if (context is OnApplistInteraaction) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnApplistInteraaction")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment holds no reference to the detached host.
        listener = null
    }

    /**
     * Touches the binding, so it may only run between onCreateView and onDestroyView.
     */
    fun showProgress() {
        with(binding) {
            dottedCircle.visibility = View.VISIBLE
            appRecycler.visibility = View.GONE

        }
    }

    fun setDeviceList(list: List<OtherApp>) {
        // When the fragment is not added, the call does nothing and the given list is dropped.
        if (isAdded) {
            // Animates the change from the progress indicator to the list inside the container.
            TransitionManager.beginDelayedTransition(binding.container)
            with(binding) {
                dottedCircle.visibility = View.GONE
                appRecycler.visibility = View.VISIBLE
            }
            packageAdapter.setItems(list)
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnApplistInteraaction {
        fun onListFragmentInteraction(item: OtherApp)
    }

    companion object {
        @JvmStatic
        fun newInstance(list: List<OtherApp>) =
            PackageInfoFragment().apply {
                // A normal dialog style with DialogTheme, which onStart then stretches to full
                // screen.
                setStyle(STYLE_NORMAL, R.style.DialogTheme)
                // The list is set directly on the new instance and is used once the view is
                // created.
                deviceList = list
            }
    }
}
