/*
 * Provides an abstract base screen for profile navigation. It inflates one of two layouts,
 * depending on whether an authenticated certificate exists. Guests get a static page of links and
 * an upgrade button. Signed-in users get a collapsing header with avatar, blurred background and
 * an id, a list of navigation items that subclasses add through createNavItems and addItem, a
 * banner that is mirrored by a sticky copy, and swipe-down-to-close. App bar offset changes decide
 * when the sticky banner shows and when swiping from the top may close the screen. User data is
 * read from the certificate model's cache on a background coroutine and then applied on the main
 * thread. A delayed refresh, resume and pubsub callbacks re-fetch it at most once per minute.
 */
package com.tallavik.android.ui.activity.profilenav

import android.accounts.Account
import android.app.LoaderManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.webkit.WebView
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.Priority
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.android.material.appbar.AppBarLayout
import com.tallavik.android.auth.certificate.CertAuthenticationModel
import com.tallavik.android.core.InvalidTokenException
import com.tallavik.android.core.NotLoggedInException
import com.tallavik.android.core.UserDataV7
import com.tallavik.android.ui.R
import com.tallavik.android.ui.UiCore
import com.tallavik.android.ui.activity.ProfileBase
import com.tallavik.android.ui.activity.WebLogin
import com.tallavik.android.ui.activity.account.AccountActivity
import com.tallavik.android.ui.activity.profilenav.databinding.ProfileNavItem
import com.tallavik.android.ui.base.IntentFactory
import com.tallavik.android.ui.components.SwipeBackLayoutMod
import com.tallavik.android.ui.components.SwipeBackLayoutMod.DragEdge
import com.tallavik.android.ui.presenter.Presenter
import com.tallavik.android.ui.services.ProfilePubsubListener
import com.tallavik.android.ui.widgets.navbar.AppBarStateChangeListener

import java.io.Serializable

import jp.wasabeef.fresco.processors.BlurPostprocessor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Subclasses supply the navigation items, the guest About and FAQ actions, and onUserDataLoaded.
 * The protected banner and item methods dereference views found in onCreate, so they may only be
 * called after onCreate.
 */
abstract class ProfileNavActivity : ProfileBase(), ProfilePubsubListener.IProfileChange {
    /**
     * The first onResume keeps the TOP drag edge set in onCreate. Later resumes restore
     * lastDragEdge, which onPause cleared.
     */
    private var isFirstcall: Boolean = true

    /**
     * Absolute app bar offset in pixels. It equals totalScrollRange when the bar is fully
     * collapsed, which is the only case where showBanner reveals the sticky banner straight away.
     */
    private var lastScroll: Int = 0
    private var expandedHeight: Int = 0


    internal var profile_nav_header_nickname: AppCompatTextView? = null
    private var profile_nav_header_razer_id: AppCompatTextView? = null
    private var profile_nav_header_avatar: SimpleDraweeView? = null
    private var profile_nav_header_background: SimpleDraweeView? = null
    /**
     * Taken from the ACCOUNT_CLASS_EXTRA intent extra if present, otherwise from UiCore. It stays
     * null, with an error logged, when neither gives a value.
     */
    protected var mAccountClass: Class<out AccountActivity>? = null
    private var mLoaderManager: LoaderManager? = null
    private var mUserData: UserDataV7? = null
    private var mAdapter: ProfileNavAdapter? = null
    private var mCloseButton: ImageView? = null
    private var mAppBarTitle: AppCompatTextView? = null
    private var mAppBarLayout: AppBarLayout? = null
    private var mSwipeBackLayout: SwipeBackLayoutMod? = null
    private var profile_nav_recycler: RecyclerView? = null
    /**
     * The edge restored after onResume or after closing the web view. It becomes TOP only once the
     * app bar has stayed at position 0 for 500 ms, and becomes null as soon as the bar leaves it.
     */
    private var lastDragEdge: DragEdge? = null

