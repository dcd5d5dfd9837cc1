/*
 * Stands in for the feedback SDK's com.umeng.fb.UMFeedbackService, a service that is not rebuilt:
 * there is no feedback server, so the feedback screen is not opened and no reply ever arrives.
 */
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {
	public static void openUmengFeedbackSDK(Context context) {
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}
}
