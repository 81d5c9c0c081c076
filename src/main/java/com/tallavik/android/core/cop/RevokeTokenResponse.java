/*
 * Holds the result of a token revocation: only a null or empty body counts as success. Error text
 * is supplied from outside through SetError.
 */
package com.tallavik.android.core.cop;

import android.text.TextUtils;

import org.json.JSONException;

public class RevokeTokenResponse
{
	private final static String TAG = "RevokeTokenResponse";

	private String m_Error;
	/**
	 * Starts false; Parse can only set it to true and never resets it.
	 */
	private boolean isSuccess;

	public String GetError()
	{
		return m_Error;
	}

	public void SetError(String responseStr)
	{
		m_Error = responseStr;
	}

	protected void Parse(String responseStr) throws JSONException
	{
		// an empty body means the token was revoked
		if(TextUtils.isEmpty(responseStr)){
			isSuccess = true;
		}
	}

	public boolean IsSuccess() {
		return isSuccess;
	}
}
