package com.tallavik.android.core.cop;

import com.tallavik.android.core.UserData;
import com.tallavik.android.core.UserDataV7;

/**
 * Reply of COP /5/user/get; same User element as version 7, read as plain UserData.
 */
public class GetUserDataResponse extends CopResponse
{
	private UserData m_userData;

	@Override
	protected void ParseXml(String response)
	{
		UserDataV7 data = new UserDataV7();
		data.SetRawUserData(response);
		m_userData = data;
	}

	public UserData GetUserData()
	{
		return m_userData;
	}
}
