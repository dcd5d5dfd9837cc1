/*
 * Static wrapper over one private SharedPreferences file chosen by init. Every getter and setter
 * checks for that file first, so calls made before init fall back instead of failing.
 */
package com.welrozo.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push package's own preference store. Before init, getters give the default and setters
 * store nothing.
 */
public class SharedPreferencesMgr {
	private static SharedPreferences sPrefs;

	/**
	 * Calling init again points every later call at the new file name.
	 */
	public static void init(Context context, String fileName) {
		sPrefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		if (sPrefs == null) {
			return defValue;
		}
		return sPrefs.getString(key, defValue);
	}

	public static void setString(String key, String value) {
		if (sPrefs != null) {
			// commit writes on the calling thread before returning; its boolean result is ignored.
			sPrefs.edit().putString(key, value).commit();
		}
	}

	public static long getLong(String key, long defValue) {
		if (sPrefs == null) {
			return defValue;
		}
		return sPrefs.getLong(key, defValue);
	}

	public static void setLong(String key, long value) {
		if (sPrefs != null) {
			sPrefs.edit().putLong(key, value).commit();
		}
	}
}
