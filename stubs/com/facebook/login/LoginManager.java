// Stand-in for the Facebook Android SDK (see com.facebook.FacebookSdk). There is no Facebook
// login on this build: a login request reports an error to the registered callback at once,
// and logging out clears the current token.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback != null)
            callback.onError(new FacebookException("Facebook login is not available on this device"));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
