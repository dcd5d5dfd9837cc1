/*
 * Handles push broadcasts through HupuPubRequest. It reads the HupuPublishEntity extra, parses its
 * content as JSON into a PubEntity and starts PushService with it to post a notification. Any
 * parse or start failure is only printed.
 */
package com.welrozo.voice.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welrozo.push.HupuPubRequest;
import com.welrozo.push.HupuPublishEntity;

import org.json.JSONObject;

public class HupuRecevier extends HupuPubRequest {


	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		HupuPublishEntity entity = (HupuPublishEntity) intent.getSerializableExtra("entity");
		PubEntity pubEntity = new PubEntity();
		Log.i("ZYN", "HupuRecevier");
		try {
			pubEntity.paser(new JSONObject(entity.getContent().toString()));
			Intent intent2 = new Intent(context, PushService.class);
			intent2.putExtra("entity", pubEntity);
			context.startService(intent2);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
