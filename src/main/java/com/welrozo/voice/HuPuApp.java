/*
 * Application class that sets up process-wide state. onCreate marks the app as started, starts the
 * push service and then initialises SharedPreferencesMgr with the "hupuVoice" file. quit undoes
 * part of this: it cancels pending HTTP requests, drops the client and clears bStart before the
 * base quit runs. The public static fields hold state that is readable from anywhere.
 */
package com.welrozo.voice;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.welrozo.push.HupuPushInterface;
import com.welrozo.voice.common.SharedPreferencesMgr;
import com.welrozo.voice.data.CategoryEntity;
import com.pyj.BaseApplication;
import com.pyj.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

public class HuPuApp extends BaseApplication{
	public static ArrayList<CategoryEntity> CATEGORY_LIST;
	public static String CATEGORY_ID = "10000009";
	public static String TAG_ID = "10000009";
	public static String FIRST_ID = "0";
	public static boolean IS_TOP = true;
	public static boolean IS_ONESELF = false;
	public static String TITLE ="示例应用";
	public static boolean IS_FIRST = true;
	private static HuPuApp instance;
	public static boolean  bStart = false;
	public static String DEVICE_ID;
	public static boolean IS_REFRESH = false;
	public static boolean IS_SET = false;
	public static LinearLayout HOT_REPLY_LAYOUT;
	public static boolean IS_CATEGORY = false;
	public static float WINDOWS_WIDTH = 480;

	public HuPuApp() {
		// Records the instance when the framework builds the application, which happens before
		// onCreate.
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		bStart = true;
		HupuPushInterface.startHuPushService(this);
		Log.i("HU","onCreateonCreateonCreate");
		SharedPreferencesMgr.init(this, "hupuVoice");
	}
	
	@Override
	public void quit (){
		// Requests are cancelled before the client is nulled. mHttpClient then stays null, so code
		// that runs after quit must not use it.
		mHttpClient.cancelRequests(this, true);
		mHttpClient = null;
		bStart =  false;
		onBackground();
		super.quit();
	}
	
	/**
	 * True only if a running process has this package's exact name and foreground importance; a
	 * null process list gives false.
	 */
	public boolean isAppOnForeground() 
	{ 
		ActivityManager activityManager = (ActivityManager)this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE); 
		String packageName = this.getApplicationContext().getPackageName(); 
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses(); 
		if (appProcesses == null) 
			  return false; 
		for (ActivityManager.RunningAppProcessInfo appProcess: appProcesses) { 
			if (appProcess.processName.equals(packageName) && appProcess.importance 
					== ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) { 
				return true; 
			} 
			} 
			return false; 
	}
	
	/**
	 * Only logs; quit calls it before the base quit.
	 */
	public void onBackground(){
		Log.d("HuPuApp", "onBackground startService  >>>>>>:::::");
	}
	
	public void onForeground(){
	}
	
	/**
	 * Created with the instance and set to null by quit.
	 */
	public AsyncHttpClient mHttpClient = new AsyncHttpClient();
}
