package com.tallavik.android.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Log text and connectivity helpers.
 */
public class Utility
{
	/**
	 * The text a log line shows for the given value ("null" for null).
	 */
	public static String buildString(Object value)
	{
		return String.valueOf(value);
	}

	public static String buildString(String value)
	{
		return String.valueOf(value);
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean isConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
