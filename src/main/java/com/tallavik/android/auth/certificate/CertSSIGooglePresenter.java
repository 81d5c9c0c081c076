/*
 * Adds Google sign-in to the SSI presenter. When `mHasGoogle` is set, `onCreate` builds a sign-in
 * client that requests an ID token for the configured client id. `startGoogleLogin` launches the
 * sign-in activity with `RC_SIGN_IN`, and the result, arriving through `onActivityResult` or
 * `consumeResult`, is unpacked by `extractGoogleToken`. A token goes first to the view and then to
 * `handleSSI` unless the view claims it. Failed results can trigger a limited number of automatic
 * relaunches, counted in `googleRetries`.
 */
package com.tallavik.android.auth.certificate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.auth.view.OOBEiSSIView;

public class CertSSIGooglePresenter extends CertSSIPresenter{


	private GoogleSignInAccount lastGoogleAccount;
	private GoogleSignInClient mGoogleApiClient;
	/**
	 * Counts consecutive automatic relaunches; it is reset to zero on success and whenever the
	 * failure is finally reported.
	 */
	private int googleRetries;
	/**
	 * Request code that marks this presenter's sign-in activity result; `consumeResult` and
	 * `onsumeResult` handle only results carrying it.
	 */
	public int RC_SIGN_IN = 33;



	public CertSSIGooglePresenter(Context context, OOBEiSSIView loginView)
	{
		super(context, loginView);
	}


	/**
	 * Returns true only when the request code is `RC_SIGN_IN`, after processing the result; any
	 * other code is left for the caller.
	 */
	public boolean consumeResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_SIGN_IN) {
			onsumeResult(requestCode, resultCode, data);
			return true;
		}
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (mHasGoogle) {
			// The ID token is requested for the client id stored under "KEY_STRING_GOOGLE_ID", so
			// that value must be configured before `onCreate` runs.
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestProfile()
					.requestEmail()
					.requestId()
					.requestIdToken(ConfigurationHelper.getInstance(mContext).getString("KEY_STRING_GOOGLE_ID"))
					.build();

			mGoogleApiClient = GoogleSignIn.getClient((Context) mContext, gso);
		}
	}



	@Override
	protected void clearDefaults() {
		super.clearDefaults();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	void onsumeResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			extractGoogleToken(result);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		onsumeResult(requestCode, resultCode, data);
	}

	/**
	 * Needs `mGoogleApiClient`, which exists only if `onCreate` ran with `mHasGoogle` set, and
	 * `mContext` must be an Activity for the cast.
	 */
	protected void loginGoogle() {

		Intent signInIntent = mGoogleApiClient.getSignInIntent();
		((Activity) mContext).startActivityForResult(signInIntent, RC_SIGN_IN);
	}
	public boolean startGoogleLogin() {
		if (!mHasGoogle) {
			throw new RuntimeException("You have not passed Google id to to Mobile kit. call IntentFactory.setAppInfo(...)");
		}
		getSSILoginView().onGoogleStart();
		loginGoogle();
		return true;
	}


	/**
	 * The view sees the token first; `handleSSI` runs only when `onSSITokenAquired` returns false.
	 */
	private void handleGoogle(String accessTokenData) {
		if (!getSSILoginView().onSSITokenAquired("google", accessTokenData)) {
			handleSSI("google", accessTokenData);
		}

	}

	private void extractGoogleToken(GoogleSignInResult result) {
		if (result != null && result.isSuccess()) {
			GoogleSignInAccount acct = result.getSignInAccount();
			String idToken = acct.getIdToken();
			googleRetries=0;
			handleGoogle(idToken);
		} else {
			// Records whether an account was known before this failure, then refreshes
			// `lastGoogleAccount` so that the next failure compares against the current state.
			boolean accountExisted =lastGoogleAccount!=null;
			lastGoogleAccount = GoogleSignIn.getLastSignedInAccount(mContext);
			// retry on status code 8 (up to two times), or when a signed-in account has newly appeared
			if(result != null && result.getStatus() != null && result.getStatus().getStatusCode() == 8 && googleRetries < 2 || !accountExisted && lastGoogleAccount!=null)
			{
				googleRetries++;
				loginGoogle();
			}
			else {
				googleRetries=0;
				getSSILoginView().onSSIFailedToGetGoogleAccount();
			}
		}
	}



	public void clearGoogleAccount() {

	}




}
