/*
 * Static pass-throughs to SharedPrefHelper that fix the file name and the context, so callers give
 * only a key; each call reads SynapseSDK.AppContext when it runs, not once when the class loads.
 */
package com.tallavik.android.core;

/**
 * SharedPrefHelper over the SDK's own preferences file "SynapseSDK" and SynapseSDK.AppContext.
 */
public class SynapseSharedPrefHelper
{
	private static final String NAME = "SynapseSDK";

	public static void saveData(String key, String value)
	{
		SharedPrefHelper.saveData(NAME, SynapseSDK.AppContext, key, value);
	}

	/**
	 * Long variant; read the value back with getLongData.
	 */
	public static void saveData(String key, long value)
	{
		SharedPrefHelper.saveData(NAME, SynapseSDK.AppContext, key, value);
	}

	public static String getStringData(String key)
	{
		return SharedPrefHelper.getStringData(NAME, SynapseSDK.AppContext, key);
	}

	public static long getLongData(String key)
	{
		return SharedPrefHelper.getLongData(NAME, SynapseSDK.AppContext, key);
	}

	public static void deleteData(String key)
	{
		SharedPrefHelper.deleteData(NAME, SynapseSDK.AppContext, key);
	}
}
