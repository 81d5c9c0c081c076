/*
 * Reads SDK configuration from the private "MKIT_CONFIG" shared preferences through one
 * process-wide instance. The constants are the preference key names that callers pass to the typed
 * getters. Each getter falls back to a fixed default when a key is missing. serverAddress lets one
 * stored base address take the place of a server's own address.
 */
package com.tallavik.android.auth.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class ConfigurationHelper {
    SharedPreferences mSharedPreferences;

    /**
     * Holds the application context, so the shared instance keeps no reference to a shorter-lived
     * context.
     */
    Context mContext;

    public static final String KEY_STRING_FACEBOOK_ID = "KEY_STRING_FACEBOOK_ID";

    public static final String KEY_STRING_GOOGLE_ID = "KEY_STRING_GOOGLE_ID";

    public static final String KEY_STRING_WECHAT_ID = "KEY_STRING_WECHAT_ID";

    public static final String KEY_STRING_WECHAT_SECRET = "KEY_STRING_WECHAT_SECRET";

    public static final String KEY_STRING_TWITCH_ID = "KEY_STRING_TWITCH_ID";

    public static final String KEY_STRING_QQ_ID = "KEY_STRING_QQ_ID";

    public static final String KEY_BOOLEAN_HAS_TFA = "KEY_BOOLEAN_HAS_TFA";

    public static final String KEY_BOOLEAN_HAS_SKIP = "KEY_BOOLEAN_HAS_SKIP";

    public static final String KEY_BOOLEAN_GO_IN_DIRECTLY_WHEN_GUEST = "KEY_BOOLEAN_GO_IN_DIRECTLY_WHEN_GUEST";

    public static final String KEY_BOOLEAN_IS_DARK_THEME = "KEY_BOOLEAN_IS_DARK_THEME";

    /**
     * boolean
     */
    public static final String KEY_BOOLEAN_PARALLAX = "KEY_BOOLEAN_PARALLAX";

    public static final String KEY_FORCE_DARK_MODE = "darkmode";

    public static final String KEY_BOOLEAN_CLEAR_TASK = "KEY_BOOLEAN_CLEAR_TASK";

    public static final String KEY_BOOLEAN_SYNCHRONIZED_REFRESH = "KEY_BOOLEAN_SYNCHRONIZED_REFRESH";

    public static final String KEY_BOOLEAN_SUPPORT_MULTIPLE_ACCOUNT = "KEY_BOOLEAN_SUPPORT_MULTIPLE_ACCOUNT";

    public static final String KEY_STRING_ARRAY_BG_IMAGES = "KEY_STRING_ARRAY_BG_IMAGES";

    public static final String KEY_LONG_ARRAY_BG_IMAGES_TRANSITION_TIME = "KEY_LONG_ARRAY_BG_IMAGES_TRANSITION_TIME";

    public static final String KEY_LONG_MINIMUM_SPLASH_TIME = "KEY_LONG_MINIMUM_SPLASH_TIME";

    public static final String KEY_INT_SPLASH_ICON = "KEY_INT_SPLASH_ICON";

    public static final String KEY_INT_SPLASH_THEME = "KEY_INT_SPLASH_THEME";

    public static final String KEY_INT_APP_ICON = "KEY_INT_APP_ICON";

    public static final String KEY_STRING_BG_MP4_VIDEO_SOURCE = "KEY_STRING_BG_MP4_VIDEO_SOURCE";

    public static final String KEY_STRING_BG_WEBP_OR_SINGLE_IMAGE = "KEY_STRING_BG_WEBP_OR_SINGLE_IMAGE";

    public static final String KEY_BOOLEAN_USE_TEST_SERVER = "KEY_BOOLEAN_USE_TEST_SERVER";

    public static final String KEY_AUTHENTICATION_METHOD = "AUTHENTICATION_METHOD";

    public static final String KEY_INT_FIELD_FLAGS = "KEY_INT_FIELD_FLAGS";

    public static final String KEY_LANDING_INTENT = "KEY_LANDING_INTENT";

    public static final String KEY_IS_WEBVIEW = "KEY_IS_WEBVIEW";

    public static final String KEY_ALLOW_BIOMETRIC_AUTH = "allowBiometricAuth";

    public static final String KEY_STRING_FACEBOOK_SHERYL_REDIRECT_URL = "KEY_STRING_FACEBOOK_SHERYL_REDIRECT_URL";

    public static final String KEY_INT_TITLE_RESOURCE = "KEY_INT_TITLE_RESOURCE";

    public static final String KEY_STRING_SSI_CALLBACK = "KEY_STRING_SSI_CALLBACK";

    /** One address for all the SDK's servers; when absent each server keeps its own host. */
    public static final String KEY_STRING_SERVER_BASE = "KEY_STRING_SERVER_BASE";

    /**
     * Set by the first getInstance call; contexts passed on later calls are ignored.
     */
    private static ConfigurationHelper instance;

    ConfigurationHelper(Context context) {
        mContext = context.getApplicationContext();
        // The file is opened through the caller's context rather than the application context kept
        // above; both name the same app-private preferences file.
        mSharedPreferences = context.getSharedPreferences("MKIT_CONFIG", Context.MODE_PRIVATE);
    }

    public static ConfigurationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigurationHelper(context);
        }
        return instance;
    }

    public Set<String> getStringSet(String key) {
        // Returns null, not an empty set, when the key is absent.
        return mSharedPreferences.getStringSet(key, null);
    }

    /**
     * The address to call for a server whose own address is given: the configured server base
     * when there is one, else the given address.
     */
    public String serverAddress(String given) {
        // A missing base and an empty base both fall through: with no base, serverAddress("h")
        // returns "h"; with base "b", it returns "b".
        String base = getString(KEY_STRING_SERVER_BASE);
        return base == null || base.isEmpty() ? given : base;
    }

    public String getString(String key) {
        // A missing key reads as null.
        return mSharedPreferences.getString(key, null);
    }

    public int getInt(String key) {
        // A missing key reads as 0, the same as a stored 0.
        return mSharedPreferences.getInt(key, 0);
    }

    public long getLong(String key) {
        // A missing key reads as 0L, the same as a stored 0.
        return mSharedPreferences.getLong(key, 0);
    }

    public boolean getBoolean(String key) {
        // Only the dark-theme key defaults to true when unset; any other missing boolean, such as
        // KEY_BOOLEAN_PARALLAX, reads as false.
        return mSharedPreferences.getBoolean(key, KEY_BOOLEAN_IS_DARK_THEME.equals(key));
    }

    /**
     * Exposes the underlying preferences; this class has no methods that write values.
     */
    public SharedPreferences getPreferences() {
        return mSharedPreferences;
    }
}
