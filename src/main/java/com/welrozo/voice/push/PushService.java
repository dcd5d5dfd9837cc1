/*
 * Posts one notification for the PubEntity it is started with, then stops. The notification opens
 * PushFullContent for msgtype "message", TopicActivity for "topic" and SplashActivity otherwise.
 * Its id is msgId plus a per-type number kept under "push_type" in SharedPreferences.
 */
package com.welrozo.voice.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welrozo.voice.R;
import com.welrozo.voice.activity.PushFullContent;
import com.welrozo.voice.activity.SplashActivity;
import com.welrozo.voice.activity.TopicActivity;
import com.welrozo.voice.common.SharedPreferencesMgr;

public class PushService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		PubEntity entity = (PubEntity) intent.getSerializableExtra("entity");
		Intent tempIntent;
		long when = System.currentTimeMillis();
		Notification noti = new Notification(R.drawable.ic_launcher,
				entity.title, when + 10000);
		noti.tickerText = entity.title;
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		PendingIntent contentIntent = null;
		if (entity.msgtype.equals("message")) {
			tempIntent = new Intent(getApplicationContext(),
					PushFullContent.class);
			tempIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			tempIntent.putExtra("entity", entity);
			// The message id is the request code, so FLAG_CANCEL_CURRENT replaces only an earlier
			// PendingIntent for the same message, and older notifications still open theirs.
			contentIntent = PendingIntent.getActivity(this, entity.msgId, tempIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
		} else if (entity.msgtype.equals("topic")) {
			tempIntent = new Intent(getApplicationContext(),
					TopicActivity.class);
			tempIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			tempIntent.putExtra("entity", entity);
			contentIntent = PendingIntent.getActivity(this, entity.msgId, tempIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
		} else {
			// Other types all use request code 0 to SplashActivity, so they share one
			// PendingIntent.
			contentIntent = PendingIntent.getActivity(this, 0, new Intent(
					getApplicationContext(), SplashActivity.class), 0);
		}
		noti.setLatestEventInfo(this, entity.title, entity.body, contentIntent);
		noti.contentIntent = contentIntent;
		NotificationManager mnotiManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE) ;
		// stored as "type-id]type-id]..." so each message type keeps its own notification id
		String str = SharedPreferencesMgr.getString("push_type", "");
		StringBuilder sb = new StringBuilder();
		// The number used when no type has been stored yet.
		int first_id = 1 ;
		boolean typeKnown = false ;
		if(!str.equals("")){
			for(int i = 0 ; i<str.split("]").length ; i++){
				if(str.split("]")[i] != null && !str.split("]")[i].equals("")){
					if(str.split("]")[i].split("-")[0].toString().equals(entity.msgtype) ){
						first_id = Integer.valueOf(str.split("]")[i].split("-")[1].toString()) ;
						typeKnown = true ;
						break;
					}
				}
			}
			if(!typeKnown){		
					sb.append(str);
					// A new type gets the entry count plus one. For example, "message-1]" has one
					// entry, so "topic" gets 2 and the stored string becomes "message-1]topic-2]".
					sb.append(entity.msgtype+"-"+Integer.valueOf(str.split("]").length+1));
					sb.append("]");
					first_id = str.split("]").length+1 ;
					SharedPreferencesMgr.setString("push_type", sb.toString());
			}	
		}else{
			sb.append(entity.msgtype+"-"+first_id+"]");
			SharedPreferencesMgr.setString("push_type", sb.toString());
		}
		// A "message" push with msgId 42 and type number 1 gets id 43. A later push with the same
		// type and msgId replaces it.
		mnotiManager.notify(entity.msgId+first_id, noti);
		// All work happens synchronously in onStart, so the service stops as soon as the
		// notification is posted.
		PushService.this.stopSelf();
	}

}
