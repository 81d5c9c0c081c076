/*
 * Drives sign-in for one account type through the platform AccountManager: it adds accounts,
 * fetches and refreshes auth tokens, confirms or updates credentials, and clears passwords,
 * publishing each resulting user through Authentication's current-user setter. The name of the
 * last account signed in is kept in a shared-preferences entry. AddAccount and Login write it;
 * TryAutoLogin, RefreshToken, ConfirmCredentials and ChangePassword read it to pick one account
 * when several exist. Most calls block on AccountManagerFuture.getResult, so they belong off the
 * main thread. A nested AsyncTask fetches the authenticator's version in the background and starts
 * again whenever a run reports failure.
 */
package com.tallavik.android.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tallavik.android.core.cop.CopRequest;

import java.io.IOException;

public class CommsAuthenticator implements IAuthenticator
{
	Context			mContext;
	int				mServiceCode;
	String			mAuthenticatorType;

	private static final String ACCOUNT_TYPE = "com.tallavik.account";
	private static final String TAG = "CommsAuthenticator";

	/**
	 * Task currently fetching the authenticator version; static so that tasks started from any
	 * instance see one another and only one does the work.
	 */
	private static UpdateAuthenticatorVersion sCurrentUpdater;

	/**
	 * Optional icon handed to the authenticator in request bundles; while null, no icon entry is
	 * sent.
	 */
	private Bitmap m_authenticatorIcon;

	public CommsAuthenticator(Context context, int serviceCode)
	{
		mContext = context;
		mAuthenticatorType = ACCOUNT_TYPE;
		mServiceCode = serviceCode;
	}

	/**
	 * Reports whether any installed authenticator registers this account type, by scanning every
	 * authenticator description the AccountManager lists.
	 */
	public boolean HasAuthenticator()
	{
		final AccountManager accountManager = AccountManager.get(mContext); 
		final AuthenticatorDescription[] authenticators = accountManager.getAuthenticatorTypes();
		for(AuthenticatorDescription authenticator : authenticators)
		{
			if(authenticator.type.equals(mAuthenticatorType))
				return true;
		}
		return false;
	}

	/**
	 * Starts the background version fetch only when HasAuthenticator finds the account type;
	 * otherwise nothing happens.
	 */
	public void GetAuthenticatorVersion()
	{
		if(!HasAuthenticator())
			return;
		new UpdateAuthenticatorVersion().execute();
	}
	
	public void SetAuthenticatorIcon(int resource)
	{
		// Decodes the resource id into a bitmap and stores it through the bitmap overload.
		SetAuthenticatorIcon(BitmapFactory.decodeResource(mContext.getResources(), resource));
	}
	
	public void SetAuthenticatorIcon(Bitmap bitmap)
	{
		m_authenticatorIcon = bitmap;
	}

	public Account[] GetAccounts()
	{
		final AccountManager accountManager = AccountManager.get(mContext);
		return accountManager.getAccountsByType(mAuthenticatorType);
	}

	/**
	 * Runs the authenticator's add-account flow and blocks until it finishes; the result bundle
	 * carries the user token and user id under their own keys along with the account name.
	 */
	public void AddAccount(Activity activity)
		throws OperationCanceledException, AuthenticatorException, IOException
	{
		final AccountManager accountManager = AccountManager.get(mContext);
		Bundle options = new Bundle();
		if(m_authenticatorIcon != null)
			options.putParcelable("com.tallavik.authenticator.icon", m_authenticatorIcon);
		// Every request bundle carries the service code under "ServiceCode" for the authenticator.
		options.putInt("ServiceCode", mServiceCode);
		final AccountManagerFuture<Bundle> future =
			accountManager.addAccount(mAuthenticatorType, CopRequest.URL, null, options, activity, null, null);
		Bundle bnd = future.getResult();
		final String userToken = bnd.getString("Token");
		final String userId = bnd.getString("RazerId");
		
		// Finds the stored account whose name matches the one the authenticator returned, so the
		// new user and the saved preference refer to an account in the AccountManager.
		Account account = null;
		Account[] accounts = GetAccounts();
		for(Account candidate : accounts)
		{
			if(candidate.name.equals(bnd.getString(AccountManager.KEY_ACCOUNT_NAME)))
				account = candidate;
		}
		IRazerUser newUser = new RazerUser(userToken, userId, account);
		Authentication.getInstance().SetCurrentUser(newUser);
		// Remembers this account's name so later auto-login, refresh and credential calls choose
		// it when several accounts exist.
		SharedPreferences prefs = mContext.getSharedPreferences("SynapseSDK",  0);
		prefs.edit().putString("Auth_username", account.name).commit();
	}

