/*
 * Opens a message referenced by a PubEntity carried in the launching intent under "entity". It
 * asks the server for that message's details by its msgId. When a status-200 reply arrives, it
 * forwards the data to one of three detail screens chosen by message type. Request parameters
 * accumulate in the inherited mParams map, and the reply comes back through onReqResponse with the
 * REQ_METHOD_GET_MESSAGE tag. onNewIntent repeats the request for a newly delivered entity, and
 * the back key closes the screen with a right-slide animation.
 */
package com.welrozo.voice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.welrozo.voice.R;
import com.welrozo.voice.common.HuPuRes;
import com.welrozo.voice.data.BaseEntity;
import com.welrozo.voice.data.MessageEntity;
import com.welrozo.voice.handler.HupuHttpHandler;
import com.welrozo.voice.push.PubEntity;
import com.welrozo.voice.utile.TimeUtile;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushFullContent extends HupuBaseActivity {

	/**
	 * Launching intent, captured in onCreate and read only there.
	 */
	Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is added, so this runs ahead
		// of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// These three parameters select the server action that returns one message's details;
		// message_id is added only when an entity is present.
		mParams.put("app", "voice");
		mParams.put("c", "message");
		mParams.put("a", "getmessageinfo");
		if(intent.getSerializableExtra("entity")!=null){
			mParams.put("message_id", Integer.toString(((PubEntity)intent.getSerializableExtra("entity")).msgId));
		}
		// The reply is delivered to onReqResponse under this same tag.
		sendRequest(HuPuRes.REQ_METHOD_GET_MESSAGE, mParams, new HupuHttpHandler(this), true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onReqResponse(Object obj, int tag) {
		super.onReqResponse(obj, tag);
		switch (tag) {
			case HuPuRes.REQ_METHOD_GET_MESSAGE:
				// Only status 200 is handled; any other status starts nothing and leaves this
				// screen as it is.
				switch(((BaseEntity)obj).status){
					case 200:
						Intent mIntent = null;
						
						MessageEntity messageEntity = (MessageEntity)obj;
						
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
						
						// Type 1 goes to FullContent, type 3 to VideoContent, and every other
						// type, including 4, goes to TrendsContent.
						if(messageEntity.message_type == 1){
							mIntent = new Intent(this, FullContent.class);
							mIntent.putExtra("imageUrl", messageEntity.image_thumb);
							mIntent.putExtra("detailContent", messageEntity.detail_content);
							mIntent.putExtra("title", messageEntity.title);
						}
						else if(messageEntity.message_type == 3){
							mIntent = new Intent(this, VideoContent.class);
							mIntent.putExtra("video_image", messageEntity.video_image);
							
							// An empty video_image is replaced by the marker "noImg", overwriting
							// the value put just above.
							if(!messageEntity.video_image.equals(""))
								mIntent.putExtra("video_image", messageEntity.video_image);
							else
								mIntent.putExtra("video_image", "noImg");
							mIntent.putExtra("content", messageEntity.content);
							mIntent.putExtra("video_url", messageEntity.video_url);
							mIntent.putExtra("headImg", messageEntity.publisher_avatar_url);
							mIntent.putExtra("avatarName", messageEntity.publisher_name);
							mIntent.putExtra("publisherDescription", messageEntity.publisher_description);
							mIntent.putExtra("id", messageEntity.id);
							
						}
						else{
							// The analytics event is recorded only on the TrendsContent path.
							MobclickAgent.onEvent(this, "listTapMessage");
							
							mIntent = new Intent(this, TrendsContent.class);
							mIntent.putExtra("imageUrl", messageEntity.image_middle);
							mIntent.putExtra("content", messageEntity.content);
							mIntent.putExtra("isGif", messageEntity.is_gif);
							mIntent.putExtra("image_thumb", messageEntity.image_thumb);
							// The same "noImg" substitution applies when image_middle is empty.
							if(!messageEntity.image_middle.equals(""))
								mIntent.putExtra("imageUrl", messageEntity.image_middle);
							else
								mIntent.putExtra("imageUrl", "noImg");
							// Type 4 takes its avatar and name from the public_user fields; all
							// other types here use the publisher fields.
							if(messageEntity.message_type == 4){
								mIntent.putExtra("headImg", messageEntity.public_user_image);
								mIntent.putExtra("avatarName", messageEntity.public_user);
							}else{
								mIntent.putExtra("headImg", messageEntity.publisher_avatar_url);
								mIntent.putExtra("avatarName", messageEntity.publisher_name);
							}
							mIntent.putExtra("publisherDescription", messageEntity.publisher_description);
						}
						// getIntent() reflects the intent stored by onNewIntent, so the forwarded
						// entity belongs to the message just fetched.
						mIntent.putExtra("entity", getIntent().getSerializableExtra("entity"));
						mIntent.putExtra("id", messageEntity.id);
						mIntent.putExtra("replyCount", messageEntity.reply_count);
						mIntent.putExtra("lightCount", messageEntity.light_count);
						mIntent.putExtra("origin", messageEntity.origin);
						// publish_date is treated as seconds and multiplied by 1000 into the
						// milliseconds Date expects, for example 1000000000 becomes 1000000000000.
						// The result is formatted as yyyy-MM-dd HH:mm:ss before TimeUtile.gettime
						// turns it into display text.
						mIntent.putExtra("publishDate", TimeUtile.gettime(sdf.format(new Date(messageEntity.publish_date*1000))));
						startActivity(mIntent);
						
						// The left-slide animation must follow startActivity directly to apply to
						// this transition.
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen with the right-slide animation, and the event is still passed
		// on to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if(intent.getSerializableExtra("entity")!=null){
			// The reply's screen gets its entity through getIntent(), so it must be this one.
			setIntent(intent);
			// The existing mParams map is reused, so message_id is overwritten with the new
			// entity's id.
			mParams.put("app", "voice");
			mParams.put("c", "message");
			mParams.put("a", "getmessageinfo");
			mParams.put("message_id", Integer.toString(((PubEntity)intent.getSerializableExtra("entity")).msgId));
			sendRequest(HuPuRes.REQ_METHOD_GET_MESSAGE, mParams, new HupuHttpHandler(this), true);
		}
	}
	
}
