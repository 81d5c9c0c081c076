/*
 * Sets up the auth library in one entry point. init writes the fields of a BaseAuthConfig into the
 * shared preferences held by ConfigurationHelper, then calls initInternal. initInternal touches
 * the model cache, optionally starts a Facebook sign-in class found by name, and starts the
 * WebAuthN service. initInternal can also be called alone when the preferences are already stored.
 */
package com.tallavik.android.auth;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tallavik.android.auth.base.BaseAuthConfig;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.services.WebAuthNService;
import com.tallavik.android.auth.utils.ConfigurationHelper;

import java.lang.reflect.Method;

public class AuthCore {

    public static final String TAG = "AuthCore";

    private AuthCore() {

    }

    public static void init(Context context, BaseAuthConfig config) {
        SharedPreferences.Editor editor = ConfigurationHelper.getInstance(context).getPreferences().edit ();
        editor.putBoolean("KEY_BOOLEAN_USE_TEST_SERVER", config.isStaging());
        editor.putString(ConfigurationHelper.KEY_STRING_SERVER_BASE, config.getServerBase());
        editor.putString("KEY_STRING_TWITCH_ID", config.getTwitchid());
        editor.putString ("KEY_STRING_WECHAT_ID", config.getWechatid ());
        editor.putString ("KEY_STRING_WECHAT_SECRET", config.getWechatSecret ());
        editor.putString ("KEY_STRING_WECHAT_ID", config.getWechatid ());
        editor.putString ("KEY_STRING_GOOGLE_ID", config.getGoogleid ());
        editor.putString ("KEY_STRING_FACEBOOK_ID", config.getFacebookid ());
        // The callback address is chosen here from the staging flag alone, separately from the
        // value BaseAuthConfig.ssiRedirectUri returns.
        editor.putString ("KEY_STRING_SSI_CALLBACK",
                config.isStaging ()
                ? "https://oauth2-staging.vendor.example/thirdparty_callback".replace ("vendorsuite", "vendorapi")
                : "https://oauth2.vendor.example/thirdparty_callback");
        // commit writes synchronously, so every value is stored before initInternal runs.
        editor.commit();
        initInternal (context);
    }

    public static void initInternal(Context context) {
        // Called only for its effect; the returned model is not used.
        ModelCache.getInstance(context).getAuthenticationModel();
        try
        {
            // Found by name at run time so the class may be absent. Any failure, such as a missing
            // class, no static init(Context) method or an exception inside init, is logged, and
            // startup goes on.
            Class<?> ssi = Class.forName("com.tallavik.android.auth.FBSsiCore");
            Method method = ssi.getMethod("init", Context.class);
            method.invoke(null, context);
        }catch (Exception e)
        {
            Log.e("exception", "error"+ Log.getStackTraceString(e));
        }
        // The context must be an Application instance; passing an Activity here throws a
        // ClassCastException.
        WebAuthNService.Companion.init (((Application)context));
    }
}
