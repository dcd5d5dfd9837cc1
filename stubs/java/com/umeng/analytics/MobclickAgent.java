/*
 * Stands in for the analytics SDK's com.umeng.analytics.MobclickAgent, a service that is not
 * rebuilt: sessions, events and error reports are accepted and sent nowhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onError(Context context) {
	}
}
