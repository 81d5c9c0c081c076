package com.daltanor.chromaconfigurator.view.activities.settings

import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Toast
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.databinding.ActivityAboutBinding
import com.daltanor.chromaconfigurator.view.activities.ChromaBaseActivity
import com.daltanor.chromaconfigurator.view.activities.help.WebActivity
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.BaseView
import java.time.LocalDateTime

class AboutActivity : ChromaBaseActivity() {

    private lateinit var binding: ActivityAboutBinding

    override fun getPresenters(): List<BasePresenter<BaseView>> {
        return emptyList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setUpToolbar()
        setupView()

        binding.tvVersion.setOnClickListener {
            // Read on each tap; the toast shows the integer version code, which the label never
            // displays.
            val packageInfo = packageManager?.getPackageInfo(packageName, 0)!!
            val versionCode = packageInfo.versionCode
            Toast.makeText(this, "versionCode:${versionCode}", Toast.LENGTH_LONG).show()
        }
    }

    private fun setUpToolbar() {
        setSupportActionBar(binding.toolbar.toolbar)

        binding.toolbar.toolbarHeader.tvToolbarTitle.text = getString(R.string.about)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ck_ic_arrow_back)
    }

    private fun setupView() {
        val packageInfo = packageManager?.getPackageInfo(packageName, 0)!!
        val versionName = packageInfo.versionName
        // A null or empty versionName leaves the label with its layout text.
        if (!TextUtils.isEmpty(versionName)) {
            // Splitting on '_' keeps the part after a single underscore: "beta_2.1.0" gives
            // "2.1.0", "2.1.0" gives itself, and "a_b_c" (three parts) falls back to "a".
            val ss = versionName!!.split("_").toTypedArray()
            binding.tvVersion.text = getString(
                R.string.version,
                if (ss.size == 2) ss[1] else ss[0]
            )
        }

        showTermsPrivacyText()

        binding.tvOpenSource.apply {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
        binding.tvOpenSource.setOnClickListener {
            startActivity(Intent(this, OpenSourceActivity::class.java))
        }

        // The year comes from the device clock when the screen is built and is not refreshed while
        // it stays open.
        val currentYear = LocalDateTime.now().year.toString()
        binding.tvCopyRight.text = getString(R.string.copyright, currentYear)
    }


    private fun showTermsPrivacyText() {
        val termsStr = getString(R.string.cux_terms_of_service)
        val termsSpannableString = SpannableString(termsStr)
        // One span covers the whole string, so a tap anywhere on it opens the page, and the same
        // string becomes the WebActivity title.
        termsSpannableString.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                val title = getString(R.string.cux_terms_of_service)
                startWebActivity(
                    webUrl = "https://www.vendor.example/legal/services-and-software-terms-of-use-mobile",
                    title = title
                )
            }

            // After the default link styling, the color is forced to white, so the link text draws
            // white despite the TextView color set later; only the separator takes that color.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.WHITE
            }
        }, 0, termsStr.length, 0)

        val privacyPolicyStr = getString(R.string.cux_privacy_policy)
        val privacyPolicySpannableString = SpannableString(privacyPolicyStr)
        privacyPolicySpannableString.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                val title = getString(R.string.cux_privacy_policy)
                startWebActivity(
                    webUrl = "https://www.vendor.example/legal/customer-privacy-policy-mobile",
                    title = title
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.WHITE
            }
        }, 0, privacyPolicyStr.length, 0)

        // This is the full display width in pixels, not this view's own bounds or padding.
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels

        // Measure the single-line text to decide whether the links fit side by side
        binding.tvTermsPrivacy.text = "$termsStr | $privacyPolicyStr"
        // Measure specs of 0 are UNSPECIFIED, so the view reports the unwrapped width of the plain
        // joined text.
        binding.tvTermsPrivacy.measure(0, 0)
        val textLegalWidth = binding.tvTermsPrivacy.measuredWidth
        // With a 100 px margin, on a 1080 px screen a 1000 px text exceeds 980 and the links go on
        // two lines, while a 900 px text stays on one line with " | ".
        val separator = if (textLegalWidth > (screenWidth - 100)) "\n" else " | "

        val spannableString = SpannableStringBuilder().apply {
            append(termsSpannableString)
            append(separator)
            append(privacyPolicySpannableString)
        }
        binding.tvTermsPrivacy.text = spannableString
        // LinkMovementMethod routes touches to the ClickableSpans; without it the taps do nothing.
        binding.tvTermsPrivacy.movementMethod = LinkMovementMethod.getInstance()
        binding.tvTermsPrivacy.setTextColor(getColor(R.color.color_link_text))
        // A transparent highlight removes the colored box otherwise drawn over a pressed link.
        binding.tvTermsPrivacy.highlightColor = Color.TRANSPARENT
    }

    /**
     * The extra keys must match the "url" and "title" that WebActivity reads; it decodes the
     * address, which leaves these plain addresses unchanged.
     */
    fun startWebActivity(webUrl: String, title: String) {
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("url", webUrl)
        intent.putExtra("title", title)
        startActivity(intent)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up closes this screen directly instead of navigating to a parent activity.
        finish()
        return super.onSupportNavigateUp()
    }
}
