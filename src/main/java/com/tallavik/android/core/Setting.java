/*
 * Holds a setting's name, path, timestamp and data URL. GetData downloads that URL synchronously
 * and decodes the body text as Base64, and the copy constructor duplicates all four fields.
 */
package com.tallavik.android.core;

import android.util.Base64;

public class Setting {
	public String Name;
	public String Path;
	public long Timestamp;
	public String DataUrl;
	
	public Setting(Setting data)
	{
		Name = data.Name;
		Path = data.Path;
		Timestamp = data.Timestamp;
		DataUrl = data.DataUrl;
	}
	public Setting()
	{
		Name = new String();
		Path = new String();
		Timestamp = 0;
		DataUrl = new String();
	}
	public byte[] GetData() {
		return Base64.decode(new String(HttpUtility.getInstance().HttpGetBytes(DataUrl)), Base64.DEFAULT);
	}
}
