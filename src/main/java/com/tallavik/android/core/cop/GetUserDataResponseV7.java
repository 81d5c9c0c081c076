package com.tallavik.android.core.cop;

import com.tallavik.android.core.UserDataV7;

/**
 * Reply of COP /7/user/get; the user data is read from the raw XML.
 */
public class GetUserDataResponseV7 extends CopResponse
{
	private UserDataV7 m_userData = new UserDataV7();

	@Override
	protected void ParseXml(String response)
	{
		m_userData = new UserDataV7();
		m_userData.SetRawUserData(response);
	}

	public UserDataV7 GetUserDataV7()
	{
		return m_userData;
	}
}
