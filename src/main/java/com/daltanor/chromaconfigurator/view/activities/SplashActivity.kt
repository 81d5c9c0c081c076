/*
 * Shows a splash screen for about 1.2 seconds, then opens MainActivity and finishes. During
 * startup it also logs a Base64 SHA digest of each signing signature and the "macAddress" intent
 * extra. The delay runs in a Job on GlobalScope, which onDestroy cancels, so leaving the splash
 * early stops the navigation.
 */
package com.daltanor.chromaconfigurator.view.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log

import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import com.daltanor.chromaconfigurator.R
import com.daltanor.commonbluetooth.base.BasePresenter
import com.daltanor.commonbluetooth.base.BaseView

import java.security.MessageDigest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : ChromaBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // From API 31 on, the keep condition always returns true, so the system splash stays up
        // until this activity finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val splashScreen = installSplashScreen()
            splashScreen.setKeepOnScreenCondition { true }
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Any failure here is caught and only printed, including the !! on a null signatures
        // array, so startup goes on.
        try {
            val packageInfo = packageManager.getPackageInfo(
                this.packageName,
                PackageManager.GET_SIGNATURES
            )
            for (signature in packageInfo.signatures!!) {
                // A new digest is created for each signature so the hashes never mix.
                // Base64.DEFAULT adds a trailing newline to each logged value.
                val messageDigest = MessageDigest.getInstance("SHA")
                messageDigest.update(signature.toByteArray())
                Log.e(
                    "signature_hash",
                    Base64.encodeToString(
                        messageDigest.digest(),
                        Base64.DEFAULT
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // getStringExtra returns null when the extra is absent, and it is then logged as "null".
        Log.e("chroma", "mac from intent" + intent.getStringExtra("macAddress"))
        // The job is cancelled when this activity is destroyed. After 1200 ms the main thread opens
        // MainActivity and finishes the splash.
        job = GlobalScope.launch(Dispatchers.IO) {
            delay(1200)
            withContext(Dispatchers.Main) {
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            }
        }
    }

    /**
     * No presenters are returned, so the base activity has none to manage.
     */
    override fun getPresenters(): List<BasePresenter<BaseView>> {
        return emptyList()
    }

    private var job: Job? = null

    override fun onDestroy() {
        // This is cancelled before super.onDestroy, which interrupts the pending delay so
        // MainActivity is not started from a destroyed splash.
        job?.cancel()
        job = null
        super.onDestroy()
    }
}
