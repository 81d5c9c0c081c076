/*
 * Gates Android logging behind the static enableLOG flag, which is false unless changed. Every
 * gated method passes its message through Utility.buildString first.
 */
package com.tallavik.android.core;

import android.util.Log;

public class Logger
{

	static boolean enableLOG = false;

	public static void i(String tag, String msg)
	{
		if (enableLOG)
			Log.i(tag, Utility.buildString(msg));
	}

	public static void e(String tag, String msg, Throwable t)
	{
		if (enableLOG)
			Log.e(tag, Utility.buildString(msg), t);
	}

	/**
	 * Unlike the other overloads, this one goes through longInfo, so long messages are split
	 * rather than sent in one call.
	 */
	public static void e(String tag, String msg)
	{
		if (enableLOG)
			longInfo(tag, Utility.buildString(msg));
	}

	static public void longInfo(String tag, String str)
	{
		// Splits text into 4000-character pieces recursively and logs each one at error level; for
		// example, 9000 characters become 4000, 4000 and 1000. It checks no flag itself.
		if (str.length() > 4000)
		{
			Log.e(tag, str.substring(0, 4000));
			longInfo(tag, str.substring(4000));
		} else
			Log.e(tag, str);

	}

	public static void e(String tag, boolean msg)
	{
		if (enableLOG)
			Log.e(tag, Utility.buildString(msg + ""));
	}

	public static void e(String tag, int msg)
	{
		if (enableLOG)
			Log.e(tag, Utility.buildString(Integer.valueOf(msg)));
	}

	public static void d(String tag, String msg)
	{
		if (enableLOG)
			Log.d(tag, Utility.buildString(msg));
	}

	public static void e(String msg)
	{
		if (enableLOG)
			Log.e("LOG", Utility.buildString(msg));
	}

	public static void e(int msg)
	{
		if (enableLOG)
			Log.e("LOG", Utility.buildString(Integer.valueOf(msg)));
	}
}
