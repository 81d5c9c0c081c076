/*
 * Contract for signing in through an AccountManager-backed authenticator. It covers detecting the
 * authenticator, listing and adding accounts, and logging in, either with a chosen account or
 * automatically. It also refreshes the token with or without an activity, confirms or changes the
 * password, and clears saved credentials. Interactive account calls pass on AccountManager's
 * cancellation and authenticator errors and IOException as checked exceptions.
 */
package com.tallavik.android.core;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Account handling through an AccountManager authenticator (CommsAuthenticator).
 */
public interface IAuthenticator
{
	boolean HasAuthenticator();

	void GetAuthenticatorVersion();

	void SetAuthenticatorIcon(int resource);

	void SetAuthenticatorIcon(Bitmap bitmap);

	Account[] GetAccounts();

	void AddAccount(Activity activity) throws OperationCanceledException, AuthenticatorException, IOException;

	boolean Login(Account account, Activity accountAuthenticatorActivity)
			throws OperationCanceledException, AuthenticatorException, IOException;

	boolean TryAutoLogin(Activity activity);

	void ClearSavedCredentials();

	RefreshTokenResponse RefreshToken(Activity activity);

	RefreshTokenResponse RefreshToken();

	boolean ConfirmCredentials(Activity accountAuthenticatorActivity, String password);

	void ChangePassword(Activity activity, IRazerUser currentUser)
			throws NotLoggedInException, OperationCanceledException, AuthenticatorException, IOException;
}