	/**
	 * Fetches an auth token for the given account, publishes the user built from it, and returns
	 * whether that user reports being online.
	 */
	public boolean Login(Account account, Activity accountAuthenticatorActivity)
		throws	OperationCanceledException, AuthenticatorException, IOException
	{	
		Logger.d(TAG, "Logging in " + account.name);
		AccountManager manager = AccountManager.get(mContext);
		Bundle data = new Bundle();
		if(m_authenticatorIcon != null)
			data.putParcelable("com.tallavik.authenticator.icon", m_authenticatorIcon);
		data.putInt("ServiceCode", mServiceCode);
		AccountManagerFuture<Bundle> future =
			manager.getAuthToken(account, CopRequest.URL, data, accountAuthenticatorActivity, null, null);

		Bundle bnd = future.getResult();
		// The token string packs two parts joined by '&': for "abc&42", tokens[0] is "abc" (user
		// token) and tokens[1] is "42" (user id). Fewer than two parts throws; more than two is
		// only logged and the first two are used.
		String[] tokens = bnd.getString(AccountManager.KEY_AUTHTOKEN).split("&");
		if(tokens.length != 2)
		{
			Logger.e("SynapseSDK", "Invalid token: " + bnd.getString(AccountManager.KEY_AUTHTOKEN));
			if(tokens.length < 2)
				throw new AuthenticatorException("Invalid token");
		}
		final String userToken = tokens[0];
		final String userId = tokens[1];
		Account acct = null;
		// Unlike AddAccount, this search stops at the first name match.
		Account[] accounts = GetAccounts();
		for(Account candidate : accounts)
		{
			if(candidate.name.equals(bnd.getString(AccountManager.KEY_ACCOUNT_NAME)))
			{
				acct = candidate;
				break;
			}
		}
		IRazerUser newUser = new RazerUser(userToken, userId, acct);
		Authentication.getInstance().SetCurrentUser(newUser);

		// An offline user's token is invalidated so the next getAuthToken call goes back to the
		// authenticator rather than returning the cached token.
		if (!newUser.IsOnline())
			manager.invalidateAuthToken(mAuthenticatorType, bnd.getString(AccountManager.KEY_AUTHTOKEN));

		SharedPreferences prefs = mContext.getSharedPreferences("SynapseSDK",  0);
		prefs.edit().putString("Auth_username", acct.name).commit();
		
		return newUser.IsOnline();
	}
	
	/**
	 * Signs in without asking the user to choose: no accounts adds one, exactly one logs in with
	 * it, several pick the one named in preferences or add a new account if none matches. Returns
	 * true whenever no exception occurs, even if Login reports the user offline; any exception is
	 * logged and gives false.
	 */
	public boolean TryAutoLogin(Activity activity)
	{	
		try
		{
			Account[] accounts = GetAccounts();
			if(accounts.length == 0)
			{
				Logger.i("SynapseSDK", "No Razer accounts found; adding account");
				AddAccount(activity);
				return true;
			}
			else if(accounts.length == 1)
			{
				Logger.i("SynapseSDK", "One Razer account found; signing-in");
				Login(accounts[0], activity);
			}
			else
			{
				Logger.i("SynapseSDK", "Found " + accounts.length + " accounts");
				SharedPreferences prefs = mContext.getSharedPreferences("SynapseSDK",  0);
				String userName = prefs.getString("Auth_username", null);
				Account acct = null;
				for(Account candidate : accounts)
				{
					if(candidate.name.equals(userName))
						acct = candidate;
				}
				if(acct == null)
				{
					Logger.i("SynapseSDK", "Unable to determine prior account; adding new account.");
					AddAccount(activity);
					return true;
				}
				Logger.i("SynapseSDK", "Logging in with saved account");
				Login(acct, activity);
			}
			return true;
		}
		catch(Exception e)
		{
			Logger.e("SynapseSDK", "Auto log-in failed", e);
			return false;
		}
	}
	
