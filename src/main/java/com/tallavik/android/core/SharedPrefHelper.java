/*
 * Wraps Android SharedPreferences in static helpers that read, write and delete one entry at a
 * time in a preferences file chosen by name on each call. Every method opens that file in private
 * mode, so this class keeps no state of its own. Writers build an editor, apply a single change
 * and commit it synchronously. Readers return a fixed default when the key is absent.
 */
package com.tallavik.android.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import org.json.JSONObject;

public class SharedPrefHelper {
	/**
	 * Removes a single key. If the key is absent the file is left as it was, but the commit still
	 * runs.
	 */
	public static void deleteData(String name, Context context, String key) {
		SharedPreferences sharedPref = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.remove(key);
		// commit writes to storage before returning, so a read made right after this call sees the
		// change.
		editor.commit();
	}

	public static void saveData(String name, Context context, String key,
								String value) {
		SharedPreferences sharedPref = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, value);
		editor.commit();
}

	/**
	 * A null object returns before the file is opened, so any value already stored under key stays
	 * in place rather than being cleared. Otherwise the object is stored as its JSON text, which
	 * getStringData reads back.
	 */
	public static void saveData(String name, Context context, String key,
								JSONObject value) {
		if(value == null) return;
		SharedPreferences sharedPref = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, value.toString());
		editor.commit();
	}

	public static void saveData(String name, Context context, String key,
								boolean value) {
		SharedPreferences sharedPref = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void saveData(String name, Context context, String key,
								float value) {
		SharedPreferences sharedPref = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public static void saveData(String name, Context context, String key,
								int value) {
		SharedPreferences sharedPref = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void saveData(String name, Context context, String key,
								long value) {
		SharedPreferences sharedPref = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * A null or empty set removes key instead of storing it, so through this class an empty set
	 * reads back as null from getStringSetData.
	 */
	public static void saveData(String name, Context context, String key,
								Set<String> value) {
		SharedPreferences sharedPref = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		if(value != null && value.size() > 0)
			editor.putStringSet(key, value);
		else
			editor.remove(key);
		editor.commit();
	}

	public static String getStringData(String name, Context context,
									   String key) {
		SharedPreferences sharedPref = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		// Returns null when key is absent.
		return sharedPref.getString(key, null);
	}

	public static boolean getBooleanData(String name, Context context,
										 String key) {
		SharedPreferences sharedPref = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		// A missing key reads as false, which cannot be told apart from a stored false.
		return sharedPref.getBoolean(key, false);
	}

	public static float getFloatData(String name, Context context, String key) {
		SharedPreferences sharedPref = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		// Here and in the int and long getters an absent key reads as 0, so a stored zero and a
		// missing key look the same.
		return sharedPref.getFloat(key, 0);
	}

	/**
	 * Reading a key that was stored with a different type makes SharedPreferences throw
	 * ClassCastException.
	 */
	public static int getIntData(String name, Context context, String key) {
		SharedPreferences sharedPref = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		return sharedPref.getInt(key, 0);
	}

	public static long getLongData(String name, Context context, String key) {
		SharedPreferences sharedPref = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		return sharedPref.getLong(key, 0);
	}

	public static Set<String> getStringSetData(String name, Context context, String key) {
		SharedPreferences sharedPref = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		return sharedPref.getStringSet(key, null);
	}
}
