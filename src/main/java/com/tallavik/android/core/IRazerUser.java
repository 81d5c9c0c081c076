package com.tallavik.android.core;

import android.accounts.Account;

import com.tallavik.android.core.cop.Token;

/**
 * The signed-in user as the SDK's requests see it: COP id and session token, login name, the
 * server that answered, the AccountManager account and the OAuth token.
 */
public interface IRazerUser
{
	String GetId();

	String GetToken();

	String GetUsername();

	String GetServerIp();

	Account GetAccount();

	boolean IsOnline();

	Token GetOAuthToken();
}
