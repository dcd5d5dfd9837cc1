package com.welrozo.voice.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preference file for the whole app, chosen by init (HuPuApp does it first, as "hupuVoice").
 */
public class SharedPreferencesMgr {
	private static SharedPreferences sPrefs;

	public static void init(Context context, String fileName) {
		sPrefs = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return sPrefs.getString(key, defValue);
	}

	public static void setString(String key, String value) {
		sPrefs.edit().putString(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return sPrefs.getInt(key, defValue);
	}

	public static void setInt(String key, int value) {
		sPrefs.edit().putInt(key, value).commit();
	}
}
