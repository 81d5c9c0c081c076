package com.tallavik.android.auth;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.tallavik.android.auth.utils.ConfigurationHelper;

/**
 * Sets up Facebook sign-in with the id the app configured (KEY_STRING_FACEBOOK_ID); without
 * one, Facebook stays off.
 */
public class FBSsiCore {
    public static void init(Context context) {
        String id = ConfigurationHelper.getInstance(context).getString("KEY_STRING_FACEBOOK_ID");
        if (TextUtils.isEmpty(id))
            return;
        FacebookSdk.setApplicationId(id);
        FacebookSdk.sdkInitialize(context.getApplicationContext());
    }
}
