/*
 * Shows an about screen whose content comes from intent extras and from ConfigurationHelper
 * values. onCreate creates the AboutPresenter, inflates the layout, binds every view, sets up the
 * toolbar, and then applies the extras. These extras set the title, version, subtext, the feedback
 * button's visibility and the terms block, and LoginUtils wires up the terms block. Feedback
 * clicks go to the presenter, and the toolbar's home item acts as back. onLoggedOut swaps this
 * screen for the IntentFactory start intent.
 */
package com.tallavik.android.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.tallavik.android.auth.utils.ConfigurationHelper
import com.tallavik.android.ui.R
import com.tallavik.android.ui.activity.base.BaseActivity
import com.tallavik.android.ui.base.IntentFactory
import com.tallavik.android.ui.components.CuxV2AccentedButton
import com.tallavik.android.ui.presenter.AboutPresenter
import com.tallavik.android.ui.presenter.Presenter
import com.tallavik.android.ui.utils.LoginUtils
import com.tallavik.android.ui.view.AboutView

import java.util.Calendar

open class AboutActivity : BaseActivity(), AboutView, View.OnClickListener {
    private lateinit var mPresenter : AboutPresenter
    private lateinit var mSendFeedback : CuxV2AccentedButton
    private lateinit var title : AppCompatTextView
    private lateinit var subtext : AppCompatTextView
    private lateinit var logo : ImageView
    private var darkTheme : Boolean = true
    private lateinit var version : AppCompatTextView
    private lateinit var termsOfService : AppCompatTextView
    private lateinit var privacyPolicy : AppCompatTextView
    private lateinit var softwareNotice : AppCompatTextView
    private var toolbarTitle : AppCompatTextView? = null
    private var toolbar : Toolbar? = null

    /**
     * With the fixed -1 here, onCreate always falls back to cux_activity_about.
     */
    val layoutResource: Int
            get() = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter is built before super.onCreate, so getPresenter() already returns it while
        // BaseActivity.onCreate runs.
        mPresenter = AboutPresenter(this, this)
        super.onCreate(savedInstanceState)
        if (layoutResource > -1) {
            setContentView(layoutResource)
        } else {
            setContentView(R.layout.cux_activity_about)
        }
        mSendFeedback = findViewById<View>(R.id.button_send_feedback) as CuxV2AccentedButton
        softwareNotice = findViewById<View>(R.id.softwareNotice) as AppCompatTextView
        privacyPolicy = findViewById<View>(R.id.privacyPolicy) as AppCompatTextView
        termsOfService = findViewById<View>(R.id.termsOfService) as AppCompatTextView
        title = findViewById<View>(R.id.text_view_app_title) as AppCompatTextView
        subtext = findViewById<View>(R.id.about_subtext) as AppCompatTextView
        logo = findViewById<View>(R.id.imageView_splash_logo) as ImageView
        version = findViewById<View>(R.id.text_view_version) as AppCompatTextView
        // The toolbar must be assigned before setupToolbar, which passes it to
        // setSupportActionBar.
        toolbar = findViewById(R.id.toolbar)
        setupToolbar()
        val intent = intent
        // Without an intent the screen closes before any extra is read; the views are already
        // bound by then.
        if (intent == null) {
            finish()
            return
        }
        // darkTheme defaults to true when the extra is absent and is only used by LoginUtils for
        // the terms block.
        darkTheme = intent.getBooleanExtra("darkTheme", true)
        // A title extra wins. Otherwise a configured string resource id is applied only when it is
        // positive, so 0 leaves the layout's own text.
        if (intent.hasExtra("title")) {
            title!!.text = intent.getStringExtra("title")
        } else {
            val context = this
            if (ConfigurationHelper.getInstance(context).getInt("KEY_INT_TITLE_RESOURCE") > 0) {
                title!!.setText(
                    ConfigurationHelper.getInstance(context)
                        .getInt("KEY_INT_TITLE_RESOURCE")
                )
            }
        }
        if (intent.hasExtra("version")) {
            version!!.text = intent.getStringExtra("version")
        }
        if (intent.hasExtra("subtext")) {
            subtext!!.text = intent.getStringExtra("subtext")
        }
        val context = this
        // The same positive check applies to the app icon; otherwise the logo keeps the drawable
        // from the layout.
        if (ConfigurationHelper.getInstance(context).getInt("KEY_INT_APP_ICON") > 0) {
            logo!!.setImageResource(
                ConfigurationHelper.getInstance(context).getInt("KEY_INT_APP_ICON")
            )
        }
        // The feedback button and the terms block stay hidden unless their extras are explicitly
        // true; a missing extra counts as false.
        if (!intent.getBooleanExtra("showfeedback", false)) {
            mSendFeedback!!.visibility = View.GONE
        }
        // This hides softwareNotice's parent view, not just the text view itself.
        if (!intent.getBooleanExtra("showTnc", false)) {
            (softwareNotice!!.parent as View).visibility =
                View.GONE
        } else {
            val attributes = intArrayOf(R.color.white)
            val arr = obtainStyledAttributes(TypedValue().resourceId, attributes)
            arr.getColor(0, -0x1)
            arr.recycle()
            // A transparent highlight means tapping inside these text views shows no selection
            // colour.
            termsOfService!!.setHighlightColor(Color.TRANSPARENT)
            privacyPolicy!!.setHighlightColor(Color.TRANSPARENT)
            softwareNotice!!.setHighlightColor(Color.TRANSPARENT)
            // LoginUtils receives the three views, the fixed color_fefefe colour, the
            // softwareLicense extra (null when absent) and darkTheme.
            LoginUtils.setUpTermsAndCondition(
                this, termsOfService, privacyPolicy, softwareNotice,
                ContextCompat.getColor(
                    this,
                    R.color.color_fefefe
                ), intent.getStringExtra("softwareLicense"), darkTheme
            )
        }
        // Clicks are routed to the presenter, so the empty onClick is never involved.
        mSendFeedback!!.setOnClickListener { mPresenter!!.onSendFeedbackClicked(it) }
        showBackButton()
        val tvCopyrightYear = findViewById<AppCompatTextView>(R.id.tv_copyright)
        val year = Calendar.getInstance()[Calendar.YEAR]
        tvCopyrightYear.setText(getString(R.string.cux_copyright,year.toString()));
    }

    /**
     * Makes the toolbar the action bar and titles it with profile_about; the !! throws if
     * tv_toolbar_title is missing from the layout.
     */
    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        toolbarTitle = findViewById(R.id.tv_toolbar_title)
        toolbarTitle!!.setText(R.string.profile_about);
    }

    override fun onClick(v: View) {
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The toolbar's home/up item behaves like the back button; every other item goes to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        return if (itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    companion object {
        private const val TAG = "AboutActivity"
    }

    override fun getPresenter(): Presenter<*> {
        return mPresenter
    }

    /**
     * Finishing after starting the start intent keeps back navigation from returning to this
     * screen.
     */
    override fun onLoggedOut() {
        startActivity(IntentFactory.createStartIntent(this))
        finish()
    }
}
