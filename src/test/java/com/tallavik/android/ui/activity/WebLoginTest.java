/*
 * Checks under Robolectric that, with web login enabled in UiConfig, the start intent opens
 * WebLogin with an https page in its WebView. It also checks that a SET_WEBAPP_READY message makes
 * the activity load a callJSFromClient script. Both checks read the shadow WebView's last loaded
 * URL after idling the main looper.
 */
package com.tallavik.android.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.tallavik.android.ui.CopStandIn;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.base.IntentFactory;
import com.tallavik.android.ui.base.UiConfig;
import com.tallavik.android.ui.UiCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebLoginTest {
    /**
     * Started inside the test and stopped in stop() after it, even when an assertion fails.
     */
    private CopStandIn server;

    @After
    public void stop() {
        server.stop();
    }

    /** With web login configured, the start screen is the login page, and it answers the page's ready message with the app's config. */
    @Test
    public void loginPageGetsTheAppConfigWhenReady() throws Exception {
        server = new CopStandIn("<COP></COP>").start();
        Application app = RuntimeEnvironment.getApplication();
        UiCore.setConfig(app, new UiConfig.Builder(app).setAppInfo(R.string.cux_app, R.drawable.ic_no_network).setWebViewLogin(true).setEnableGuest(true).build());
        WebLogin login = Robolectric.buildActivity(WebLogin.class, IntentFactory.createStartIntent(app)).setup().get();
        // Runs the work queued on the main looper, so the WebView's first load has happened before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView page = shadowOf((WebView) login.findViewById(R.id.webView));
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("https://"));

        login.consumeMessage("{\"action\":\"SET_WEBAPP_READY\"}");
        // The reply is posted to the main looper, so the last URL changes only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("javascript:callJSFromClient("));
    }
}
