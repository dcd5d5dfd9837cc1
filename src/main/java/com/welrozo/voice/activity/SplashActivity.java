/*
 * Startup screen: it records the device id and opens the hupuVoice preferences. In onStart it
 * either fetches the home category list or parses the copy cached under left_data, and it always
 * requests the device's subscriptions. toStartActivity turns that list into HuPuApp.CATEGORY_LIST
 * with a headline entry first. One second later it opens the main SlidingActivity, or
 * GuideActivity when the stored vercode differs from the app's. A category reply leads to
 * toStartActivity, and so does an error reply when nothing is cached.
 */
package com.welrozo.voice.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.welrozo.voice.HuPuApp;
import com.welrozo.voice.R;
import com.welrozo.voice.common.HuPuRes;
import com.welrozo.voice.common.SharedPreferencesMgr;
import com.welrozo.voice.data.CategoryEntity;
import com.welrozo.voice.data.JsonPaserFactory;
import com.welrozo.voice.data.SubscribeList;
import com.welrozo.voice.handler.HupuHttpHandler;
import com.welrozo.voice.utile.ActivityContrl;
import com.pyj.common.DeviceInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 程序的启动页面
 */
public class SplashActivity extends HupuBaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pending intent that relaunches this screen; restartHandler fires it from an alarm.
		Intent intent = new Intent(this, SplashActivity.class);
		restartIntent = PendingIntent.getActivity(this, 0, intent, 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_layout);
		// Both must be ready before onStart, which reads the preferences and sends DEVICE_ID.
		HuPuApp.DEVICE_ID = DeviceInfo.getDeviceInfo(this);
		SharedPreferencesMgr.init(this, "hupuVoice");
		MobclickAgent.onError(this);
	}
	
	@Override
	protected void onStart() {
		// The default "0" means no list is cached, and only then is the network asked; otherwise
		// the cached JSON goes through the same parser as a live reply.
		if (SharedPreferencesMgr.getString("left_data", "0").equals("0")) {
			mParams.put("app", "voice");
			mParams.put("c", "categorylist");
			mParams.put("a", "getHomePageList");
			sendRequest(HuPuRes.REQ_METHOD_GET_LEFT_CATEGORY, mParams, new HupuHttpHandler(
					SplashActivity.this), false);
		}else {
			SubscribeList subscribeList = (SubscribeList) JsonPaserFactory.paserObj(SharedPreferencesMgr.getString("left_data", ""), HuPuRes.REQ_METHOD_GET_LEFT_CATEGORY);
			toStartActivity(subscribeList);
		}
		// Cleared so the category keys are not sent along with the subscription request.
		mParams.clear();
		mParams.put("app", "voice");
		mParams.put("c", "subscription");
		mParams.put("a", "get");
		mParams.put("device_id",HuPuApp.DEVICE_ID);
		sendRequest(HuPuRes.REQ_METHOD_GET_USER_SUBSCRIBE, mParams, new HupuHttpHandler(
				SplashActivity.this), false);
		super.onStart();
	}
	
	private void toStartActivity(SubscribeList subscribeList){
		HuPuApp.CATEGORY_LIST = new ArrayList<CategoryEntity>();
		// Without a category list (the request failed or its reply holds none) the headline entry
		// stands alone.
		if (subscribeList != null && subscribeList.mCategoryList != null) {
			HuPuApp.CATEGORY_LIST = subscribeList.mCategoryList;
		}
		CategoryEntity categoryEntity = new CategoryEntity();
		categoryEntity.category_name = "头条";
		categoryEntity.category_id = 0;
		categoryEntity.mTagList = null;
		// The headline entry, with id 0, goes first: a list of three categories becomes four with
		// it at index 0. When a reply list is used, this inserts into that same list object.
		HuPuApp.CATEGORY_LIST.add(0,categoryEntity);
		// A start still pending (onStart ran again, or a second reply came) is replaced by this one.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// A stored vercode equal to the app's opens the main screen; any other value shows
				// the guide, for example the default 0 when none is saved and the app's code is
				// nonzero.
				if (mApp.getVerCode()==SharedPreferencesMgr.getInt("vercode", 0)) {
					Intent intent = new Intent(SplashActivity.this, SlidingActivity.class);
					startActivity(intent);
					// On the main-screen path only, this window drops its fullscreen and no-limits
					// layout flags.
					android.view.WindowManager.LayoutParams params = getWindow().getAttributes();    
	                params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
	                getWindow().setAttributes(params);
	                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				}else {
					Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
					startActivity(intent);
				}
				// The splash finishes in both cases, so Back never returns to it.
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}, 1000); // 1秒后执行run方法
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * On an uncaught exception, sets an RTC alarm one second out to fire restartIntent, then calls
	 * ActivityContrl.finishProgram; it relies on restartIntent having been set in onCreate.
	 */
	public Thread.UncaughtExceptionHandler  restartHandler=new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			AlarmManager mgr=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC,System.currentTimeMillis()+1000,restartIntent);
			ActivityContrl.finishProgram();
		}
	};
    
    PendingIntent restartIntent;

	/**
	 * Created on the main thread, so the delayed start runs there.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	public void onReqResponse(Object entity, int requestMethod) {
		super.onReqResponse(entity, requestMethod);
		// Only the response to request 30 leaves the splash; other responses are ignored here.
		if (HuPuRes.REQ_METHOD_GET_LEFT_CATEGORY == requestMethod) {
			// A null entity reaches toStartActivity's null check and yields the headline entry
			// alone.
			SubscribeList subscribeList = (SubscribeList) entity;
			toStartActivity(subscribeList);
		}
	}
	/**
	 * 在此处做错误处理
	 */
	@Override
	public void onErrResponse(Throwable error, String content) {
		super.onErrResponse(error, content);
		// The error content is shown as a long toast. With no cached category list request 30 was
		// sent, so the start goes on without it.
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
		if (SharedPreferencesMgr.getString("left_data", "0").equals("0")) {
			toStartActivity(null);
		}
	}
}
