/*
 * Starts HupuPushService whenever its broadcast arrives, including the alarm set through
 * onStartAlarmTask.
 */
package com.welrozo.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HupuPushRecevier extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context,HupuPushService.class);
		context.startService(serviceIntent);
	}

}
