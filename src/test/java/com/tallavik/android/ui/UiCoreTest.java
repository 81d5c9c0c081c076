/*
 * Checks that UiCore.init with a built UiConfig stores its choices where the SDK reads them: the
 * dark-theme and skip flags in ConfigurationHelper, and the screen that IntentFactory's start
 * intent opens.
 */
package com.tallavik.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.ui.activity.WebLogin;
import com.tallavik.android.ui.base.IntentFactory;
import com.tallavik.android.ui.base.UiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiCoreTest {

    /** The app's start: the built config reaches the SDK screens (web login chosen, light theme, guest). */
    @Test
    public void initStoresTheConfigTheSdkScreensRead() {
        Application app = RuntimeEnvironment.getApplication();
        // Each option is set away from what it is checked against below, so each one has a visible
        // effect.
        UiConfig config = new UiConfig.Builder(app).setWebViewLogin(true).setDarkTheme(false).setEnableGuest(true).build();

        UiCore.init(app, null, null, config);

        ConfigurationHelper prefs = ConfigurationHelper.getInstance(app);
        assertTrue(UiCore.hasBeenInitialized);
        assertFalse(prefs.getBoolean("KEY_BOOLEAN_IS_DARK_THEME"));
        // Enabling guest is expected to turn on the skip flag.
        assertTrue(prefs.getBoolean("KEY_BOOLEAN_HAS_SKIP"));
        // With web view login chosen, the start intent resolves to WebLogin.
        assertEquals(WebLogin.class.getName(), IntentFactory.createStartIntent(app).getComponent().getClassName());
    }
}