	/**
	 * Clears the stored password of every account of this type; a null context does nothing and
	 * exceptions are only logged.
	 */
	public void ClearSavedCredentials()
	{
		try
		{
			if(null != mContext)
			{
				AccountManager manager = AccountManager.get(mContext);
				Account[] accounts = manager.getAccountsByType(mAuthenticatorType);
				for(Account account : accounts)
				{
					manager.clearPassword(account);
				}
			}
		}
		catch (Exception e)
		{
			Log.e("exceptionCaught", "exception:" + e.getMessage());
		}
	}
	
	public RefreshTokenResponse RefreshToken(Activity activity) 
	{
		// The activity is ignored; refresh never shows UI itself.
		return this.RefreshToken();
	}

	/**
	 * Refreshes the token of the remembered account without UI and maps the outcome to a response
	 * code; no matching account or any exception yields FAILED.
	 */
	public RefreshTokenResponse RefreshToken()
	{
		try
		{
			Logger.d(TAG, "Refeshing token");
			AccountManager manager = AccountManager.get(mContext);
			
			Account[] accounts = GetAccounts();
			SharedPreferences prefs = mContext.getSharedPreferences("SynapseSDK",  0);
			String userName = prefs.getString("Auth_username", null);
			Account acct = null;
			for(Account candidate : accounts)
			{
				if(TextUtils.equals(candidate.name, userName))
				{
					acct = candidate;
				}
			}
			if(acct != null)
			{
				// Passing false for notifyAuthFailure means that when the authenticator needs user
				// input, the bundle holds an intent instead of a token and no notification is
				// posted.
				AccountManagerFuture<Bundle> future =
					manager.getAuthToken(acct, CopRequest.URL, false, null, null);
				Bundle bnd = future.getResult();
				if(bnd.containsKey(AccountManager.KEY_INTENT))
				{
					Intent intent = (Intent)bnd.get(AccountManager.KEY_INTENT);
					String authErrorKey = "CopError";
					// The authenticator's "CopError" extra says why input is needed: UNAUTHORIZED
					// (4401) means the password no longer matches; any other value, including the
					// default 0 when the extra is absent, means an activity is needed.
					int authError = intent.getIntExtra(authErrorKey, 0);
					if(authError == CopException.CopError.UNAUTHORIZED.GetErrorCode())
					{
						Logger.d(TAG, "Password mismatch: Activity needed for token refresh");
						return RefreshTokenResponse.FAILED_PASSWORD_MISMATCH;
					}
					else
					{
						Logger.d(TAG, "Activity needed for token refresh");
						return RefreshTokenResponse.FAILED_NEED_ACTIVITY;
					}
				}
				else
				{
					// Same "token&id" layout as in Login.
					String[] tokens = bnd.getString(AccountManager.KEY_AUTHTOKEN).split("&");
					final String userToken = tokens[0];
					final String userId = tokens[1];
					
					IRazerUser newUser = new RazerUser(userToken, userId, acct);
					Authentication.getInstance().SetCurrentUser(newUser);
					
					if(newUser.IsOnline())
					{
						return RefreshTokenResponse.SUCCESS;
					}
					else
					{
						Logger.d(TAG, "Refresh failed due to network error");
						return RefreshTokenResponse.FAILED_NO_NETWORK;
					}
				}
			}
		}
		catch(Exception e)
		{
			Logger.e(TAG, "Refresh failed with exception", e);
		}
		return RefreshTokenResponse.FAILED;
	}
	
