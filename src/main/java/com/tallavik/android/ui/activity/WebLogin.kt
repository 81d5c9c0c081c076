/*
 * Hosts a web login page in a WebView and bridges it to native authentication, backup-code output
 * and WebAuthn. The page talks to the app through JavaScript alert(): onJsAlert passes each
 * message to consumeMessage, which reads its JSON "action" and calls the login, Google or Facebook
 * presenters, the WebAuthn service, the backup-code renderer, the external-link view or logout.
 * Native results go back to the page by loading "javascript:callJSFromClient(...)" URLs into the
 * main WebView. editScreenMode, fixed in onCreate from the model's logged-in state, decides
 * whether the page gets the JWT or the guest option and when the splash fragment hides. A second
 * WebView overlays external links and SSI pages and is closed by the back key, a CLOSE_SSI message
 * or a URL containing "ssi-result".
 */
package com.tallavik.android.ui.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.print.PrintHelper

import com.tallavik.android.auth.certificate.CertAuthenticationModel
import com.tallavik.android.auth.certificate.CertLoginPresenter
import com.tallavik.android.auth.certificate.CertSSIFacebookPresenter
import com.tallavik.android.auth.certificate.CertSSIGooglePresenter
import com.tallavik.android.auth.model.SynapseAuthenticationConfig
import com.tallavik.android.auth.presenter.OOBEPresenter
import com.tallavik.android.auth.services.RazerWebauthNCredentials
import com.tallavik.android.auth.services.WebAuthNService
import com.tallavik.android.auth.services.WebAuthnListener
import com.tallavik.android.auth.utils.ConfigurationHelper
import com.tallavik.android.auth.view.OOBEiLoginView
import com.tallavik.android.auth.view.OOBEiSSIView
import com.tallavik.android.core.Requires2FaException
import com.tallavik.android.core.cop.OAuthRequest
import com.tallavik.android.ui.R
import com.tallavik.android.ui.base.UiConfig
import com.tallavik.android.ui.fragment.SplashFragment
import com.tallavik.android.ui.utils.UiUtils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashSet
import java.util.Locale

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the login view, SSI view and WebAuthn listener itself, so the presenters and the
 * WebAuthn service report their results straight back into this activity.
 */
class WebLogin : BgCustomizableActivity(), OOBEiLoginView, OOBEiSSIView, WebAuthnListener {
    /**
     * Main page view; every inject method except injectCloseSSi writes into it, so it must be set
     * by onCreate's findViewById before any of them run.
     */
    var webView: WebView? = null
    /**
     * Overlay for OPEN_URL pages; while it is VISIBLE, the back key closes it before touching the
     * main page's history.
     */
    private var webViewExternalLinks: WebView? = null
    /**
     * The three presenters are created before super.onCreate, so they already exist if the base
     * class reads this array during its own onCreate.
     */
    override fun getPresenters(): Array<OOBEPresenter<*>?> {
        System.out.println()
        return arrayOf(presenter, googlePresenter, facebookPresenter)
    }

