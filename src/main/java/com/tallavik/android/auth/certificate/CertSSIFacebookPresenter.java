/*
 * Adds Facebook sign-in to the SSI presenter. `onCreate` registers a callback with Facebook's
 * `LoginManager`, but only when `mHasFacebook` is set. `startFacebookLogin` either reuses a
 * current access token or opens the login flow. The login result arrives through
 * `onActivityResult`, which forwards to the callback manager, and the callback then routes
 * success, cancel and error to the SSI view or to `handleFacebook`.
 */
package com.tallavik.android.auth.certificate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tallavik.android.auth.ssifacebook.R;
import com.tallavik.android.auth.view.OOBEiSSIView;

import java.util.Arrays;

public class CertSSIFacebookPresenter extends CertSSIPresenter {


	/**
	 * Facebook call back manager
	 */
	private CallbackManager facebookCallbackManager;

	public CertSSIFacebookPresenter(Context context, OOBEiSSIView loginView) {
		super(context, loginView);
	}


	@Override
	public void onCreate() {
		super.onCreate();

		/**
		 * Initialise Facebook Login
		 */
		if (mHasFacebook) {
			facebookCallbackManager = CallbackManager.Factory.create();
			// The callback manager is created only on this path, so with no Facebook configuration
			// the forwarding in `onActivityResult` does nothing.
			LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					System.out.print("");
					Log.d("ssi", "facebook randomToken:" + loginResult.getAccessToken().toString());
					handleFacebook(loginResult.getAccessToken().getToken());
				}

				@Override
				public void onCancel() {
					getSSILoginView().onSSIFailedUserDeclined();
				}

				@Override
				public void onError(FacebookException error) {
					Log.d("ssi", "facebook error:" + error.getMessage());
					// An error whose message contains this code is shown with the fixed string
					// resource; any other error shows Facebook's own message.
					if (error.getMessage().contains("1340031")) {
						getSSILoginView().onSSIFailedGeneral("Facebook: " + mContext.getString(R.string.fb_error_60min));
					} else getSSILoginView().onSSIFailedGeneral("Facebook: " + error.getMessage());

					// This check runs after the failure message above, so every error triggers two
					// view callbacks: `onNoNetwork` for "connect failed", otherwise the
					// not-published callback.
					if (error.getMessage().contains("connect failed")) {
						getTOSCommonView().onNoNetwork();
					} else {
						getSSILoginView().onSSIFailedFacebookAppNotPublishedPublicly();
					}
				}
			});
		}
	}

	/**
	 * Logs out of Facebook, logging and swallowing any exception so callers never see a failure.
	 */
	public void clearFbAccount() {
		{
			try {
				LoginManager.getInstance().logOut();
			} catch (Exception e) {
				Log.e(CertSSIFacebookPresenter.TAG, Log.getStackTraceString(e));
			}
		}
	}
	@Override
	protected void clearDefaults() {
		super.clearDefaults();
		{
			try {
				LoginManager.getInstance().logOut();
			} catch (Exception e) {
				Log.e(CertSSIFacebookPresenter.TAG, Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Throws when no Facebook configuration was supplied. An existing access token skips the login
	 * UI entirely; otherwise `mContext` must be an Activity for the cast to succeed.
	 */
	public boolean startFacebookLogin()
	{
		if (!mHasFacebook) {
			throw new RuntimeException("You have not passed Facebook id to to Mobile kit. call IntentFactory.setAppInfo(...)");
		}
		getSSILoginView().onFacebookStart();
		if (com.facebook.AccessToken.getCurrentAccessToken() != null) {
			handleFacebook(AccessToken.getCurrentAccessToken().getToken());
		} else
			LoginManager.getInstance().logInWithReadPermissions((Activity) mContext, Arrays.asList("email", "public_profile"));
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (facebookCallbackManager != null)
			facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
	}


	private static final String TAG = "fbpresenter";


}
