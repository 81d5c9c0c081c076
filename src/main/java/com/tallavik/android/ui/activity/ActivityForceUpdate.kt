/*
 * Blocks the app behind a critical-update message that names the app and shows its name in the
 * accent colour. It has a single button that opens the store listing. The store URLs default to
 * ones built from the package name, and the name defaults to the application label. Intent extras
 * can override each of these, and createIntent adds them only when they are non-empty. The button
 * tries the market: URI first and falls back to the web URL when starting that activity throws.
 */
package com.tallavik.android.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.tallavik.android.ui.R

class ActivityForceUpdate : AppCompatActivity() {
    lateinit var text : AppCompatTextView
    lateinit var update : View
    /**
     * Both URLs are filled in from the package name in onCreate before any extra can replace them.
     */
    private var android_market_url : String? = null
    private var android_direct_download_url : String? = null
    private var appName : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cux_activity_force_update)
        text = findViewById(R.id.text)
        val packageName = packageName
        android_market_url = "market://details?id=$packageName"
        android_direct_download_url = "https://play.google.com/store/apps/details?id=$packageName"
        appName = getApplicationName(this@ActivityForceUpdate)
        // Each extra replaces its default only when present. Because createIntent skips empty
        // values, an empty argument keeps the default.
        if (intent != null) {
            if (intent.hasExtra("android_market_url")) android_market_url = intent.getStringExtra("android_market_url")
            if (intent.hasExtra("android_direct_download_url")) android_direct_download_url =
                intent.getStringExtra("android_direct_download_url")
            if (intent.hasExtra("appName")) appName = intent.getStringExtra("appName")
        }
        // The message is the critical-update string, blank lines, and then
        // cux_please_update_to_the_latest formatted with appName.
        val str = """
            ${getString(R.string.cux_a_critical_update_has_been_released_nplease_update_to_the_latest_version_to_continue_using_s)}
            
            
            """.trimIndent() + String.format(
            getString(R.string.cux_please_update_to_the_latest),
            appName
        )
        // The coloured span starts at the first occurrence of appName anywhere in the full
        // message, including the first sentence.
        val feet = str.indexOf(appName!!)
        val wordtoSpan = SpannableString(str)
        wordtoSpan.setSpan(
            ForegroundColorSpan(getColor(R.color.accent)),
            feet,
            str.length - 1,
            0
        )
        text.setText(wordtoSpan)
        update = findViewById(R.id.update)
        update.setOnClickListener(View.OnClickListener {
            // A market: URI needs an installed handler. If this startActivity throws, the https
            // URL is opened instead, and that second call is not wrapped.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(android_market_url)))
            } catch (e: Exception) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(android_direct_download_url)))
            }
        })
    }

    companion object {
        /**
         * The returned intent carries only the non-empty arguments, so onCreate's defaults cover
         * the rest.
         */
        fun createIntent(
            context: Context?,
            appName: String?,
            android_market_url: String?,
            android_direct_download_url: String?
        ): Intent {
            val intent = Intent(context, ActivityForceUpdate::class.java)
            if (!TextUtils.isEmpty(appName)) intent.putExtra("appName", appName)
            if (!TextUtils.isEmpty(android_market_url)) intent.putExtra(
                "android_market_url",
                android_market_url
            )
            if (!TextUtils.isEmpty(android_direct_download_url)) intent.putExtra(
                "android_direct_download_url",
                android_direct_download_url
            )
            return intent
        }

        /**
         * When labelRes is non-zero the label string resource is used; otherwise nonLocalizedLabel
         * is converted to a string.
         */
        fun getApplicationName(context: Context): String {
            val applicationInfo = context.applicationInfo
            val stringId = applicationInfo.labelRes
            return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(
                stringId
            )
        }
    }
}
