/*
 * Static helpers shared by the push receivers and the service. They start the service only while a
 * network is up, check connectivity and installed packages, and detect whether another app already
 * runs a started copy of the service. They also report the time of day in minutes and set the
 * wake-up alarm that, through HupuPushRecevier, starts the service again.
 */
package com.welrozo.push;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class HupuPushInterface {

	public static void startHuPushService(Context context) {
		// Without a connected network the service is not started, and nothing here retries later.
		if(isNetAvailable(context)){
			Intent intent = new Intent(context, HupuPushService.class);
			context.startService(intent);
		}
	}
	
	public static void stopHuPushService(Context context) {
		Log.i("ZYN", "stopHuPushService");
		Intent intent = new Intent(context, HupuPushService.class);
		context.stopService(intent);
	}
	
	public static boolean isNetAvailable(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if(ni!=null && ni.getState() == State.CONNECTED){
			return true;
		}else{
			return false;
		}

	}
	
	/**
	 * 这个广播可以手动调用启动推送消息
	 * @param context
	 */
	public static void startHuPushRecService(Context context){
		if (isNetAvailable(context)) {
			Intent intent = new Intent("com.welrozo.push.receiver");
			// Limits delivery of the broadcast to this app's own receivers.
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}
	
	public static void resumeHuPushRecService(Context context){
		// Stopping first means the start creates a new instance, so onCreate runs again. The start
		// still requires a network.
		stopHuPushService(context);
		startHuPushService(context);
	}
	
	
	public static boolean checkApplication(Context context,String packageName) {
		if (packageName == null || "".equals(packageName)){
			return false;
		}
		try
		{
			// This flag also matches packages removed with their data kept. An unknown name throws
			// NameNotFoundException, which is read as not installed.
			context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		}
		catch (NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Returns true when a started HupuPushService runs in a process outside this package. The
	 * process name is cut at the first colon and compared with the package name. With several
	 * matches, only the first one after sorting with ComparatorRunningInfo is checked. No match
	 * gives false.
	 */
	public static boolean isRunningService(Context context) {
		boolean isHaveTruePid = false;
		List<RunningServiceInfo> runningList = new ArrayList<RunningServiceInfo>();
		ActivityManager manager =  (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE) ;
		List<RunningServiceInfo> mserviceTasks = manager.getRunningServices(Integer.MAX_VALUE);
		for (RunningServiceInfo serinfo : mserviceTasks) {
			if (serinfo.service.getClassName().equals("com.welrozo.push.HupuPushService")) {
				if (serinfo.started) {
					runningList.add(serinfo);
				}
			}
		}
		if (runningList.size() == 1) {
			if (!runningList.get(0).process.split(":")[0].equals(context.getPackageName())) {
				isHaveTruePid = true;
			}
		}else if (runningList.size() > 1) {
			ComparatorRunningInfo comparator	= new ComparatorRunningInfo();
			Collections.sort(runningList, comparator);
			if (!context.getPackageName().equals(runningList.get(0).process.split(":")[0])) {
				isHaveTruePid = true;
			}
		}
		return isHaveTruePid;
	}
	
	public static String getDeviceId(){
		Build mBuild = new Build();
		// MODEL is a static field, so this returns the device model name.
		return mBuild.MODEL;
	}
	
	/**
	 * Minutes since local midnight, from 0 to 1439; for example, 13:05 gives 13*60+5 = 785.
	 */
	public static int getCurTime(){
		int nowTime = 0;
		Calendar c = Calendar.getInstance();
		nowTime = c.get(Calendar.HOUR_OF_DAY)*60;
		nowTime += c.get(Calendar.MINUTE);
		return nowTime;
	}

	public static void onStartAlarmTask(Context context,long time){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		Intent i = new Intent(context, HupuPushRecevier.class);
		i.setAction("com.welrozo.push.receiver");
		i.setPackage(context.getPackageName());
		// Request code 0 and an equal intent give the same PendingIntent every time. As a result,
		// set replaces any alarm already pending instead of adding a second one.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP takes wall-clock milliseconds and wakes the device to deliver the broadcast.
		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
	}

}