    private var nestedBanner: NestedScrollView? = null
    private var profile_nav_header_camera_button: View? = null
    /**
     * Copy of the banner that is shown while the app bar is collapsed and a banner is active. It
     * is hidden on expand and when the nested scroll view returns to scrollY 0.
     */
    private var stickyBanner: View? = null
    private var parentScroll: View? = null
    private var back: View? = null
    private var stickyBannerClose: ImageView? = null
    private var stickyBannerText: AppCompatTextView? = null
    private var banner: View? = null
    private var bannerClose: ImageView? = null
    private var bannerText: AppCompatTextView? = null
    private var gotoRazerID: View? = null
    /**
     * The JvmName gives Java callers hasBanner() instead of getHasBanner(). showBanner sets this
     * and hideBanner clears it; onStateChanged reads it to decide whether a collapse shows the
     * sticky banner.
     */
    @get:JvmName("hasBanner")
    var hasBanner: Boolean = false
    /**
     * Registered only when okayToRunPubsub() holds. On each broadcast matching KEY_SERVICE_FILTER
     * it adds this activity as a profile-change observer, if the listener singleton exists.
     */
    var pubsubServiceReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (ProfilePubsubListener.getInstance() != null) ProfilePubsubListener.getInstance()
                .addProfileChangeObserver(this@ProfileNavActivity)
        }
    }

    /**
     * Does nothing for guests, whose layout has no banners. hasBanner is cleared first so that a
     * later app bar collapse does not bring the sticky banner back. With animate, each banner that
     * is currently visible fades from alpha 1 to 0 over 200 ms and is set GONE when the fade ends.
     * A banner that is already hidden is left alone.
     */
    protected fun hideBanner(animate: Boolean) {

        if (!isAuthenticateduser)
            return
        hasBanner = false

        if (!animate) {
            banner!!.visibility = View.GONE
            stickyBanner!!.visibility = View.GONE
        } else {
            if (stickyBanner!!.visibility == View.VISIBLE) {
                val animation = AlphaAnimation(1.0f, 0.0f)
                animation.duration = 200
                animation.interpolator = AccelerateDecelerateInterpolator()
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                    }

                    override fun onAnimationEnd(animation: Animation) {
                        stickyBanner!!.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animation) {
                    }
                })
                stickyBanner!!.startAnimation(animation)
            }

            if (banner!!.visibility == View.VISIBLE) {
                val animation = AlphaAnimation(1.0f, 0.0f)
                animation.duration = 200
                animation.interpolator = AccelerateDecelerateInterpolator()
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                    }

                    override fun onAnimationEnd(animation: Animation) {
                        banner!!.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animation) {
                    }
                })
                banner!!.startAnimation(animation)
            }

        }
    }

    /**
     * Starts true and is set false in onCreate for guests. The banner, item and pubsub methods
     * check it, because the guest layout lacks their views and adapter.
     */
    private var isAuthenticateduser = true
    override fun getPresenter(): Presenter<*>? {
        return null
    }

    /**
     * Builds a JSON object with the logged-in uuid and JWT and passes it to the page's
     * callJSFromClient function through a javascript: URL on the web view. If a put throws, the
     * error is printed and the script still runs with whatever keys were added.
     */
    private fun injectToken() {
        val jsonRequest = JSONObject()
        try {
            jsonRequest.put("uuid", CertAuthenticationModel.getInstance().loggedInUUid)
            jsonRequest.put("jwt", CertAuthenticationModel.getInstance().loggedInJWTToken)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val js = "javascript:callJSFromClient('SET_LOGIN_SUCCESS'," + jsonRequest + ");"
        webView!!.loadUrl(js)
    }

    protected fun launchWcri() {
        val intent = Intent(this, WebLogin::class.java)
        startActivity(intent)
    }

    /**
     * Turns off swipe-to-close and drops any pending profileUpdateRunnable, so onUserDataLoaded
     * does not fire while paused. onResume restores the drag edge.
     */
    override fun onPause() {
        super.onPause()
        mSwipeBackLayout!!.setDragEdge(null)
        profileUpdateHandler.removeCallbacks(profileUpdateRunnable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Without an authenticated certificate the guest layout is used, and only its links are
        // wired.
        if (!CertAuthenticationModel.getInstance().hasAuthenticatedCert()) {
            isAuthenticateduser = false
            setContentView(R.layout.cux_activity_profile_guest)
            findViewById<View>(R.id.connect).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    upgradeGuest()
                }
            })
            findViewById<View>(R.id.feedback).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    startActivity(IntentFactory.CreateFeedbackIntent(this@ProfileNavActivity, null))
                }
            })
            findViewById<View>(R.id.faq).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    guestFaqClicked()
                }
            })
            findViewById<View>(R.id.about).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    guestAboutClicked()
                }
            })
            findViewById<View>(R.id.customerSupport).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    startActivity(IntentFactory.createCustomerSupportIntent(this@ProfileNavActivity))
                }
            })
            val guestUpgradeReasonTextView = findViewById<AppCompatTextView>(R.id.guestUpgradeReasonTextView)
            // Cleared so that the append below leaves only the HTML reason text.
            guestUpgradeReasonTextView.text = ""
            val mainDesc = findViewById<AppCompatTextView>(R.id.mainDesc)
            val text2 = getString(R.string.cux_terms_of_service)
            // The terms-of-service label is inserted into the guest description, and its position
            // is then searched for so it can become a link.
            val text = getString(
                R.string.you_re_using_a_guest_account_for_your_razer_software_n_nhere_are_the_exclusive_benefits_you_r_getting_when_signing_up,
                text2
            )
            val startIndex = text.indexOf(text2)
            val mainContent = SpannableString(text)
            // Styling is applied only if the label occurs in the final text. For example, a label
            // of 16 characters found at index 40 gives the span range 40 to 56. If it is not
            // found, the description stays plain.
            if (startIndex > -1) {
                val endIndex = startIndex + text2.length
                mainContent.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.setData(Uri.parse(getString(R.string.cux_terms_of_service_2)))
                            startActivity(intent)
                        }
                    }, startIndex, endIndex,
                    0
                )
                mainContent.setSpan(ForegroundColorSpan(Color.parseColor("#888888")), startIndex, endIndex, 0)
                // ClickableSpan receives taps only when the TextView has a LinkMovementMethod.
                mainDesc.movementMethod = LinkMovementMethod.getInstance()
            }
            mainDesc.text = mainContent
            val viewAllBenefits = findViewById<AppCompatTextView>(R.id.viewAllBenefits)
            val viewAll = getString(R.string.view_all_razer_benifits)
            val viewAllBenefitsContent = SpannableString(viewAll)
            // The whole "view all" string, from 0 to its length, becomes one grey link that opens
            // the guest_faq URL.
            viewAllBenefitsContent.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse(getString(R.string.guest_faq)))
                    startActivity(intent)
                }
            }, 0, viewAll.length, 0)
            viewAllBenefitsContent.setSpan(
                ForegroundColorSpan(Color.parseColor("#888888")), 0, viewAll.length,
                0
            )
            viewAllBenefits.movementMethod = LinkMovementMethod.getInstance()
            viewAllBenefits.text = viewAllBenefitsContent
            val desc = getString(R.string.guest_profile_upgrade_reason_html_format)
            guestUpgradeReasonTextView.append(Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY))
        } else {
            // Authenticated layout: header, navigation list, banners and web view.
            setContentView(R.layout.cux_activity_profile_nav)
            banner = findViewById<View>(R.id.bannerHolder)
            gotoRazerID = findViewById(R.id.gotoRazerID)
            webView = findViewById<View>(R.id.webView) as WebView
            mAdapter = ProfileNavAdapter()
            profile_nav_recycler = findViewById<View>(R.id.profile_nav_recycler) as RecyclerView
            profile_nav_recycler!!.adapter = mAdapter
            profile_nav_header_background =
                findViewById<View>(R.id.profile_nav_header_background) as SimpleDraweeView
            profile_nav_header_avatar =
                findViewById<View>(R.id.profile_nav_header_avatar) as SimpleDraweeView
            profile_nav_header_camera_button = findViewById(R.id.profile_nav_header_camera_button)
            // The camera button and, below, the nickname start hidden; nothing in this class shows
            // them again.
            profile_nav_header_camera_button!!.visibility = View.GONE
            profile_nav_recycler!!.isNestedScrollingEnabled = false
            profile_nav_recycler!!.layoutManager = object : LinearLayoutManager(this) {
            }
            stickyBanner = findViewById<View>(R.id.stickyBanner) as View
            nestedBanner = findViewById<View>(R.id.nestedBanner) as NestedScrollView
            // Scrolling back to the very top always hides the sticky banner, whatever hasBanner
            // says.
            nestedBanner!!.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                if (scrollY == 0) {
                    stickyBanner!!.visibility = View.GONE
                }
            })
            // Together with parentScroll.requestFocus() at the end of onCreate, this keeps initial
            // focus on the scroll container rather than the list.
            profile_nav_recycler!!.isFocusable = false
            profile_nav_header_nickname =
                findViewById<View>(R.id.profile_nav_header_nickname) as AppCompatTextView
            profile_nav_header_nickname!!.visibility = View.GONE
            var `object`: Serializable? = null
            // The extra must hold a Class object. Any other Serializable makes the unchecked cast
            // below throw ClassCastException, while a Class of the wrong subtype is accepted as
            // is.
            if (intent.hasExtra("com.tallavik.cux.activity.profilenav.ACCOUNT_CLASS_EXTRA")) {
                `object` = intent.getSerializableExtra("com.tallavik.cux.activity.profilenav.ACCOUNT_CLASS_EXTRA")
            } else {
                `object` = UiCore.getAccountClass()
            }
            if (`object` != null) {
                @Suppress("UNCHECKED_CAST")
                mAccountClass = `object` as Class<out AccountActivity>
            } else {
                Log.e(TAG, "ProfileNavActivity was launched without valid AccountActivity class!")
            }
            mLoaderManager = loaderManager
            try {
                // A NotLoggedInException is only logged, and the screen keeps loading. The
                // nickname is set only when a primary email exists.
                mUserData = CertAuthenticationModel.getInstance().cachedLoggedInUserData
                val email = mUserData!!.GetPrimaryEmail()
                if (email != null) {
                    profile_nav_header_nickname!!.text=email.Login
                }
            } catch (ex: NotLoggedInException) {
                Log.e(TAG, Log.getStackTraceString(ex))
                Log.e("exceptionCaught", "exception:" + ex.message)
            }
            // Paired with the unregister in onDestroy, which checks the same condition.
            if (okayToRunPubsub()) {
                registerReceiver(pubsubServiceReceiver,  IntentFilter(ProfilePubsubListener.KEY_SERVICE_FILTER), RECEIVER_NOT_EXPORTED)
            }
            createNavItems()
            try {
                // A first network refresh runs 2 s after creation. The runnable skips it if the
                // activity is by then finishing or destroyed, and onDestroy removes it.
                delayGetUser.postDelayed(deleyGetUserRunnable, 2000)
            } catch (e: Exception) {
                Log.e(TAG, Log.getStackTraceString(e))
            }
        }
        // Remote WebView debugging is turned on only when the app is built with the debuggable
        // flag.
        WebView.setWebContentsDebuggingEnabled(0 != (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
        // This view may be missing, so a failed lookup is swallowed and bannerClose stays null.
        // The lookups after this run for both layouts, so each layout must contain those ids or
        // the casts throw.
        try {
            bannerClose = findViewById<View>(R.id.bannerClose) as ImageView
        } catch (e: Exception) {
        }

        stickyBannerClose = findViewById<View>(R.id.stickyBannerClose) as ImageView
        bannerText = findViewById<View>(R.id.bannerText) as AppCompatTextView
        stickyBannerText = findViewById<View>(R.id.stickyBannerText) as AppCompatTextView

        profile_nav_header_razer_id = findViewById<View>(R.id.profile_nav_header_razer_id) as AppCompatTextView
        mSwipeBackLayout = findViewById<View>(R.id.swipeBackLayout) as SwipeBackLayoutMod
        // Swipe-from-top closing starts enabled. App bar state changes and pausing adjust it
        // later.
        mSwipeBackLayout!!.setDragEdge(DragEdge.TOP)
        parentScroll = findViewById(R.id.parentScroll)
        mAppBarLayout = findViewById<View>(R.id.profile_nav_appbar) as AppBarLayout
        mAppBarLayout!!.isNestedScrollingEnabled = true
        mAppBarTitle = findViewById<View>(R.id.profile_nav_appbar_title) as AppCompatTextView

        mAppBarLayout!!.addOnOffsetChangedListener(mAppBarStateChangeListener)
        mCloseButton = findViewById<View>(R.id.profile_nav_close) as ImageView
        mCloseButton!!.setOnClickListener(mCloseButtonOnClick)
        parentScroll!!.requestFocus()
        mAppBarTitle!!.setText(R.string.profile_section_title)
    }

    /**
     * Request code 100 is matched in onActivityResult. A successful sign-in passes its result data
     * on to this screen's caller and closes this screen.
     */
    private fun upgradeGuest() {
        startActivityForResult(IntentFactory.createAuthGuestSigninSignUpIntent(this), 100)
    }

    protected abstract fun guestAboutClicked()

    protected abstract fun guestFaqClicked()


    /**
     * The unregister is wrapped because it throws if the receiver was never registered. Stopping
     * the service and removing the delayed refresh keep them from outliving the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (okayToRunPubsub()) {
            try {
                unregisterReceiver(pubsubServiceReceiver)
            } catch (e: Exception) {
                Log.e(TAG, Log.getStackTraceString(e))
            }
            stopService(Intent(this, ProfilePubsubListener::class.java))
        }
        delayGetUser.removeCallbacks(deleyGetUserRunnable)
    }

    /**
     * Each resume repaints the header from the cache and, when pubsub is needed, starts the
     * listener service. The receiver from onCreate then adds this activity as an observer.
     */
    override fun onResume() {
        super.onResume()
        if (isAuthenticateduser) {
            updateUiFromCache()
            if (okayToRunPubsub()) {
                startService(Intent(this, ProfilePubsubListener::class.java))
            }
        }
        if (isFirstcall) {
            isFirstcall = false
        } else {
            mSwipeBackLayout!!.setDragEdge(lastDragEdge)
        }

    }

    /**
     * Always invoked on the main thread, from updateUiFromCache and from profileUpdateRunnable.
     */
    protected abstract fun onUserDataLoaded(userData: UserDataV7)

    override fun onLoggedOut() {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }

    override fun onAccountRemoved(removedAccount: Account) {}
    /**
     * Pubsub runs only for authenticated users, and only when requiresProfilePubsub() also agrees.
     */
    private fun okayToRunPubsub(): Boolean {
        return requiresProfilePubsub() && isAuthenticateduser
    }

    /**
     * Swiping is turned off whenever a fragment attaches. It comes back on through onResume,
     * onBackPressed or an app bar state change.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (mSwipeBackLayout != null) {
            mSwipeBackLayout!!.setDragEdge(null)
        }
    }

    /**
     * A visible web view counts as an inner page: Back hides it and restores the saved drag edge,
     * and the activity stays open. Otherwise the activity closes with a slide-down exit animation.
     * The close button also runs this path.
     */
    override fun onBackPressed() {
        if (webView != null && webView!!.visibility == View.VISIBLE) {
            webView!!.visibility = View.GONE
            mSwipeBackLayout!!.setDragEdge(lastDragEdge)
            return
        }

        finish()

        overridePendingTransition(R.anim.cux_no_movement, R.anim.cux_slide_down_to_bottom)
    }

    /**
     * Goes through updateProfileTask, so a burst of notifications re-fetches from the network at
     * most once per 60 s.
     */
    override fun onProfileUpdate() {
        updateProfileTask()
    }

    /**
     * Logout runs on its own thread, while the splash intent is started right away. finishAffinity
     * then closes this activity and the ones below it that share its affinity.
     */
    override fun onAccountDeleted() {
        object : Thread() {
            override fun run() {
                CertAuthenticationModel.getInstance().logout()
            }
        }.start()
        startActivity(CertAuthenticationModel.getInstance().applicationSplashIntent)
        finish()
        finishAffinity()
    }

    /**
     * Cookies are injected only when isOkayToInjectCookes allows it; the profile refresh always
     * runs.
     */
    override fun onEmailVerify() {
        if (isOkayToInjectCookes) {
            injectNewCookies()
        }
        updateProfileTask()
    }

    private val isOkayToInjectCookes: Boolean
        get() {
            return false
        }

    /**
     * Both banners receive the same text, colours, tint and listeners, so either can be tapped or
     * closed the same way. The main banner is always made visible. The sticky one is made visible
     * only if the app bar is fully collapsed: with a range of 300 and an offset of -300,
     * lastScroll is 300 and it shows, while at -120 it waits for the next COLLAPSED state.
     * Animation fades in only the main banner, over 200 ms.
     */
    protected fun showBanner(
        spannableString: SpannableString?,
        backgroundColor: Int,
        closeColor: Int,
        onClickListener: View.OnClickListener?,
        onCloseClick: View.OnClickListener?,
        animate: Boolean
    ) {

        if (!isAuthenticateduser)
            return
        hasBanner = true
        banner!!.setOnClickListener(onClickListener)
        stickyBanner!!.setOnClickListener(onClickListener)
        bannerText!!.setText(spannableString)
        stickyBannerText!!.setText(spannableString)
        banner!!.setBackgroundColor(backgroundColor)
        stickyBanner!!.setBackgroundColor(backgroundColor)
        bannerClose!!.imageTintList = ColorStateList.valueOf(closeColor)
        stickyBannerClose!!.imageTintList = ColorStateList.valueOf(closeColor)

        bannerClose!!.setOnClickListener(onCloseClick)
        stickyBannerClose!!.setOnClickListener(onCloseClick)

        if (!animate) {
            banner!!.visibility = View.VISIBLE
            if (lastScroll == mAppBarLayout!!.totalScrollRange) {
                stickyBanner!!.visibility = View.VISIBLE
            }
        } else {
            banner!!.visibility = View.VISIBLE
            if (lastScroll == mAppBarLayout!!.totalScrollRange) {
                stickyBanner!!.visibility = View.VISIBLE
            }
            val animation = AlphaAnimation(0f, 1f)
            animation.duration = 200
            animation.interpolator = AccelerateDecelerateInterpolator()
            banner!!.startAnimation(animation)
        }

    }


    /**
     * A null drag edge disables swipe-to-close.
     */
    protected fun disableSwipeClose() {

        mSwipeBackLayout!!.setDragEdge(null)
    }

    protected fun enableSwipeClose() {
        mSwipeBackLayout!!.setDragEdge(DragEdge.TOP)
    }

    /**
     * Removing the pending runnable before posting it again debounces the calls. Five addItem
     * calls within 100 ms lead to a single onUserDataLoaded call, 100 ms after the last one.
     */
    protected fun addItem(item: ProfileNavItem) {
        if (!isAuthenticateduser)
            return
        mAdapter!!.addItem(item)
        profileUpdateHandler.removeCallbacks(profileUpdateRunnable)
        profileUpdateHandler.postDelayed(profileUpdateRunnable, 100)
    }

    /**
     * Unlike addItem, this posts without removing a pending run, so each call schedules its own
     * onUserDataLoaded.
     */
    protected fun addItemAt(index: Int, item: ProfileNavItem) {
        if (!isAuthenticateduser)
            return
        mAdapter!!.addItemAt(index, item)
        profileUpdateHandler.postDelayed(profileUpdateRunnable, 100)
    }

    /**
     * mAdapter exists only in the authenticated layout, so guests cannot use this.
     */
    protected fun getItemById(itemId: Int): ProfileNavItem {
        return mAdapter!!.getItemById(itemId)
    }

    /**
     * An unknown id gives NO_POSITION and leaves the list unchanged; guests are ignored.
     */
    protected fun removeItemById(itemId: Int) {
        if (!isAuthenticateduser)
            return
        val position = mAdapter!!.getItemPositionById(itemId)

        if (position == RecyclerView.NO_POSITION) {
            return
        }

        mAdapter!!.removeItem(position)
    }

    /**
     * Returns null when the id is unknown or when no view holder is currently bound for that
     * position, for example when the item is off screen.
     */
    protected fun getViewHolderByItemId(itemId: Int): RecyclerView.ViewHolder? {
        val recycler = findViewById<View>(R.id.profile_nav_recycler) as RecyclerView
        val position = mAdapter!!.getItemPositionById(itemId)
        if (position != RecyclerView.NO_POSITION) {
            return recycler.findViewHolderForAdapterPosition(position)
        }

        return null
    }

    protected abstract fun createNavItems()
    /**
     * Snaps the app bar open without animation and marks it activated.
     */
    private fun appBarOpen() {
        mAppBarLayout!!.setExpanded(true, false)
        mAppBarLayout!!.setActivated(true)
        val params = mAppBarLayout!!.layoutParams as CoordinatorLayout.LayoutParams
    }

    /**
     * Snaps the app bar collapsed without animation and clears the activated state.
     */
    private fun appBarLock() {
        mAppBarLayout!!.setExpanded(false, false)
        mAppBarLayout!!.setActivated(false)
        val params = mAppBarLayout!!.layoutParams as CoordinatorLayout.LayoutParams
    }

    /**
     * Keeps swipe-to-close, the title, the close icon and the sticky banner in step with the app
     * bar.
     */
    var mAppBarStateChangeListener: AppBarStateChangeListener =
        object : AppBarStateChangeListener() {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                super.onOffsetChanged(appBarLayout, verticalOffset)
                // Offsets are zero or negative while collapsing, so the absolute value is stored
                // to compare with totalScrollRange.
                lastScroll = Math.abs(verticalOffset)

            }

            override fun onStateChanged(
                appBarLayout: AppBarLayout,
                state: AppBarStateChangeListener.State,
                position: Int
            ) {
                // Any pending enable is cancelled first, so the bar must rest at position 0 for a
                // full 500 ms before swiping is re-armed and lastDragEdge is saved as TOP. Any
                // other position clears both at once.
                listenToSwipeToDismis.removeCallbacks(listenToSwipeToDisimissRunnable)
                if (position == 0) {
                    listenToSwipeToDismis.postDelayed(listenToSwipeToDisimissRunnable, 500)
                } else {
                    lastDragEdge = null
                    mSwipeBackLayout!!.setDragEdge(null)
                }
                val closeXIcon = getDrawable(R.drawable.ic_arrow_down_white)
                // When collapsed, the title shows, swiping is turned off and an active banner
                // switches to its sticky copy. When expanded, the sticky copy and the title hide
                // and swiping from the top is turned on. Both states set the same white-tinted
                // down-arrow icon.
                if (state == AppBarStateChangeListener.State.COLLAPSED) {
                    mAppBarTitle!!.visibility = View.VISIBLE
                    val wrapDrawable = DrawableCompat.wrap(closeXIcon!!)
                    DrawableCompat.setTint(wrapDrawable, Color.WHITE)
                    mCloseButton!!.setImageDrawable(wrapDrawable)
                    disableSwipeClose()
                    if (hasBanner) {
                        if (stickyBanner != null) {
                            stickyBanner!!.visibility = View.VISIBLE
                        }
                    }
                } else if (state == AppBarStateChangeListener.State.EXPANDED) {
                    if (stickyBanner != null) {
                        stickyBanner!!.visibility = View.GONE
                    }
                    mAppBarTitle!!.visibility = View.GONE
                    val wrapDrawable = DrawableCompat.wrap(closeXIcon!!)
                    DrawableCompat.setTint(
                        wrapDrawable, Color.WHITE
                    )
                    mCloseButton!!.setImageDrawable(wrapDrawable)
                    enableSwipeClose()
                }
            }
        }
    private val listenToSwipeToDismis = Handler()
    /**
     * Saves TOP as the edge that onResume and onBackPressed restore, then applies it.
     */
    private val listenToSwipeToDisimissRunnable:Runnable = Runnable {
            lastDragEdge = DragEdge.TOP
            mSwipeBackLayout!!.setDragEdge(lastDragEdge)
    }

    /**
     * Listener to close button
     */
    var mCloseButtonOnClick: View.OnClickListener = View.OnClickListener { onBackPressed() }
    /**
     * With an avatar URL, the background loads the same image at low priority. It is resized to at
     * most 150 by 150 and then blurred with radius 15; without a URL the background is cleared.
     * Null userData clears the background, the avatar and the id text. Any exception is logged and
     * the header is left as it was.
     */
    internal fun setImage(userData: UserDataV7?) {
        try {
            if (userData != null) {
                if (userData.GetAvatarUrl() != null) {
                    val imageRequest =
                        ImageRequestBuilder.newBuilderWithSource(Uri.parse(userData.GetAvatarUrl()))
                            .setRequestPriority(Priority.LOW)
                    imageRequest.setResizeOptions(ResizeOptions(150, 150))
                    imageRequest.setPostprocessor(BlurPostprocessor(this, 15))
                    val request = imageRequest.build()
                    val controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .build() as PipelineDraweeController
                    profile_nav_header_background!!.controller = controller
                } else {
                    profile_nav_header_background!!.setImageURI("")
                }
                profile_nav_header_avatar!!.setImageURI(userData.GetAvatarUrl())
                profile_nav_header_razer_id!!.text=userData.GetRazerId()
            } else {
                profile_nav_header_background!!.setImageURI("")
                profile_nav_header_avatar!!.setImageURI("")
                profile_nav_header_razer_id!!.text=""
            }
        } catch (ex: Exception) {
            Log.e(TAG, Log.getStackTraceString(ex))
        }
    }

    /**
     * Called on resume and after each refresh in updateProfileTask.
     */
    fun updateUiFromCache() {
        GlobalScope.launch(Dispatchers.Default) {
            // The cache is read off the main thread, and each UI update is posted back to Main.
            // When there is no cached user the read throws, and the update is skipped.
            val userData = try {
                CertAuthenticationModel.getInstance().cachedLoggedInUserData!!
            } catch (e: Exception) {
                Log.e(TAG, Log.getStackTraceString(e))
                return@launch
            }
            GlobalScope.launch(Dispatchers.Main) {
                setImage(userData)
            }
            GlobalScope.launch(Dispatchers.Main) {
                profile_nav_header_nickname!!.text = userData.firstPrimaryEmail.Login
            }
            GlobalScope.launch(Dispatchers.Main) {
                onUserDataLoaded(userData)
            }
        }
    }

    /**
     * Runs on the IO dispatcher. It fetches from the network only if more than 60000 ms have
     * passed since lastProfileUpdate. For example, a last update at 100000 and a start at 130000
     * give a gap of 30000, so only the cached UI is refreshed. A start at 170001 triggers a fetch.
     * Session errors log out and skip the UI refresh, and any other exception is logged and also
     * logs out.
     */
    private fun updateProfileTask( isFromResume: Boolean=false) {
        GlobalScope.launch(Dispatchers.IO) {
            val startTime = System.currentTimeMillis()
            try {
                try {
                    if (startTime - CertAuthenticationModel.getInstance().lastProfileUpdate > 60000) {
                        CertAuthenticationModel.getInstance().getAndSaveLoggedInUserData()
                    }
                } catch (e: NotLoggedInException) {
                    CertAuthenticationModel.getInstance().logout()
                    return@launch
                } catch (e: InvalidTokenException) {
                    CertAuthenticationModel.getInstance().logout()
                    return@launch
                }
                updateUiFromCache()
            } catch (ex: Exception) {
                Log.e(TAG, Log.getStackTraceString(ex))
                Log.e("exceptionCaught", "exception:" + ex.message)
                CertAuthenticationModel.getInstance().logout()
            }
        }
    }

    private val profileUpdateHandler = Handler()
    /**
     * Hands the current cached user data to the subclass. A NotLoggedInException is logged and the
     * call is skipped.
     */
    private val profileUpdateRunnable = Runnable {
        try {
            onUserDataLoaded(CertAuthenticationModel.getInstance().cachedLoggedInUserData)
        } catch (e: NotLoggedInException) {
            Log.e(TAG, Log.getStackTraceString(e))
            Log.e("exceptionCaught", "exception:" + e.message)
        }

    }

    companion object {
        private const val TAG = "ProfileNavActivity"
        private const val FILECHOOSER_RESULTCODE = 1
    }

    var lastScrollState:Int = 0
    private var hasBeenLoaded=false
    /**
     * Skips the refresh when the activity has started finishing or is already destroyed before the
     * 2 s delay ends.
     */
    private val deleyGetUserRunnable=Runnable{
        if(!isDestroyed&&!isFinishing)
            updateProfileTask()
    }
    /**
     * Bound to the main looper, so the runnable runs on the UI thread whichever thread posts it.
     */
    private val delayGetUser=Handler(Looper.getMainLooper())
    var home:MenuItem?=null

}
