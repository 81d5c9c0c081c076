/*
 * Holds bytes decoded from Base64 once at construction, plus their source. GetInt parses the
 * decoded text as a decimal, so "NDI=" yields 42, and non-numeric text throws
 * NumberFormatException.
 */
package com.tallavik.android.core;

import android.util.Base64;

public class SettingData {
	public enum SettingSource {
		LOCAL,
		SERVER,
		UNKNOWN
	}
	private final byte[] m_data;
	private final SettingSource m_source;

	public SettingSource GetSource()
	{
		return m_source;
	}
	public String GetString() {
		return new String(m_data);
	}
	public int GetInt() {
		return Integer.valueOf(GetString()).intValue();
	}
	public byte[] GetBytes() {
		return m_data;
	}


	public SettingData(String base64Data, SettingSource source) {
		m_data = Base64.decode(base64Data, Base64.DEFAULT);
		m_source = source;
	}
}
