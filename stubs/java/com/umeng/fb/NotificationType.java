/*
 * Stands in for the feedback SDK's com.umeng.fb.NotificationType, a service that is not rebuilt:
 * where a developer's reply would be announced.
 */
package com.umeng.fb;

public enum NotificationType {
	NotificationBar
}
