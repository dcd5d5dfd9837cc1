/*
 * Handles a broadcast carrying a HupuPublishEntity. It parses a power schedule from the entity's
 * content and sets the next wake-up alarm that starts the push service again. When no schedule can
 * be parsed, no alarm is set.
 */
package com.welrozo.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class HupuPubRequest extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		HupuPublishEntity hupuPublish = (HupuPublishEntity) intent.getSerializableExtra("entity");
		String powerEntity = JsonPaserFactory.paserPowerObj(hupuPublish.getContent());
		int defStartTime = 60*60*1000;
		if(!powerEntity.equals("")){
			// The result is read as a flag, a comma and a minute of the day.
			String nextSysAlarm = JsonPaserFactory.compareAlarmTime(HupuPushInterface.getCurTime(),powerEntity);
			if (!nextSysAlarm.equals("")) {
				if (nextSysAlarm.split(",")[0].equals("1")) {
					Calendar c = Calendar.getInstance();
					// Flag 1 is treated as later today. At 10:00, getCurTime gives 600; with a
					// target of 720 the alarm fires (720-600)*60000 ms later, which is two hours.
					c.setTimeInMillis(System.currentTimeMillis() + (Integer.parseInt(nextSysAlarm.split(",")[1].toString()) - HupuPushInterface.getCurTime())*60*1000);
					HupuPushInterface.onStartAlarmTask(context, c.getTimeInMillis());
				}else if (nextSysAlarm.split(",")[0].equals("0")) {
					Calendar c = Calendar.getInstance();
					// Flag 0 is treated as tomorrow. At 22:00 (1320) with a target of 480, the
					// delay is (1440-1320+480) minutes, which is 10 hours, so the alarm fires at
					// 08:00.
					c.setTimeInMillis(System.currentTimeMillis() + (24*60 - HupuPushInterface.getCurTime())*60*1000 + Integer.parseInt(nextSysAlarm.split(",")[1].toString())*60*1000);
					HupuPushInterface.onStartAlarmTask(context, c.getTimeInMillis());
				}
			}else {
				// A schedule was parsed but no next time came back, so the alarm is set for one
				// hour from now.
				HupuPushInterface.onStartAlarmTask(context, System.currentTimeMillis() + defStartTime);
			}
		}
	}

}
