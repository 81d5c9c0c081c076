/*
 * Static entry point for the UI module. init records which activity classes to use, sets up
 * display metrics and the Fresco image library, and optionally saves a UiConfig. setConfig writes
 * each config value into shared preferences through ConfigurationHelper and then starts FBSsiCore.
 * The class getters throw until init has supplied the classes, so init must run before any code
 * that asks for them.
 */
package com.tallavik.android.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tallavik.android.auth.FBSsiCore;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.ui.activity.account.AccountActivity;
import com.tallavik.android.ui.activity.profilenav.ProfileNavActivity;
import com.tallavik.android.ui.base.UiConfig;
import com.tallavik.android.ui.utils.UiUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class UiCore {
	/**
	 * Null until init runs; getProfileNavClass throws while it is null.
	 */
	private static Class<? extends ProfileNavActivity> mProfileNavClass;
	private static Class<? extends AccountActivity> mAccountClass;
	/**
	 * Set by initInternal and never reset, so it also becomes true when only setConfig has been
	 * called.
	 */
	public static boolean hasBeenInitialized = false;
	
	/**
	 * initInternal runs before the config is saved, so Fresco and the display metrics are ready
	 * first. A null config leaves stored preferences untouched.
	 */
	public static void init(Context context, Class<? extends ProfileNavActivity> profileNavClass, Class<? extends AccountActivity> accountClass, UiConfig config) {
        initInternal(context);
        mProfileNavClass = profileNavClass;
		mAccountClass = accountClass;

		if (config != null)
        {
            setConfig(context, config);
        }

        if (context instanceof Application) {
            ((Application)context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    /**
     * Switches to the application context so preferences and library setup do not hold on to an
     * Activity. The editor only adds or replaces keys, so a key written by an earlier call stays
     * unless a branch below removes it.
     */
    public static void setConfig(Context context, UiConfig config) {
        context = context.getApplicationContext();
        initInternal(context);
        SharedPreferences.Editor preferences = ConfigurationHelper.getInstance(context).getPreferences().edit();
        preferences.putBoolean("KEY_BOOLEAN_SUPPORT_MULTIPLE_ACCOUNT", config.isMuliptleAccount());
        preferences.putLong("KEY_LONG_MINIMUM_SPLASH_TIME", config.getSplashMinShowTime());
        preferences.putBoolean("KEY_BOOLEAN_IS_DARK_THEME", config.isDarkTheme());
        preferences.putInt("KEY_INT_SPLASH_ICON", config.getSplashLogo());
        preferences.putInt("KEY_INT_TITLE_RESOURCE", config.getAppTitle());
        preferences.putInt("KEY_INT_APP_ICON", config.getAppIcon());

        // With a video URL, the slide keys are not written. Without one, the video keys are not
        // written. Either way, values from an earlier config survive.
        if (config.getBgVideoUrl() != null) {
            preferences.putString("KEY_STRING_BG_MP4_VIDEO_SOURCE", config.getBgVideoUrl());
            preferences.putBoolean("KEY_BOOLEAN_PARALLAX", config.isBgVideoParallax());
        }
        else {
            // If getBgSlides returns null, Arrays.asList throws. The catch then skips both slide
            // keys and the rest of the config is still saved.
            try {
                preferences.putStringSet("KEY_STRING_ARRAY_BG_IMAGES", new LinkedHashSet<>(Arrays.asList(config.getBgSlides())));
                preferences.putLong("KEY_LONG_ARRAY_BG_IMAGES_TRANSITION_TIME", config.getBgSlidesTransition());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (config.getLandingPage() != null) {
            // The Intent is stored as a URI string so it fits in preferences. A null landing page
            // removes any earlier one.
            preferences.putString("KEY_LANDING_INTENT", config.getLandingPage().toUri(Intent.URI_ALLOW_UNSAFE));
        }
        else
			preferences.remove("KEY_LANDING_INTENT");
        preferences.putBoolean("KEY_BOOLEAN_CLEAR_TASK", config.isClearTaskAfterLogin());
        preferences.putBoolean("KEY_IS_WEBVIEW", config.isWebView());
        preferences.putBoolean("KEY_BOOLEAN_GO_IN_DIRECTLY_WHEN_GUEST", config.goInDirectlyWhenGuest());
        preferences.putBoolean("KEY_BOOLEAN_HAS_SKIP", config.isEnableGuest());
        // The enum's ordinal is stored, so reordering its constants changes the meaning of values
        // already saved.
        preferences.putInt("darkmode", config.getDarkSettingsMode().ordinal());
        preferences.putBoolean("allowBiometricAuth", config.isAllowBiometricAuth());
        // commit writes synchronously, so the values are on disk before FBSsiCore.init runs below.
        preferences.commit();
        FBSsiCore.init(context);
    }

	/**
	 * Same as the four-argument init with no config, so no preferences are written.
	 */
	public static void init(Context context, Class<? extends ProfileNavActivity> profileNavClass, Class<? extends AccountActivity> accountClass) {
	    init(context, profileNavClass, accountClass, null);
    }

	/**
	 * Display metrics and FBSsiCore are set on every call; Fresco is initialized only once because
	 * of the hasBeenInitialized guard.
	 */
	public static void initInternal(Context context) {
        hasBeenInitialized = true;
        UiUtils.setDisplayMetrics(context.getResources().getDisplayMetrics());
        if (!Fresco.hasBeenInitialized())
            Fresco.initialize(context);
        FBSsiCore.init(context);
    }

	/**
	 * Throws rather than returning null, so a missing init shows up at the first lookup.
	 */
	public static Class<? extends ProfileNavActivity> getProfileNavClass() {
		if (mProfileNavClass != null) {
			return mProfileNavClass;
		}
		else {
			throw new RuntimeException("ProfileNavActivity Class not set in UiCore!");
		}
	}
	
	public static Class<? extends AccountActivity> getAccountClass() {
		if (mAccountClass != null) {
			return mAccountClass;
		}
		else {
			throw new RuntimeException("AccountActivity class not set in UiCore!");
		}
	}
}
