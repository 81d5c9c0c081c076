package com.tallavik.android.core;

import android.accounts.Account;

import com.tallavik.android.core.cop.LoginResponse;
import com.tallavik.android.core.cop.Token;

public class RazerUser implements IRazerUser
{
	private String m_id;
	private String m_username;
	private String m_token;
	private String m_serverIp;
	private Account m_account;
	/**
	 * Construct a user from a Razer ID and a session token
	 * @param token token of the user.
	 * @param razerId The Razer ID of the user
	 * @param account
	 */
	RazerUser(String token, String razerId, Account account)
	{
		// Here the token comes before the ID, unlike the public constructor. The username is taken
		// from account.name, so account must not be null. m_serverIp stays null.
		m_id = razerId;
		m_token = token;
		m_username = account.name;
		m_account = account;
		m_oauth_token = null;
	}

	/**
	 * Construct a user from a Razer ID and a session token
	 * @param id The Razer ID of the user
	 * @param token token of the user.
	 * @param username
	 * @param account
	 * @param oauth_token
	 */
	public RazerUser(String id, String token, String username, Account account, Token oauth_token)
	{
		// m_serverIp stays null on this path.
		m_id = id;
		m_token = token;
		m_username = username;
		m_account = account;
		m_oauth_token = oauth_token;
	}

	/**
	 * Construct a user from a login response
	 * @param response response with id and token of the user.
     * @param oauth_token
	 */
	public RazerUser(LoginResponse response, String username, Token oauth_token)
	{
		// m_account stays null on this path. The server IP comes from the response's request
		// status.
		m_id = response.GetServerId();
		m_token = response.GetToken();
		m_serverIp = response.GetRequestStatus().Server;
		m_username = username;
		m_oauth_token = oauth_token;
	}
	
	/*
	 * Get the ID of the user 
	 * @see com.tallavik.android.core.IRazerUser#GetId()
	 */
	@Override
	public String GetId()
	{
		return m_id;
	}

	/* 
	 * Get the session token of a user
	 * @see com.tallavik.android.core.IRazerUser#GetToken()
	 */
	@Override
	public String GetToken()
	{
		return m_token;
	}

	@Override
	public String GetUsername()
	{
		return m_username;
	}

	/*
	 * Get the ServerIP
	 * @see com.tallavik.android.core.IRazerUser#GetServerIp()
	 */
	@Override
	public String GetServerIp()
	{
		return m_serverIp;
	}

	/*
	 * Get Account
	 * @see com.tallavik.android.core.IRazerUser#GetAccount()
	 */
	@Override
	public Account GetAccount() {
		return m_account;
	}

	/* 
	 * Return true if the user is logged in
	 * @see com.tallavik.android.core.IRazerUser#IsOnline()
	 */
	@Override
	public boolean IsOnline()
	{
		// Any token other than the literal "Offline" counts as online. A null token throws
		// NullPointerException.
		return !(m_token.equals("Offline"));
	}

	/**
	 * The OAuth token of the user.
	 */
	private Token m_oauth_token;

	@Override
	public Token GetOAuthToken() {
		return m_oauth_token;
	}
}
