/*
 * Shows notification entries in two lists and a permission panel, choosing between them by whether
 * notifications are allowed. Entries with an empty package name go to a vertical internal list,
 * and all others go to a four-column grid of third-party apps. The lists come from newInstance
 * before the view exists, or from refreshColors afterwards. onViewCreated builds the adapters from
 * the stored lists and then runs the permission check. The host activity must implement the nested
 * listener interface, and onAttach enforces this.
 */
package com.daltanor.chromaconfigurator.view.activities.dashboard

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorlaren.helper.GridSpacingFixedSizeItemDecoration
import com.dorlaren.helper.VeriticalItemDecoration
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.databinding.FragmentChromanotificationListBinding
import com.daltanor.chromaconfigurator.model.notifications.ChromaNotification
import com.daltanor.chromaconfigurator.view.activities.MainActivity

class ChromaNotificationFragment : Fragment() {

    /**
     * Set in onCreate from the arguments, defaulting to 1 when there are none; if arguments exist
     * but lack the key, Bundle.getInt yields 0.
     */
    private var columnCount = 1

    /**
     * Assigned in onAttach and cleared in onDetach; both adapters share it, so taps from either
     * list reach the host.
     */
    private var thirdPartyListener: OnChromaNotificationListFragmentInteractionListener? = null
    /**
     * Filled by newInstance or refreshColors and read by onViewCreated to build the initial
     * adapters.
     */
    private var thirdPartyAppList: List<ChromaNotification> = emptyList()
    private var internalAppList: List<ChromaNotification> = emptyList()
    /**
     * Replaced with a new instance on every refresh instead of being updated in place.
     */
    var thirdPartyListAdapter: MyChromaNotificationRecyclerViewAdapter? = null
    var internalListAdapter: MyChromaNotificationRecyclerViewAdapter? = null
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    private var _binding: FragmentChromanotificationListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; showHideDND, showHideBatterySaver and
     * refreshColors throw a NullPointerException if called outside that window.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentChromanotificationListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view hierarchy be collected while the fragment instance
        // lives on.
        _binding = null
    }

    fun showHideDND(show: Boolean) {

        if (show) {
            binding.btDoNotDisturb.visibility = View.VISIBLE
        } else {
            binding.btDoNotDisturb.visibility = View.GONE
        }
    }

    fun showHideBatterySaver(show: Boolean) {

        if (show) {
            binding.btBatteryIndication.visibility = View.VISIBLE
        } else {
            binding.btBatteryIndication.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set the adapter
        thirdPartyListAdapter = MyChromaNotificationRecyclerViewAdapter(
            thirdPartyAppList,
            thirdPartyListener
        )

        // The empty-state text and the add button are exclusive, so exactly one of them is
        // visible.
        binding.emptyAppText.visibility =
            if (thirdPartyAppList.isEmpty()) View.VISIBLE else View.GONE
        binding.add.visibility = if (thirdPartyAppList.isNotEmpty()) View.VISIBLE else View.GONE

        // listAdapter for the internal app list
        internalListAdapter = MyChromaNotificationRecyclerViewAdapter(
            internalAppList,
            thirdPartyListener, true
        )

        // Vertical list with spacing taken from the _10dp dimension.
        binding.internalAppListRecycler?.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding.internalAppListRecycler?.addItemDecoration(
            VeriticalItemDecoration(requireActivity().resources.getDimensionPixelSize(R.dimen._10dp))
        )
        binding.internalAppListRecycler?.adapter = internalListAdapter

        with(binding.appNotificationListRecycler) {
            // The column count here and the 4 passed to the decoration below must change together.
            layoutManager = GridLayoutManager(this@ChromaNotificationFragment.context, 4)
            val displayMetrics = requireActivity().resources.displayMetrics
            // The decoration receives the screen width minus a _16dp margin on each side. For
            // example, with a width of 1080px and _16dp resolving to 42px, it gets 1080 - 84 =
            // 996px. getDimension returns a float, so toInt truncates the result.
            addItemDecoration(
                GridSpacingFixedSizeItemDecoration(
                    ((displayMetrics.widthPixels - ((this@ChromaNotificationFragment.resources.getDimension(
                        R.dimen._16dp
                    ) * 2))).toInt()
                    ),
                    4,
                    this@ChromaNotificationFragment.resources.getDimensionPixelSize(R.dimen._65dp),
                    this@ChromaNotificationFragment.resources.getDimensionPixelSize(R.dimen._16dp)
                )
            )

            adapter = thirdPartyListAdapter
        }

        // The add button and the empty-state text both start the same add flow on the host.
        binding.add.setOnClickListener {
            thirdPartyListener?.onAddNotificaitonApp()
        }
        binding.emptyAppText.setOnClickListener {
            thirdPartyListener?.onAddNotificaitonApp()
        }

        // Runs each time the view is created, so the panels reflect permissions granted while the
        // view was gone.
        checkPermissions()
    }

    /**
     * Splits entries by the same rule as newInstance; TextUtils.isEmpty is true for null or "".
     * For example, [a(package ""), b(package "x")] gives internal [a] and third-party [b]. New
     * adapters are attached directly, so the view must exist.
     */
    fun refreshColors(newlist: List<ChromaNotification>) {
        val internalList = ArrayList<ChromaNotification>()
        val thirdPartyList = ArrayList<ChromaNotification>()

        newlist.forEach {
            if (TextUtils.isEmpty(it.packageName)) {
                internalList.add(it)
            } else {
                thirdPartyList.add(it)
            }
        }
        thirdPartyAppList = thirdPartyList
        internalAppList = internalList
        thirdPartyListAdapter = MyChromaNotificationRecyclerViewAdapter(
            thirdPartyList,
            thirdPartyListener
        )
        internalListAdapter = MyChromaNotificationRecyclerViewAdapter(
            internalList,
            thirdPartyListener, true
        )
        binding.appNotificationListRecycler.adapter = thirdPartyListAdapter
        binding.internalAppListRecycler.adapter = internalListAdapter
        binding.emptyAppText.visibility =
            if (thirdPartyList.isEmpty()) View.VISIBLE else View.GONE
        // Keeps the empty-text and add-button exclusivity from onViewCreated.
        binding.add.visibility = if (thirdPartyList.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throwing here makes a missing listener fail at attach time rather than silently ignoring
        // taps.
        if (context is OnChromaNotificationListFragmentInteractionListener) {
            thirdPartyListener = context
        } else {
            throw RuntimeException(
                "$context must implement OnChromaNotificationListFragmentInteractionListener"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        thirdPartyListener = null
    }


    /**
     * The notification list appears only when both checks pass. Otherwise only the rows for the
     * missing permissions are shown inside the permission panel.
     */
    private fun checkPermissions() {

        val hasPostPermission = checkSendNotificationPermission()
        val hasAccessPermission = checkAccessNotificationPermission()
        if (hasPostPermission && hasAccessPermission) {
            binding.clNotification.visibility = View.VISIBLE
            binding.permissionLinearLayout.visibility = View.GONE
        } else {
            binding.clNotification.visibility = View.GONE
            binding.permissionLinearLayout.visibility = View.VISIBLE
            binding.accessNotificationsConstraintLayout.visibility =
                if (hasAccessPermission) View.GONE else View.VISIBLE
            // The runtime POST_NOTIFICATIONS permission exists only from Android 13, so on older
            // versions its row stays hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                binding.postNotificationsConstraintLayout.visibility =
                    if (hasPostPermission) View.GONE else View.VISIBLE
                // On a grant, the post row is hidden, and the list is revealed only if
                // notification access is also present.
                requestPermissionLauncher =
                    registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
                        if (isGranted) {
                            binding.postNotificationsConstraintLayout.visibility =
                                View.GONE
                            if (checkAccessNotificationPermission()) {
                                binding.clNotification.visibility = View.VISIBLE
                                binding.permissionLinearLayout.visibility = View.GONE
                            }
                        } else {
                            binding.postNotificationsConstraintLayout.visibility =
                                View.VISIBLE
                            // When the system would no longer show the dialog, the request is not
                            // repeated and the app details settings screen is opened instead.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            } else {
                                // Action for post permission when "Don't ask again"
                                val intent = Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", "com.daltanor.rgb", null)
                                )
                                // Included so the settings screen opens as its own task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                            }
                        }
                    }

                binding.postAllowButton.setOnClickListener {
                    // Directly ask for the permission
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            } else {
                binding.postNotificationsConstraintLayout.visibility =
                    View.GONE
            }

            // Does nothing if the host is not MainActivity or has no permissionPresenter.
            binding.accessAllowButton.setOnClickListener {
                (activity as? MainActivity)?.permissionPresenter?.showNotificationAccess()
            }
        }
    }

    /**
     * Returns false when the fragment is not attached to an activity. Otherwise it reports
     * NotificationManagerCompat.areNotificationsEnabled for the activity.
     */
    private fun checkSendNotificationPermission(): Boolean {
        return activity?.let {
            return NotificationManagerCompat.from(it)
                .areNotificationsEnabled()
        } ?: let {
            return false
        }
    }

    /**
     * Returns false if the host is not MainActivity or the presenter is null.
     */
    private fun checkAccessNotificationPermission() =
        (activity as? MainActivity)?.permissionPresenter?.isNotificationServiceRunning() ?: false

    /**
     * Implemented by the host activity and passed to both adapters.
     */
    interface OnChromaNotificationListFragmentInteractionListener {
        fun onChromaNotifcationAppClicked(item: ChromaNotification)
        fun onAddNotificaitonApp()
        fun onRemoveApp(item: ChromaNotification)
    }


    companion object {

        /**
         * Bundle key read in onCreate.
         */
        const val ARG_COLUMN_COUNT = "column-count"

        /**
         * Splits the list by the same empty-package rule as refreshColors and stores the results
         * directly on the new instance. No arguments bundle is set, so columnCount stays 1.
         */
        @JvmStatic
        fun newInstance(list: List<ChromaNotification>): ChromaNotificationFragment {
            val fragment = ChromaNotificationFragment()
            val internalList = ArrayList<ChromaNotification>()
            val thirdPartyList = ArrayList<ChromaNotification>()

            list.forEach {
                if (TextUtils.isEmpty(it.packageName)) {
                    internalList.add(it)
                } else {
                    thirdPartyList.add(it)
                }
            }
            fragment.thirdPartyAppList = thirdPartyList
            fragment.internalAppList = internalList
            return fragment
        }
    }
}
