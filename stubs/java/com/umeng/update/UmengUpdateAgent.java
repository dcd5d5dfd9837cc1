/*
 * Stands in for the update SDK's com.umeng.update.UmengUpdateAgent, a service that is not rebuilt:
 * there is no update server, so a check always answers "no update" (status 1). As with the SDK,
 * the answer comes later on the main looper, to the listener set by then.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(1, null);
				}
			}
		});
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	/** Never reached: the stand-in has no update to show. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
