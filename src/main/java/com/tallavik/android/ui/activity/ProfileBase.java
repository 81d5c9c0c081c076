/*
 * Hosts a WebView account page for subclasses, first loading the session cookies into it and then
 * letting the page upload a square-cropped image. onResume schedules injectNewCookies one second
 * later when the subclass asks for injection. That method either loads the page directly, if
 * cookies were injected within the last 40 minutes, or runs an asynchronous cookie injection and
 * loads the page once it succeeds. A file request from the page stores its callback in
 * uploadMessage and runs showPicker, then a permission request, then the cropper. Both the
 * permission result and the cropper result settle that stored callback. The fromFileChooser flag
 * stops the return from the cropper from starting another injection.
 */
package com.tallavik.android.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.ui.activity.base.BaseActivity;
import com.tallavik.android.ui.presenter.Presenter;

import java.util.Locale;

public abstract class ProfileBase extends BaseActivity {
    /**
     * The running cookie-injection task. It is cancelled in onPause and onStop only when the
     * activity is finishing, and in onDestroy in every case, but only while its status is RUNNING.
     */
    private AsyncTask lastInjectTask;
    protected WebView webView;
    protected ValueCallback<Uri[]> uploadMessage;
    protected boolean fromFileChooser = false;
    /**
     * Request code shared by the storage permission request in showPicker and the check in
     * onRequestPermissionsResult.
     */
    protected static int SDCARD_PERMISSION = 33;

    protected String razeridUrl;
    /**
     * Static, so the one-time recreate for a saved language happens once per process and not once
     * per activity.
     */
    public static boolean hasBeenRestarted = false;

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            if (lastInjectTask != null) {
                if (lastInjectTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    lastInjectTask.cancel(true);
                    lastInjectTask = null;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // The saved language is applied before super.onCreate so that views are inflated with the
        // new locale. recreate then rebuilds the activity only the first time, because the static
        // flag stops a recreate loop.
        String lang = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_language", "");
        if (!TextUtils.isEmpty(lang)) {
            Locale locale = Locale.forLanguageTag(lang);
            Locale.setDefault(locale);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            android.content.res.Configuration config = res.getConfiguration();
            config.locale = locale;
            res.updateConfiguration(config, dm);
            onConfigurationChanged(config);

            if (!hasBeenRestarted) {
                hasBeenRestarted = true;
                recreate();
            }
        }

        super.onCreate(savedInstanceState);

        // The test-server flag picks a development host or a production host for every later page
        // load.
        if (ConfigurationHelper.getInstance(this).getBoolean("KEY_BOOLEAN_USE_TEST_SERVER"))
            razeridUrl = "https://accounts-dev.vendor.example";
        else
            razeridUrl = "https://accounts.vendor.example";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lastInjectTask != null) {
            if (lastInjectTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                lastInjectTask.cancel(true);
                lastInjectTask = null;
            }
        }

        // Removes a pending delayed injection so it cannot run after the activity is destroyed.
        cookieHandler.removeCallbacks(cookieInjectRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the cropper also triggers onResume; the flag skips one reload there so
        // the page keeps its pending upload.
        if (!fromFileChooser) {
            if (requiresRazerIdWebCookieInjection())
                cookieHandler.postDelayed(cookieInjectRunnable, 1000);
        } else {
            fromFileChooser = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isFinishing()) {
            if (lastInjectTask != null) {
                if (lastInjectTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    lastInjectTask.cancel(true);
                    lastInjectTask = null;
                }
            }
        }
    }

    @Override
    protected Presenter getPresenter() {
        return null;
    }

    @Override
    protected void onLoggedOut() {
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // For request code 203 the cropper result is read. A cancel or failure passes null to
            // the page, a success passes the cropped image URI, and both clear the callback so it
            // is used only once.
            case 203: {
                fromFileChooser = true;
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (uploadMessage != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        Uri resultUri = result.getUriContent();
                        uploadMessage.onReceiveValue(new Uri[]{resultUri});
                        uploadMessage = null;
                    } else
                    {
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == SDCARD_PERMISSION) {

            // A denied or empty permission result settles the pending page callback with null and
            // stops; a granted one goes on to the cropper.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                return;
            } else
                showCropper();
        }
    }

    protected void openRazerId() {
        startActivity(new Intent(this, WebLogin.class));
    }

    protected void showCropper() {
        CropImage.activity(null).setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1, 1)
                .start(this);
    }

    protected void showPicker() {

        // Without storage permission the picker stops here and resumes through
        // onRequestPermissionsResult.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, SDCARD_PERMISSION);
            return;
        }

        showCropper();
    }

    protected void injectNewCookies() {
        try {
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onShowFileChooser(
                        WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                        FileChooserParams fileChooserParams) {


                    // Any declared accept type opens the picker
                    boolean sendResult = false;
                    // The loop only checks that at least one accept type exists; an empty array
                    // returns false and leaves the chooser request to the WebView.
                    for (String acceptedType : fileChooserParams.getAcceptTypes()) {
                        sendResult = true;
                    }
                    if (sendResult) {
                        uploadMessage = filePathCallback;
                        showPicker();
                        return true;
                    }
                    return false;
                }
            });
            // lastInject is static and starts at 0, so the first call in a process always takes
            // the injection branch.
            long currentInject = System.currentTimeMillis();

            // Cookies injected within the last 40 minutes are reused
            if (currentInject - lastInject < 40 * 60 * 1000) {
                webView.setWebViewClient(new WebViewClient());
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setAppCacheEnabled(true);
                webView.getSettings().setAllowContentAccess(true);
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.getSettings().setJavaScriptEnabled(true);
                if (webView.getWebChromeClient() == null) {
                    webView.setWebChromeClient(new WebChromeClient());
                }
                webView.loadUrl(razeridUrl);
            }
            else {
                // On success the page is loaded and lastInject is updated, so calls in the next 40
                // minutes skip injection. On failure nothing is loaded.
                lastInjectTask = CertAuthenticationModel.getInstance().injectCookiesToWebview(webView, new SynapseAuthenticationModel.CompleteListener() {
                    @Override
                    public void onComplete(String message) {
                        Log.e("cookie", "success");
                        webView.loadUrl(razeridUrl);
                        lastInject = System.currentTimeMillis();
                    }

                    @Override
                    public void failed(final Exception e) {
                        Log.e("cookie", "failed");
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    //check if we load the webpage
    public abstract boolean requiresRazerIdWebCookieInjection();

    //check if we need to do a pubsub
    public abstract boolean requiresProfilePubsub();

    /**
     * Posts to the main looper, so the delayed injection runs on the UI thread that owns the
     * WebView.
     */
    private Handler cookieHandler = new Handler(Looper.getMainLooper());

    private static long lastInject = 0;
    private Runnable cookieInjectRunnable = new Runnable() {
        @Override
        public void run() {
            injectNewCookies();
        }
    };
}
