/*
 * Stands in for com.pyj.common.DeviceInfo, outside code that is not shipped with the project: a
 * stable id of this device, sent to the news server as device_id and used as the push client id.
 */
package com.pyj.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.SecureRandom;

public class DeviceInfo {

	/**
	 * The system's ANDROID_ID; without one, an id made once and kept in this library's own
	 * preference file.
	 */
	public static String getDeviceInfo(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences("pyj_device_info", Context.MODE_PRIVATE);
		id = prefs.getString("device_id", "");
		if (id.length() == 0) {
			id = String.format("%016x", new SecureRandom().nextLong());
			prefs.edit().putString("device_id", id).commit();
		}
		return id;
	}
}