	/**
	 * Asks the authenticator to check the given password against the remembered account, with
	 * account changes disallowed. Returns the boolean result, false when that key is missing, and
	 * false after logging any exception.
	 */
	public boolean ConfirmCredentials(Activity accountAuthenticatorActivity, String password)
	{
		try
		{
			AccountManager manager = AccountManager.get(mContext);
			Bundle data = new Bundle();
			data.putString(AccountManager.KEY_PASSWORD, password );
			if(m_authenticatorIcon != null)
				data.putParcelable("com.tallavik.authenticator.icon", m_authenticatorIcon);
			data.putInt("ServiceCode", mServiceCode);
			data.putBoolean("AllowAccountChange", false);
					
			Account[] accounts = GetAccounts();
			SharedPreferences prefs = mContext.getSharedPreferences("SynapseSDK",  0);
			String userName = prefs.getString("Auth_username", null);
			Account acct = null;
			for(Account candidate : accounts)
			{
				if(TextUtils.equals(candidate.name, userName))
				{
					acct = candidate;
				}
			}

			AccountManagerFuture<Bundle> future =
					manager.confirmCredentials(acct, data, accountAuthenticatorActivity, null, null);
			Bundle bnd = future.getResult();
			return bnd.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		}
		catch (Exception e)
		{
			Logger.e("SynapseSDK", "Exception confirming credentials", e);
			return false;
		}
	}
	
	/**
	 * Opens the authenticator's update-credentials flow for the remembered account, passing the
	 * current user's token and id, and blocks until it completes; the result bundle is not used.
	 */
	public void ChangePassword(Activity activity, IRazerUser currentUser)
			throws NotLoggedInException, OperationCanceledException,
			AuthenticatorException, IOException
	{
		final AccountManager accountManager = AccountManager.get(mContext);
		Bundle options = new Bundle();
		options.putString(AccountManager.KEY_AUTHTOKEN, currentUser.GetToken());
		options.putString("RazerId", currentUser.GetId()); 
		options.putInt("ServiceCode", mServiceCode);
		if(m_authenticatorIcon != null)
			options.putParcelable("com.tallavik.authenticator.icon", m_authenticatorIcon);
		options.putInt("ServiceCode", mServiceCode);
		
		Account[] accounts = GetAccounts();
		SharedPreferences prefs = mContext.getSharedPreferences("SynapseSDK",  0);
		String userName = prefs.getString("Auth_username", null);
		Account acct = null;
		for(Account candidate : accounts)
		{
			if(TextUtils.equals(candidate.name, userName))
			{
				acct = candidate;
			}
		}

		final AccountManagerFuture<Bundle> future =
			accountManager.updateCredentials(acct, CopRequest.URL, options,
												activity, null, null);
		// blocking call
		@SuppressWarnings("unused")
		Bundle bnd = future.getResult();
	}

	/**
	 * Background task that reads the authenticator's properties bundle and copies its "version"
	 * string into the SDK-wide AUTHENTICATOR_VERSION field.
	 */
	private class UpdateAuthenticatorVersion extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Void... arg0)
		{
			// Another task already owns the fetch, so this one stops and reports success to avoid
			// scheduling a retry.
			if(sCurrentUpdater != null && sCurrentUpdater != this)
				return true;

			sCurrentUpdater = this;
			try
			{
				final AccountManager accountManager = AccountManager.get(mContext);
				final AccountManagerFuture<Bundle> future =
					accountManager.editProperties(mAuthenticatorType, null, null, null);
				// The future is checked immediately rather than waited on. A done future counts as
				// success even with a null bundle, and a cancelled one also ends the task;
				// anything else, including an exception, returns false.
				if(future.isDone())
				{
					Bundle bnd = future.getResult();
					if(bnd != null)
					{
						String version = bnd.getString("version");
						SynapseSDK.AUTHENTICATOR_VERSION = version;
					}
					return true;
				}
				if(future.isCancelled())
					return true;
			}
			catch(Exception e)
			{
				Logger.e("SynapseSDK", "Exception retrieving Authenticator version", e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean successfulUpdate)
		{
			super.onPostExecute(successfulUpdate);
			sCurrentUpdater = null;
			// A false result schedules a fresh task, so fetching repeats until a run reports
			// success.
			if(!successfulUpdate)
				new UpdateAuthenticatorVersion().execute();
		}
	}
}