    /**
     * Online, every request goes to the network (LOAD_NO_CACHE); offline, cached copies are used
     * even if stale and the network is tried only as a fallback. The cache mode is set but no
     * reload is started here.
     */
    private fun checkNetwork(fromNetworkChanged: Boolean) {
        if (isNetworkConnected()) {
            webView!!.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        } else {
            webView!!.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
    }

    /**
     * Sets the cache mode first so the initial request already follows the current connectivity.
     */
    private fun startWebview() {
        checkNetwork(false)
        loadUrl()
    }

    private var mConnectivityManager: ConnectivityManager? = null

    /**
     * A null active network, as when airplane mode is on, counts as disconnected and returns
     * false.
     */
    fun isNetworkConnected(): Boolean {
        mConnectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info: NetworkInfo? = mConnectivityManager!!.activeNetworkInfo
        return info != null && info.isConnected
    }

    var fragmentContainer: FrameLayout? = null
    lateinit var prefs: SharedPreferences
    var hasNetwork: Boolean? = null

    var url: String? = null
    var splashFragment: SplashFragment? = null

    /**
     * Registered twice in onCreate, for connectivity and Wi-Fi state changes; each broadcast only
     * re-evaluates the cache mode.
     */
    var networkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            checkNetwork(true)
        }
    }
    /**
     * URL-safe alphabet, no line wrapping and no trailing padding, combined with a bitwise or.
     */
    var base64Flag = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
    /**
     * Captures the stored flag before onCreate overwrites it with false.
     */
    var firstLaunch = false
    /**
     * While true, START_LOGOUT messages are ignored; onCreate sets it to the opposite of the
     * model's logged-in state and SET_LOGIN_SUCCESS_FROM_WEB sets it to true.
     */
    var isLogginFlowAndLoggedIn = false
    private var presenter: CertLoginPresenter? = null
    private var googlePresenter: CertSSIGooglePresenter? = null
    private var facebookPresenter: CertSSIFacebookPresenter? = null
    /**
     * Token and uuid from SET_LOGIN_SUCCESS_FROM_WEB, kept so the onNoNetwork retry can repeat
     * startLoginUsingCop with the same values.
     */
    private var mToken: String? = null
    private var mUuid: String? = null
    /**
     * Set in onShowFileChooser and handed the chosen files in onActivityResult under request code
     * 64.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Set by onNonSDKSSI; while non-empty it is sent as THIRDPARTY_CALLBACK at every page start,
     * because nothing here clears it.
     */
    private var injectRazerToken: String? = null

    private var tokens: String? = null
    private var lastHost: String? = null

    /**
     * Priority order: close the overlay, then step back in the main page's history, then leave the
     * activity. Loading about:blank empties the overlay so a later OPEN_URL never shows the
     * previous page.
     */
    override fun onBackPressed() {
        if (webViewExternalLinks!!.visibility == View.VISIBLE) {
            webViewExternalLinks!!.loadUrl("about:blank")
            webViewExternalLinks!!.visibility = View.GONE
        } else {
            if (webView?.canGoBack() == true) {
                webView?.goBack()
            } else {
                super.onBackPressed()
            }
        }
    }

    // Copies an asset folder (one level of sub folders) into the cache or data directory.
    private fun copyAssetFolderToData(toCache: Boolean, dataFolder: String) {
        // Each entry that list() reports as having children is treated as a sub folder and copied
        // one level deep; deeper nesting is not walked. For dataFolder "fonts" holding "a.ttf" and
        // "sub/b.ttf", the results are fonts/a.ttf and fonts/sub/b.ttf under the chosen root.
        try {
            val assetManager = assets
            val names = assetManager.list(dataFolder)
            // The cache directory is used for the WebView folder and the app data directory for
            // the rest, as copyFiles chooses.
            val destRoot = if (toCache) cacheDir else dataDir
            destRoot.mkdir()
            val destFolder = File(destRoot, dataFolder)
            destFolder.mkdir()
            for (name in names!!) {
                val innerNames = assetManager.list("$dataFolder/$name")
                // AssetManager.list returns an empty array for a plain file, so an empty result
                // sends the entry to the single-file branch below.
                if (innerNames!!.size > 0) {
                    val innerFolder = File(destFolder, name)
                    innerFolder.mkdir()
                    innerFolder.createNewFile()
                    for (innerName in innerNames) {
                        try {
                            val input = BufferedInputStream(assetManager.open("$dataFolder/$name/$innerName"))
                            val outputFile = File(destFolder, "$name/$innerName")
                            outputFile.createNewFile()
                            val out = BufferedOutputStream(FileOutputStream(outputFile))
                            // Copies in 32 KB chunks until read reports end of stream (a count of
                            // zero or less).
                            val buf = ByteArray(32768)
                            while (true) {
                                val read = input.read(buf)
                                if (read <= 0) {
                                    break
                                }
                                out.write(buf, 0, read)
                            }
                            out.flush()
                            out.close()
                            print("")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    try {
                        val input = BufferedInputStream(assetManager.open("$dataFolder/$name"))
                        val outputFile = File(destFolder, name)
                        outputFile.createNewFile()
                        val out = BufferedOutputStream(FileOutputStream(outputFile))
                        val buf = ByteArray(32768)
                        while (true) {
                            val read = input.read(buf)
                            if (read <= 0) {
                                break
                            }
                            out.write(buf, 0, read)
                        }
                        out.flush()
                        out.close()
                        print("")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            print("")
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun copyFiles(openAfter: Boolean) {
        // Runs on an IO coroutine; when the stored firstLaunch flag is already false it does
        // nothing, including not starting the WebView. Otherwise it copies four asset folders,
        // commits the flag as false synchronously, then returns to the main thread before touching
        // the WebView.
        GlobalScope.launch(Dispatchers.IO) {
            if (prefs.getBoolean("firstLaunch", true)) {
                copyAssetFolderToData(true, "WebView")
                copyAssetFolderToData(false, "app_webview")
                copyAssetFolderToData(false, "fonts")
                copyAssetFolderToData(false, "app_textures")

                prefs.edit().putBoolean("firstLaunch", false).commit()
                withContext(Dispatchers.Main) {
                    if (openAfter) {
                        startWebview()
                    }
                }
            }
        }
    }

    private fun showSplashFragment() {
        // Fragment transactions after destruction would fail, so a finishing or destroyed activity
        // gets no splash.
        if (isDestroyed || isFinishing) {
            return
        }
        splashFragment = SplashFragment()
        try {
            // replace swaps out whatever fragment already sits in the container instead of
            // stacking another splash on top.
            supportFragmentManager.beginTransaction().replace(
                R.id.fragmentContainer,
                splashFragment!!
            ).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called from onPageFinished, onReceivedError and injectAppConfig; once the field is null,
     * repeat calls do nothing.
     */
    internal fun hideSplashFragment() {
        if (isDestroyed || isFinishing) {
            return
        }
        if (splashFragment != null) {
            try {
                supportFragmentManager.beginTransaction().remove(splashFragment!!).commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            splashFragment = null
        }
    }

    /**
     * Each provider is cleared in its own try block, so a failure in Facebook clearing still lets
     * Google clearing run.
     */
    fun clearAllSSI() {
        try {
            facebookPresenter!!.clearFbAccount()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            googlePresenter!!.clearGoogleAccount()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.e("mkit_ssi", "google and fb token cleared")
    }

    private fun log(log: String) {
        Log.e("razerapi_webview", log)
    }

    /**
     * Exposed to the page as "appInterface"; postMessage has an empty body, so page messages reach
     * native code only through alert() and onJsAlert.
     */
    inner class WebAppInterface(val c: Context) {
        @JavascriptInterface
        fun postMessage(message: String) {
        }
    }

    /**
     * Run on SET_WEBAPP_READY; sends service code, client id, Apple option, theme, language and
     * app name in that order. In login mode it then sends the guest option and hides the splash at
     * once; in edit mode it sends the JWT and hides the splash two seconds later on the main
     * thread.
     */
    fun injectAppConfig() {
        injectServiceCode()
        injectClientId()
        injectAppleSigninShow()
        injectTheme()
        inijectLanguageCode()
        injectAppName()
        if (!editScreenMode) {
            injectHasGuest()
            hideSplashFragment()
        } else {
            injectJWTToken()
            GlobalScope.launch(Dispatchers.IO) {
                delay(2000)
                withContext(Dispatchers.Main) {
                    hideSplashFragment()
                }
            }
        }
    }

    /**
     * True when the model already had a logged-in user at onCreate; web login success messages are
     * then ignored.
     */
    private var editScreenMode = false
    /**
     * Returns false only when JSON parsing or a required field fails; any message without
     * "action", or with an unknown action, returns true. Some actions compare ignoring case and
     * some exactly: "set_webapp_ready" triggers injectAppConfig but "dl_backup_code" matches
     * nothing.
     */
    fun consumeMessage(message: String): Boolean {
        try {
            // Stored before parsing, so even a message that fails to parse is kept.
            lastMessage = message
            val `object` = JSONObject(message)
            if (!`object`.has("action")) {
                return true
            }
            val action = `object`.getString("action")
            if (action.equals("SET_WEBAPP_READY", ignoreCase = true)) {
                injectAppConfig()
            }
            if (!editScreenMode) {
                if (action.equals("SET_LOGIN_SUCCESS_FROM_WEB", ignoreCase = true)) {
                    isLogginFlowAndLoggedIn = true
                    val jsonObject = `object`.getJSONObject("payload")
                    // Guests go straight to the landing screen and this activity finishes;
                    // otherwise "uuid" and "token" must both be present, or getString throws and
                    // false is returned.
                    if (jsonObject.has("isGuest") && jsonObject.getBoolean("isGuest")) {
                        baseGotoLanding()
                        finish()
                    } else {
                        mUuid = jsonObject.getString("uuid")
                        mToken = jsonObject.getString("token")
                        presenter!!.startLoginUsingCop(mToken, mUuid)
                    }
                }
            }

            // Only "google" and "facebook" start a native sign-in; "wechat" and any other provider
            // value do nothing here.
            if (action.equals("START_SSI_LOGIN", ignoreCase = true)) {
                val payload = `object`.getJSONObject("payload")
                val provider = payload.getString("provider")
                if ("google" == provider) {
                    googlePresenter!!.startGoogleLogin()
                } else if ("facebook" == provider) {
                    facebookPresenter!!.startFacebookLogin()
                } else if ("wechat" == provider) {
                    // WeChat login is not started from here
                }
            }
            if (action.equals("CLOSE_SSI", ignoreCase = true)) {
                webViewExternalLinks!!.visibility = View.GONE
            }
            // The language value is read but not applied; a missing "language" key still causes a
            // false return.
            if (action.equals("SET_LANGUAGE", ignoreCase = true)) {
                val payload = `object`.getJSONObject("payload")
                payload.getString("language")
            }
            // DL_BACKUP_CODE saves to the gallery (photoSave true), DL_PRINT_BACKUP_CODE prints.
            // Without storage permission the message is parked in tempBackupCodes and finished in
            // onRequestPermissionsResult under request code 68.
            if (action.contentEquals("DL_BACKUP_CODE") || action.contentEquals("DL_PRINT_BACKUP_CODE")) {
                photoSave = action.contentEquals("DL_BACKUP_CODE")
                if (!hasExertnalWritePermission()) {
                    tempBackupCodes = `object`
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ),
                        68
                    )
                } else {
                    createBackupCodeImage(`object`, photoSave)
                }
            }
            if (action.contentEquals("TRY_WEBAUTHN_MAKECREDENTIAL")) {
                startFingerprintRegistration()
                // Returns at once, so no later action check runs for this message.
                return true
            }
            if (action.contentEquals("TRY_WEBAUTHN_ASSERTION")) {
                startAssert()
            }
            if (action.contentEquals("OPEN_URL")) {
                val payload = `object`.getJSONObject("payload")
                val urlslav = payload.getString("url")
                val scheme = Uri.parse(urlslav).scheme
                // Only http and https URLs open in the overlay; any other scheme, such as mailto
                // or intent, is ignored.
                if ("https".equals(scheme, ignoreCase = true) || "http".equals(scheme, ignoreCase = true)) {
                    webViewExternalLinks!!.visibility = View.VISIBLE
                    webViewExternalLinks!!.loadUrl("about:blank")
                    webViewExternalLinks!!.loadUrl(urlslav)
                }
            }
            if (action.equals("START_LOGOUT", ignoreCase = true)) {
                // Skipped while in the login flow or after a web login success; otherwise logout
                // runs on IO and the page is told on the main thread, then reloaded.
                if (isLogginFlowAndLoggedIn) return true
                GlobalScope.launch(Dispatchers.IO) {
                    CertAuthenticationModel.getInstance().logout()

                    withContext(Dispatchers.Main) {
                        injectLogout()
                    }
                }
            }
            print("")
        } catch (e: JSONException) {
            e.printStackTrace()
            return false
        }
        return true
    }

    fun hasExertnalWritePermission(): Boolean {
        // On API 32 (S_V2) and newer no permission is requested; below that, holding either
        // storage permission is enough.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            true
        } else {
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Presenters exist before super.onCreate so getPresenters never returns an array of nulls
        // to the base class.
        presenter = CertLoginPresenter(this, this)
        googlePresenter = CertSSIGooglePresenter(this, this)
        facebookPresenter = CertSSIFacebookPresenter(this, this)

        super.onCreate(savedInstanceState)

        val model =
            CertAuthenticationModel.getInstance()
        // Fixed for the life of the activity; decides between the login flow and the
        // already-logged-in edit screen.
        editScreenMode = model.isLoggedIn
        setContentView(R.layout.web_login)
        val window = window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(android.R.color.transparent)
        // A configuration flag picks the staging or production login page; this value is what
        // loadUrl and the cookie host use.
        url =
            if (ConfigurationHelper.getInstance(this).getBoolean("KEY_BOOLEAN_USE_TEST_SERVER")) "https://id-staging.login.example?env=androidmk" else "https://id.login.example?env=androidmk"
        fragmentContainer = findViewById(R.id.fragmentContainer)
        webView = findViewById(R.id.webView)
        webViewExternalLinks = findViewById(R.id.webViewExternalLinks)
        val newUA = webView!!.getSettings().getUserAgentString()
        // The suffix lets the page recognise it is running inside this app.
        webView!!.getSettings().setUserAgentString(newUA + " RazerAndroidMK")
        webView!!.setBackgroundColor(Color.TRANSPARENT)
        // Remote debugging of page content is on only for builds whose manifest marks the app
        // debuggable.
        WebView.setWebContentsDebuggingEnabled(
            (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        firstLaunch = prefs.getBoolean("firstLaunch", true)
        // The same receiver is registered for two filters; the single unregisterReceiver in
        // onDestroy removes both registrations.
        registerReceiver(
            networkReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
            RECEIVER_NOT_EXPORTED
        )
        registerReceiver(
            networkReceiver,
            IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"),
            RECEIVER_NOT_EXPORTED
        )

        // Shown before the first load; it stays until onPageFinished with the "cached" flag,
        // onReceivedError, or injectAppConfig hides it.
        showSplashFragment()
        // The overlay gets JavaScript, DOM storage, file access and the ability to open windows so
        // external and SSI pages can run in it.
        val settings: WebSettings = webViewExternalLinks!!.getSettings()
        settings.setAllowContentAccess(true)
        settings.setAllowFileAccess(true)
        settings.setAppCacheEnabled(true)
        settings.setJavaScriptEnabled(true)
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        settings.setDomStorageEnabled(true)
        // Third-party cookies are enabled for the main view so sign-in flows spanning several
        // domains keep their session.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        webView!!.getSettings().setDomStorageEnabled(true)
        webView!!.getSettings().setAllowContentAccess(true)
        webView!!.getSettings().setAllowFileAccess(true)
        webView!!.getSettings().setDatabaseEnabled(true)
        webView!!.getSettings().setLoadsImagesAutomatically(true)
        checkNetwork(false)
        webViewExternalLinks!!.setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.e("razerapi", "external link:" + url)
                if (url.contains("ssi-result")) {
                    webViewExternalLinks!!.visibility = View.GONE
                    injectCloseSSi()
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
            }
        })
        webView!!.getSettings().setJavaScriptEnabled(true)
        webView!!.getSettings().setDatabaseEnabled(true)
        // A path unique to this launch, built from the current time in milliseconds.
        val cachePath = cacheDir.absolutePath + "/" + System.currentTimeMillis()
        webView!!.addJavascriptInterface(WebAppInterface(this), "appInterface")
        webView!!.getSettings().setAppCachePath(cachePath)
        // Sets the page flags now; because a new page replaces the window object, onPageStarted
        // sets them again on every navigation.
        webView!!.loadUrl("javascript:window.__RazerAndroidMk = true;")
        webView!!.loadUrl("javascript:window.RazerAndroidMk = true;")
        webView!!.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // A URL carrying the unverified-account marker clears both cached provider
                // accounts, but navigation still proceeds through the default handling.
                if (url.contains("external_auth=unverified_account")) {
                    Log.e("mkit_ssi", "unverified account.clearing all sdk1")
                    clearAllSSI()
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                log("onPageStarted:$url")
                // Re-marks the page as running in the app and calls its enable hook at every
                // navigation start.
                webView!!.loadUrl("javascript:window.RazerAndroidMk = true;")
                webView!!.loadUrl("javascript:window._rzrEnableAndroidMk();")
                // Hops to an IO coroutine and back to Main, so checkIfNeedTokenInject runs on the
                // main thread after this callback has returned.
                GlobalScope.launch(Dispatchers.IO) {
                    withContext(Dispatchers.Main) {
                        checkIfNeedTokenInject()
                    }
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                log("onPageFinished:$url")
                // The splash hides on page finish only when the "cached" flag is true and this is
                // the login flow; otherwise it waits for SET_WEBAPP_READY.
                if (prefs.getBoolean("cached", false) && !editScreenMode)
                    hideSplashFragment()
            }

            override fun onLoadResource(view: WebView, url: String) {
                super.onLoadResource(view, url)
                log("onLoadResource:$url")
                // Sub-resource requests are checked for the same marker as navigations, so either
                // path clears the provider accounts.
                if (url.contains("external_auth=unverified_account")) {
                    Log.e("mkit_ssi", "unverified account.clearing all sdk2")
                    clearAllSSI()
                }
            }

            override fun onReceivedError(
                view: WebView?, request: WebResourceRequest?,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                log("onReceivedError:" + error.errorCode + ":" + error.description)
                // Only error code -2 is handled: with the "cached" flag true the splash is
                // removed, otherwise a persistent snackbar offers a retry that reloads the login
                // URL.
                if (error.errorCode == -2) {
                    if (prefs.getBoolean("cached", false)) {
                        hideSplashFragment()
                    } else {
                        val snackbar = UiUtils.createNoNetworkSnackbarPersistentWithRetry(
                            this@WebLogin,
                            findViewById(android.R.id.content)
                        ) { v -> loadUrl() }
                        snackbar.show()
                    }
                }
            }
        })
        // add the androidmk cookie for the login domain
        val manager = CookieManager.getInstance()
        manager.setAcceptCookie(true)
        // The cookie is set for the host of the chosen login URL; flush persists it before the
        // first load.
        manager.setCookie(
            Uri.parse(url).host, "androidmk=true;\ndomain=login.example;\npath=/;\nSameSite=None;\n"
        )
        manager.flush()
        manager.acceptThirdPartyCookies(webView)

        webView!!.setWebChromeClient(object : WebChromeClient() {
            // Returning true promises the WebView that filePathCallback will be answered, which
            // onActivityResult does for request code 64.
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                this@WebLogin.filePathCallback = filePathCallback
                startActivityForResult(fileChooserParams.createIntent(), 64)
                return true
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                log("console:" + consoleMessage.message())
                return super.onConsoleMessage(consoleMessage)
            }

            override fun onJsAlert(
                view: WebView,
                url: String,
                message: String,
                result: JsResult
            ): Boolean {
                // The alert is confirmed before the message is handled, so the page's alert() call
                // returns at once and never shows a dialog.
                super.onJsAlert(view, url, message, result)
                log("jsAlert:$message")
                result.confirm()
                // True (the message was handled) suppresses WebView's own alert handling; false,
                // after a parse failure, leaves it to WebView.
                if (consumeMessage(message)) {
                    return true
                }
                return false
            }

            override fun onJsConfirm(
                view: WebView,
                url: String,
                message: String,
                result: JsResult
            ): Boolean {
                super.onJsConfirm(view, url, message, result)
                return false
            }

            override fun onJsPrompt(
                view: WebView, url: String, message: String, defaultValue: String,
                result: JsPromptResult
            ): Boolean {
                return super.onJsPrompt(view, url, message, defaultValue, result)
            }
        })
        Log.e("weblogin", "cachePath$cachePath")
        try {
            // The stored int indexes the enum's values; a missing key or an index past the end
            // throws and is caught, leaving the WebView's default dark behaviour. Only
            // FORCE_DISABLE acts, and only on API 29 (Q) and newer.
            val darkmode =
                ConfigurationHelper.getInstance(this).getInt("darkmode")
            val value = UiConfig.WEBVIEW_DARKMODE.values()[darkmode]
            if (value == UiConfig.WEBVIEW_DARKMODE.FORCE_DISABLE) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    webView!!.isForceDarkAllowed = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // After this commit, copyFiles finds the flag false and copies nothing.
        prefs.edit().putBoolean("firstLaunch", false).commit()
        loadUrl()
        // In the login flow this is true, so START_LOGOUT is ignored; in edit mode it starts
        // false, and SET_LOGIN_SUCCESS_FROM_WEB cannot set it because that action is skipped in
        // edit mode.
        isLogginFlowAndLoggedIn = !model.isLoggedIn

        // The three biometric test buttons are wired only for an already logged-in user; deleting
        // biometrics runs on an IO coroutine.
        if (model.isLoggedIn) {
            findViewById<Button>(R.id.startAssert).setOnClickListener { v ->
                startAssert()
            }
            findViewById<Button>(R.id.deleteBiometrics).setOnClickListener { v ->
                GlobalScope.launch(Dispatchers.IO) {
                    WebAuthNService.getWebAuthn()
                        .requestDeleteBiometrics()
                }
            }
            findViewById<Button>(R.id.createFingerPrint).setOnClickListener { v -> startFingerprintRegistration() }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 68) {
            // Only the first result, the write permission, is checked; on denial nothing happens
            // and the parked message stays in tempBackupCodes.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                createBackupCodeImage(tempBackupCodes!!, photoSave)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseResult yields null when the chooser was cancelled, and that null is passed on so
        // the page's file input finishes either way.
        if (requestCode == 64) {
            if (filePathCallback != null) {
                filePathCallback!!.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(
                        resultCode,
                        data
                    )
                )
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private var lastMessage = ""
    private var tempBackupCodes: JSONObject? = null
    private var photoSave = true
    /**
     * Fills the hidden backup layout with the email, the generation date and the codes, makes it
     * visible, renders it to a 220 by 250 dp bitmap, then prints it or saves it to the gallery.
     * Only JSONException is caught here.
     */
    private fun createBackupCodeImage(job: JSONObject, photo: Boolean) {
        try {
            val payload = job.getJSONObject("payload")
            val codes = payload.getJSONObject("backupCodes")
            val email = codes.getString("email")
            val view1: AppCompatTextView = findViewById(R.id.backupEmail)
            val view2: AppCompatTextView = findViewById(R.id.backupGenerated)
            view1.text = email
            // The timestamp is treated as milliseconds since the epoch and formatted as two-digit
            // day, abbreviated month and four-digit year in the default locale.
            val timeStamp = codes.getLong("codesGeneratedAt")
            val date = Date(timeStamp)
            val simpleFormat = SimpleDateFormat("dd MMM yyyy")
            val dateText = getString(R.string.generated_on) + " " + simpleFormat.format(date)
            val spannableString = SpannableString(dateText)
            // Bold runs from the first ':' in the generated_on text to the end, so that string
            // must contain a colon or setSpan gets index -1.
            val startIndex = dateText.indexOf(":")
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                startIndex,
                dateText.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            view2.text = spannableString
            val views = findViewById<FrameLayout>(R.id.backupCodesHolder)
            views.visibility = View.VISIBLE
            val jArr = codes.getJSONArray("codes")

            // Code i goes into grid child i, so the layout must already hold at least one text
            // view per code.
            val gridLayout: GridLayout = findViewById(R.id.codesHolder)
            var i = 0
            val length = jArr.length()
            if (length > 0) {
                // The length check makes the do-while run exactly length times and never with zero
                // codes; used codes show gray and unused ones black.
                do {
                    val i2 = i + 1
                    val codeItem = jArr.getJSONObject(i)
                    val backupCode = BackupCode(
                        codeItem.getString("value"),
                        codeItem.getBoolean("used")
                    )
                    val childAt = gridLayout.getChildAt(i)
                            as AppCompatTextView
                    childAt.setText(backupCode.code)
                    childAt.setTextColor(if (backupCode.used) Color.GRAY else Color.BLACK)
                    i = i2
                } while (i2 < length)
            }
            // 220 and 250 are dp, converted to pixels with the system density before measuring.
            val bitmap = createBitmapFromView(views, 220, 250)
            if (!photo) {
                val printHelper = PrintHelper(this)
                // Printing runs on the calling thread; the gallery save below runs on a new
                // thread.
                printHelper.printBitmap("Backp Codes", bitmap)
            } else {
                val thread = object : Thread() {
                    override fun run() {
                        MediaStore.Images.Media.insertImage(contentResolver, bitmap, "Backup Codes", null)
                    }
                }
                thread.start()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * used only picks the text colour in createBackupCodeImage.
     */
    private class BackupCode(var pCode: String, var used: Boolean) {
        // code shown in two groups: first four characters, a space, then the rest
        val code: String
            get() {
                val sb = StringBuffer()
                // Needs at least four characters: "abcd1234" becomes "abcd 1234", while "abc"
                // makes substring(0, 4) throw.
                val concat = pCode.substring(0, 4) + " " + pCode.substring(4)
                sb.append(concat)

                return concat
            }
    }

    companion object {
        /**
         * Uses the system display metrics, not the activity's. At density 2.0, 220 dp gives 440
         * px; the result is rounded to the nearest pixel.
         */
        fun convertDpToPixels(dp: Float): Int {
            // returns Int - pixel units value from dp
            return Math.round(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    dp,
                    Resources.getSystem().displayMetrics
                )
            )
        }

        fun createBitmapFromView(view: View, width: Int, height: Int): Bitmap {
            // With a zero or negative size the view is not re-measured and keeps whatever measured
            // size it already has.
            if (width > 0 && height > 0) {
                view.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        convertDpToPixels(width.toFloat()),
                        View.MeasureSpec.EXACTLY
                    ),
                    View.MeasureSpec.makeMeasureSpec(
                        convertDpToPixels(height.toFloat()),
                        View.MeasureSpec.EXACTLY
                    )
                )
            }
            // Lays the view out at the origin with its measured size so draw fills the whole
            // bitmap.
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            val bitmap = Bitmap.createBitmap(
                view.measuredWidth, view.measuredHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            val bgDrawable = view.background
            if (bgDrawable != null) bgDrawable.draw(canvas)
            view.draw(canvas)
            return bitmap
        }

        /**
         * Locales for which the page receives language plus region; any other locale sends only
         * the language code, so zh_TW sends "zh-tw" and en_US sends "en".
         */
        private val languageMap = HashSet<String>()

        init {
            languageMap.add("ms-my")
            languageMap.add("pt-br")
            languageMap.add("zh-cn")
            languageMap.add("zh-tw")
            languageMap.add("zh-hk")
        }
    }


    /**
     * Used in edit mode: passes uuid and JWT to SET_LOGIN_SUCCESS as an object literal, unlike
     * injectTokens, which passes the same fields as a quoted string.
     */
    private fun injectJWTToken() {
        val json = JSONObject()
        try {
            json.put("uuid", CertAuthenticationModel.getInstance().loggedInUUid)
            json.put(
                "jwt",
                CertAuthenticationModel.getInstance().loggedInJWTToken
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val js = "javascript:callJSFromClient('SET_LOGIN_SUCCESS'," + json + ");"
        webView!!.loadUrl(js)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes both registrations of networkReceiver made in onCreate.
        unregisterReceiver(networkReceiver)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Each inject method builds its payload, then loads a javascript: URL calling
     * callJSFromClient, so that function must exist in the current page for the call to take
     * effect.
     */
    private fun injectServiceCode() {
        val json = JSONObject()
        try {
            json.put("serviceCode", SynapseAuthenticationConfig.getFormattedServiceCode())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val js = "javascript:callJSFromClient('SET_SERVICE_CODE', $json);"
        log("calljs:$js")
        webView!!.loadUrl(js)
    }

    /**
     * Unlike the other inject methods, this targets the overlay view.
     */
    private fun injectCloseSSi() {
        val js = "javascript:callJSFromClient('CLOSE_SSI');"
        log("calljs:$js")
        webViewExternalLinks!!.loadUrl(js)
    }

    private fun injectAppName() {
        val json = JSONObject()
        try {
            val appTitle =
                ConfigurationHelper.getInstance(this).getInt("KEY_INT_TITLE_RESOURCE")
            val appName = getString(appTitle)
            json.put("appName", appName)
            json.put("razerText", true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val js = "javascript:callJSFromClient('SET_APP_INFO', $json);"
        log("calljs:$js")
        webView!!.loadUrl(js)
    }

    /**
     * The payload is inserted unescaped into the script, so it must already be valid JavaScript;
     * onSSITokenAquired passes JSON text.
     */
    private fun injectSSI(payloadString: String) {
        val js = "javascript:callJSFromClient('HANDLE_SSI', $payloadString);"
        log("calljs:HANDLE_SSI")
        webView!!.loadUrl(js)
    }

    private fun injectClientId() {
        val json = JSONObject()
        try {
            json.put("client_id", SynapseAuthenticationConfig.APP_CLIENT_ID)
            json.put("clientId", SynapseAuthenticationConfig.APP_CLIENT_ID)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val js = "javascript:callJSFromClient('SET_CLIENT_ID',$json);"
        log("calljs:$js")
        webView!!.loadUrl(js)
    }

    private fun injectAppleSigninShow() {
        val json = JSONObject()
        try {
            json.put("SHOW_APPLE_SSI", 1)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Always sends the literal 1 to SHOW_APPLE_SSI.
        val js = "javascript:callJSFromClient('SHOW_APPLE_SSI',1);"
        log("calljs:$js")
        webView!!.loadUrl(js)
    }

    private fun checkIfNeedTokenInject() {
        if (!TextUtils.isEmpty(injectRazerToken)) {
            // JSONObject.quote escapes the token into a double-quoted string literal, so quotes
            // inside it cannot break the script.
            val js = "javascript:callJSFromClient('THIRDPARTY_CALLBACK'," + JSONObject.quote(injectRazerToken) + ");"
            log("calljs:THIRDPARTY_CALLBACK")
            webView!!.loadUrl(js)
        }
    }

    private fun inijectLanguageCode() {
        if (isFinishing || isDestroyed) {
            return
        }
        val json = JSONObject()
        // Language plus lower-cased country is used only when it is in languageMap; pt_BR gives
        // "pt-br", fr_FR gives "fr".
        var langString = Locale.getDefault().language
        val country = Locale.getDefault().country
        val countrylowCase = country.lowercase(Locale.getDefault())
        val langPlusCounty = "$langString-$countrylowCase"
        if (languageMap.contains(langPlusCounty)) {
            langString = langPlusCounty
        }
        try {
            json.put("language", langString)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        var js = "javascript:callJSFromClient('SET_LANGUAGE',$json);"
        log("calljs:$js")
        webView!!.loadUrl(js)
        // For Korean a second SET_LANGUAGE call follows with "kr", so the page receives "ko" and
        // then "kr".
        if (langString.equals("ko", ignoreCase = true)) {
            try {
                val koKr = JSONObject()
                koKr.put("language", "kr")
                js = "javascript:callJSFromClient('SET_LANGUAGE'," + koKr + ");"
                log("calljs:$js")
                webView!!.loadUrl(js)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun injectLogout() {
        val json = JSONObject()
        try {
            json.put("language", Locale.getDefault().language)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Tells the page logout finished, then reloads it so it restarts from its initial state.
        val js = "javascript:callJSFromClient('SET_LOGOUT_COMPLETE');"
        log("calljs:$js")
        webView!!.loadUrl(js)
        webView!!.reload()
    }


    private fun injectWebauthFail(code: Int, mssage: String) {
        val json = JSONObject()
        try {
            json.put("code", code)
            json.put("message", mssage)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The code and exception message go to the page as WEBAUTHN_FAIL, followed by a full page
        // reload.
        val js = "javascript:callJSFromClient('WEBAUTHN_FAIL'," + json + ");"
        log("calljs:$js")
        webView!!.loadUrl(js)
        webView!!.reload()
    }

    private fun injectmakeCredentialsSuccess(otp: String) {
        // The raw response is inserted as-is, so it must be a valid JavaScript expression such as
        // JSON.
        val js = "javascript:callJSFromClient('WEBAUTHN_MAKECREDENTIAL_RESULT',$otp);"
        log("calljs:$js")
        webView!!.loadUrl(js)
    }

    private fun injectwebauthUserCancel() {
        val js = "javascript:callJSFromClient('WEBAUTHN_USER_CANCEL');"
        log("calljs:$js")
        webView!!.loadUrl(js)
    }

    private fun injectAassertredentialsSuccess(otp: String) {
        val js = "javascript:callJSFromClient('WEBAUTHN_ASSERTION_RESULT',$otp);"
        log("calljs:$js")
        webView!!.loadUrl(js)
    }

    private fun injectTheme() {
        if (isFinishing || isDestroyed) {
            return
        }
        val json = JSONObject()
        try {
            json.put(
                "theme",
                if (ConfigurationHelper.getInstance(this)
                        .getBoolean("KEY_BOOLEAN_IS_DARK_THEME")
                ) "dark" else "light"
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val js = "javascript:callJSFromClient('SET_THEME',$json);"
        log("calljs:$js")
        webView!!.loadUrl(js)
    }

    private fun injectHasGuest() {
        // Sends 1 when the skip option is configured and 0 otherwise.
        val js = "javascript:callJSFromClient('SHOW_GUEST_LOGIN'," + (if (ConfigurationHelper.getInstance(
                this
            ).getBoolean(
                "KEY_BOOLEAN_HAS_SKIP"
            )
        ) 1 else 0) + ");"
        log("calljs:$js")
        webView!!.loadUrl(js)
    }

    private fun injectTokens() {
        val json = JSONObject()
        try {
            json.put("jwt", CertAuthenticationModel.getInstance().loggedInJWTToken)
            json.put(
                "uuid",
                CertAuthenticationModel.getInstance().loggedInUUid
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val js = json.toString()
        // The JSON is wrapped in single quotes, so the page receives it as a string to parse.
        webView!!.loadUrl("javascript:callJSFromClient(\"SET_LOGIN_SUCCESS\",'$js');")
    }

    /**
     * url is assigned in onCreate; calling this earlier fails on the null check.
     */
    fun loadUrl() {
        val url = url
        webView!!.loadUrl(url!!)
    }

    override fun onLoginSuccess() {
        // Navigation and finish are requested before the tokens are injected, so the page receives
        // them while the activity is finishing.
        baseGotoLanding()
        injectTokens()
        finish()
    }

    /**
     * Every login failure callback below resets the page through SET_LOGOUT_COMPLETE and a reload.
     */
    override fun onLoginFailureInvalidCredentials() {
        injectLogout()
    }

    override fun onLoginFailureTemporarilyBanned() {
        injectLogout()
    }

    override fun onLoginFailedGeneral(serverError: String) {
        injectLogout()
    }

    override fun onNonSDKSSI(oauth2Reply: String) {
        // The reply is stored, then the login page reloads so onPageStarted can deliver it as
        // THIRDPARTY_CALLBACK.
        injectRazerToken = oauth2Reply
        log("toInjectToken received")
        loadUrl()
    }

    override fun onEmailInvalid() {
        injectLogout()
    }

    override fun onPasswordInvalid() {}
    override fun onShowTos(ssiSessionToken: String) {
        injectLogout()
    }

    override fun onTosDecline() {
        injectLogout()
    }

    override fun onTFARequired(exception: Requires2FaException) {
        injectLogout()
    }

    override fun onTFALImitReached() {
        injectLogout()
    }

    override fun onNoNetwork() {
        // The retry repeats the cert login with the token and uuid saved from the last web login
        // success.
        val snackbar = UiUtils.createNoNetworkSnackbarPersistentWithRetry(
            this,
            findViewById(android.R.id.content)
        ) { v -> presenter!!.startLoginUsingCop(mToken, mUuid) }
        snackbar.show()
    }

    override fun onLoginStart() {}
    override fun onMkitLoggedIn(jwt: String) {}
    override fun onSSIStart() {}
    override fun onSSISuccess() {}

    override fun onSSIFailedGeneral(serverError: String) {
        Toast.makeText(this, serverError, Toast.LENGTH_SHORT).show()
    }

    override fun onSSIConflict(linkKey: String, email: String, razerId: String, avatarUrl: String) {}
    override fun onSSIFailedEmailNotPresent() {}
    override fun onSSIFailedToGetWechatAccount() {}
    override fun onSSIFailedToGetGoogleAccount() {}
    override fun onSSIFailedToGetTwitchAccount() {}
    override fun onSSIFailedUserDeclined() {}
    override fun onSSIFailedUnverifiedProvider() {}

    override fun onSSIFailedFacebookAppNotPublishedPublicly() {
    }

    override fun getEmail(): String {
        return ""
    }

    override fun getPassword(): String {
        return ""
    }

    override fun getSSILinkKey(): String {
        return ""
    }


    override fun onSSITokenAquired(provider: String, token: String): Boolean {
        // Builds {"userinfo":{"token","machine_fingerprint","nickname"},"provider"} and hands it
        // to the page as HANDLE_SSI instead of logging in natively; the fingerprint is the
        // device's ANDROID_ID. Always returns true.
        log("ssi:$provider")
        val root = JSONObject()
        val userObj = JSONObject()
        try {
            userObj.put("token", token)
            userObj.put(
                "machine_fingerprint",
                Settings.Secure.getString(
                    contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            )
            userObj.put("nickname", OAuthRequest.getDeviceName())
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
        try {
            root.put("userinfo", userObj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        try {
            root.put("provider", provider)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val payload = root.toString()
        injectSSI(payload)
        return true
    }



    override fun getTosReadToken(): String {
        return ""
    }

    override fun getTosConsentToken(): String {
        return ""
    }

    /**
     * Returns true so terms-of-service handling is left to the presenters.
     */
    override fun handleTosAutomatically(): Boolean {
        return true
    }

    override fun needSDCardWritePermission() {}

    override fun onGoogleStart() {}
    override fun onFacebookStart() {}
    override fun onTwitchStart() {}
    override fun onWechatStart() {}

    fun startFingerprintRegistration() {
        // Runs on IO and asks the service to create credentials only when the server reports no
        // biometric configured; results come back through onCredentials, onError or
        // onUserCancelled.
        GlobalScope.launch(Dispatchers.IO) {
            if (!WebAuthNService.getWebAuthn().isBiometricConfiguredOnServer()) {
                WebAuthNService.getWebAuthn()
                    .startCreateCredentials(
                        this@WebLogin,
                        this@WebLogin
                    )
            }
        }
    }

    fun startAssert() {
        // Runs the assertion on IO; results arrive through onCredentialsAssert, onError or
        // onUserCancelled.
        GlobalScope.launch(Dispatchers.IO) {
            WebAuthNService.getWebAuthn()
                .startAssertCredentials(
                    this@WebLogin,
                    this@WebLogin
                )
        }
    }

    override fun onCredentials(credentials: RazerWebauthNCredentials?, raw: String?) {
        // A null raw response returns without informing the page.
        injectmakeCredentialsSuccess(raw ?: return)
    }

    override fun onClientFidoCredentialsSentToServerSuccess() {}
    override fun onCredentialsAssert(credentials: RazerWebauthNCredentials?, rawRespnose: String?) {
        // As with registration, a null raw response is dropped without a page call.
        injectAassertredentialsSuccess(rawRespnose ?: return)
    }

    override fun onClientFidoAssertSuccess() {}
    override fun onError(e: Exception) {
        // Always reports code 404, with the exception's message or, when that is null, its string
        // form.
        injectWebauthFail(404, e.message ?: e.toString())
    }

    override fun onUserCancelled() {
        injectwebauthUserCancel()
    }

    override fun onLogsGathered(logs: String) {}
}
