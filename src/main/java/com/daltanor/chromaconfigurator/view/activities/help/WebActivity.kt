/*
 * Shows one web page in a WebView, using the "url" and "title" intent extras. onCreate decodes the
 * address and enables JavaScript, DOM storage and geolocation. It installs a client that hides the
 * progress bar when a page finishes and offers a retry snackbar when the host lookup fails. It
 * then logs the decoded address to Firebase Analytics and loads it.
 */
package com.daltanor.chromaconfigurator.view.activities.help

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.daltanor.chromaconfigurator.R
import com.daltanor.chromaconfigurator.databinding.ActivityWebviewBinding
import com.tallavik.android.ui.utils.UiUtils
import java.net.URLDecoder

class WebActivity : AppCompatActivity() {

    private lateinit var binding: ActivityWebviewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupActionBar()
        var url = intent?.extras?.getString("url")
        val title = intent?.extras?.getString("title")

        // Decoding turns %XX escapes into characters and '+' into spaces, so an address with
        // neither passes through unchanged; the decoded form is what gets loaded, retried and
        // logged.
        url = URLDecoder.decode(url)

        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.setGeolocationEnabled(true)

        binding.webView.webViewClient = object : WebViewClient() {
            // Holds the latest retry snackbar; each host lookup failure builds and shows a new one
            // in its place.
            var snackbar: Snackbar? = null

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Only ERROR_HOST_LOOKUP gets the retry prompt; other load errors get nothing
                // beyond the superclass handling.
                if ((error?.errorCode == WebViewClient.ERROR_HOST_LOOKUP)) {
                    snackbar = UiUtils.createNoNetworkSnackbarPersistentWithRetry(
                        this@WebActivity,
                        binding.parentWebview
                    ) {
                        // Retry shows the progress bar again and reloads the activity's decoded
                        // url, since this callback has no url parameter of its own.
                        binding.webProgress.run {
                            visibility = View.VISIBLE
                            binding.webView.loadUrl(url)
                        }
                    }
                    snackbar?.show()
                }
            }

            // Here the url parameter shadows the outer one, and the bar is hidden after every
            // finished page, error pages included.
            override fun onPageFinished(view: WebView?, url: String?) {
                binding.webProgress.visibility = View.GONE
            }

            override fun onLoadResource(view: WebView?, url: String?) { }
        }

        val bundle = Bundle()
        bundle.putString("url", url)

        FirebaseAnalytics.getInstance(this).logEvent("show_webview", bundle)
        binding.webView.loadUrl(url)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item is consumed by finishing; other items fall through to the superclass.
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    private fun setupActionBar() {
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(true)
            setHomeButtonEnabled(true)
            setHomeActionContentDescription(R.string.cux_tfa_back)
        }
        val title = intent?.extras?.getString("title")
        supportActionBar?.title = title
    }
}
