/*
 * A background service that keeps one MQTT connection and forwards incoming messages to the app
 * named by each topic. onCreate sets up a handler thread, schedules the next alarm from the saved
 * "pwr" schedule and exits at once if there is no network. The first onStart posts a check that
 * makes this instance exit if another app already runs the service, and otherwise connects. All
 * decisions pass through ServiceHandler messages. The connection runs on a separate thread:
 * failures retry with growing delays and end the service on the fourth attempt, while a dropped
 * connection retries after 30 seconds.
 */
package com.welrozo.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.util.Calendar;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class HupuPushService  extends Service
{
	/**
	 * Written by the connection and callback threads and read on the handler thread, hence
	 * volatile.
	 */
	private volatile boolean isConnect = false;
	private MQTTConnection mqttConn;
	/**
	 * Counts attempts and starts at 1. A retry waits waitTime*failureTime, so after the first
	 * failure it is 2*20 s = 40 s, then 60 s. The third failure brings the count to 4, which makes
	 * the service exit.
	 */
	private int failureTime = 1;
	private int waitTime = 20000;
	private int lostTime = 30*1000;
	private short MQTT_KEEP_ALIVE = 60;
	private MqttClient client = null;
	private Context mcontext;
	/**
	 * Makes sure only the first onStart posts the server check.
	 */
	private volatile boolean isCheckServer = false;
	private NetState receiver = new NetState();
	private IntentFilter filter = new IntentFilter();
	public Handler mHandler;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Handler messages run on this thread, so connection decisions stay off the main thread.
		HandlerThread thread = new HandlerThread("ServiceStartArguments");  
		thread.start(); 
		Looper mServiceLooper = thread.getLooper();  
		mHandler = new ServiceHandler(mServiceLooper);
		isCheckServer = false;
		String lastObjSave = SharedPreferencesMgr.getString("pwr", "");
		String powerEntity = JsonPaserFactory.paserPowerObj(lastObjSave);
		Log.i("system.out", "onCreate-->"+powerEntity);
		int defStartTime = 60*60*1000;
		if(powerEntity.equals("")){
			HupuPushInterface.onStartAlarmTask(this, System.currentTimeMillis() + defStartTime);
		}else{
			String nextSysAlarm = JsonPaserFactory.compareAlarmTime(HupuPushInterface.getCurTime(),powerEntity);
			if (!nextSysAlarm.equals("")) {
				if (nextSysAlarm.split(",")[0].equals("1")) {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(System.currentTimeMillis() + (Integer.parseInt(nextSysAlarm.split(",")[1].toString()) - HupuPushInterface.getCurTime())*60*1000);
					HupuPushInterface.onStartAlarmTask(this, c.getTimeInMillis());
				}else if (nextSysAlarm.split(",")[0].equals("0")) {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(System.currentTimeMillis() + (24*60 - HupuPushInterface.getCurTime())*60*1000 + Integer.parseInt(nextSysAlarm.split(",")[1].toString())*60*1000);
					HupuPushInterface.onStartAlarmTask(this, c.getTimeInMillis());
					// A next-day schedule also ends the service now, leaving the alarm to start it
					// again.
					sendMsg(Msg_Ser_Exit, null);
				}
			}else {
				HupuPushInterface.onStartAlarmTask(this, System.currentTimeMillis() + defStartTime);
			}
		}
		
		mcontext = this;
		
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE") ;
		registerReceiver(receiver, filter);
		// Runs the connectivity check once right away. It passes null because NetState ignores the
		// intent, and with no network the service exits.
		receiver.onReceive(this, null);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		if (!isCheckServer) {
			// Only the first start posts the check; later startService calls only reach super.
			mHandler.postDelayed(checkSer, 1);
		}
		isCheckServer = true;
		super.onStart(intent, startId);
	}
	
	@Override
	public void onDestroy() {
		if (client != null) {
			try {
				// disconnect() asks the broker to close the session gracefully before the receiver
				// is removed and the process is ended.
				client.disconnect();
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
		unregisterReceiver(receiver);
		Process.killProcess(Process.myPid());
		super.onDestroy();
	}
	
	private static void doDeleteEmptyDir(String dir){
	      boolean success = (new File(dir)).delete();
	      if (success) {
	        System.out.println("Successfully deleted empty directory: " + dir);
	      } else {
	        System.out.println("Failed to delete empty directory: " + dir);
	      }
	    }

	    // Deletes all files and subdirectories under dir.
	    // Returns true if all deletions were successful.
	    // If a deletion fails, the method stops attempting to delete and returns false.
	    private static boolean deleteDir(File dir){
	      if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i=0; i<children.length; i++) {
	          boolean success = deleteDir(new File(dir, children[i]));
	          if (!success) {
	            return false;
	          }
	        }
	      }
	      return dir.delete(); // The directory is empty now and can be deleted.
	    }
	
	private void onConnMqttServer(){
		new Thread(){
			@Override
			public void run() {
				// The UDP lookup and the MQTT connect block, so they run on a new thread rather
				// than the handler thread.
				UdpEntity udpEntity = HupuUdpInterface.getUdpData(mcontext);
				if (udpEntity == null) {
					failureTime++;
					// Here failureTime is more than 3, which gives up after three missed lookups,
					// matching the limit used by MQTTConnection.
					if (failureTime > 3) {
						mHandler.removeCallbacks(connRepeat);
						sendMsg(Msg_Ser_Exit, null);
					}else{
						sendMsg(Msg_Conn_Repeat, null);
					}
				}else {
					mqttConn = new MQTTConnection(udpEntity);
				}
			}
		}.start();
	}
	
	public void sendMsg(int what,Object object){
		// Every state change goes through here, so all decisions are made in handleMessage on the
		// handler thread.
		Message msg = new Message();
		msg.what = what;
		msg.obj = object;
		Log.i("ZYN", "sendMsg");
		mHandler.sendMessage(msg);
	}

	private final class ServiceHandler extends Handler
	{
		public ServiceHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case Msg_Conn_Repeat:
				// The delay grows with failureTime; it is read when this message is handled.
				mHandler.postDelayed(connRepeat, (waitTime)*failureTime);
				break;
			case Msg_Conn_Server:
				if (!isConnect) {
					onConnMqttServer();
				}
				break;
			case Msg_Lost_Retry:
				// A dropped connection resets the count and tries again after lostTime, 30
				// seconds.
				failureTime = 1;
				mHandler.postDelayed(lostRecevier, lostTime);
				break;
			case Msg_Msg_Arrived:
				isConnect = true;
				HupuPublishEntity push = (HupuPublishEntity) msg.obj;
				Intent intent = new Intent("com.welrozo.push.publish");
				// The topic is used as a package name, so only that app receives the broadcast.
				intent.setPackage(push.getTopic());
				intent.putExtra("entity", push);
				sendBroadcast(intent);
				break;
			case Msg_Conn_Success:
				failureTime = 1;
				// Cancels any pending reconnect so it cannot fire after a connection succeeds.
				mHandler.removeCallbacks(connRepeat);
				mHandler.removeCallbacks(lostRecevier);
				break;
			case Msg_Ser_Check:
				// Another app's instance is already running, so this one disconnects and ends its
				// process, leaving a single connection.
				if (HupuPushInterface.isRunningService(mcontext)) {
					if (client != null) {
						try {
							client.disconnect();
						} catch (MqttException e) {
							e.printStackTrace();
						}
					}
					stopSelf();
					Process.killProcess(Process.myPid());
				}else if(!isConnect) {
					// Clears any scheduled retries before connecting now, so no second attempt
					// follows on its own.
					mHandler.removeCallbacks(connRepeat);
					mHandler.removeCallbacks(lostRecevier);
					onConnMqttServer();
				}
				break;
			case Msg_Ser_Exit:
				Log.i("ZYN", "Msg_Ser_Exit");
				if (client != null) {
					try {
						client.disconnect();
					} catch (MqttException e) {
						e.printStackTrace();
					}
				}
				stopSelf();
				Process.killProcess(Process.myPid());
				break;
			}
		}
	}

	
	private Runnable connRepeat = new Runnable() {
		
		@Override
		public void run() {
			sendMsg(Msg_Conn_Server, null);
		}
	};
	
	private Runnable checkSer = new Runnable() {
		
		@Override
		public void run() {
			sendMsg(Msg_Ser_Check, null);
		}
	};
	
	private Runnable lostRecevier = new Runnable() {
		
		@Override
		public void run() {
			sendMsg(Msg_Conn_Server, null);
		}
	};
	
	private class MQTTConnection implements MqttCallback {

		public MQTTConnection(UdpEntity udpEntity) {
			// Masking with 0xffff keeps the low 16 bits, so a value read as the short -1 becomes
			// port 65535.
			String mqttConnSpec = "tcp://"+ udpEntity.getServer_ip() + ":"+ (udpEntity.getPort() & 0xffff);
			try {
				String tmpDir = mcontext.getFilesDir().getAbsolutePath() + "/push";
				// In-flight message state is kept in files under files/push, across restarts.
				MqttDefaultFilePersistence dataStore = new MqttDefaultFilePersistence(tmpDir);
				MqttConnectOptions conOpt = new MqttConnectOptions();
				// Without a clean session, the broker keeps subscriptions and queued messages for
				// this client id between connections.
				conOpt.setCleanSession(false);
				client = new MqttClient(mqttConnSpec, udpEntity.getClientId(),dataStore);
				client.setCallback(this);
				client.connect(conOpt);
				Log.i("system.out", "--->client.isConnected()"+client.isConnected());
				if (client.isConnected()) {
					isConnect = true;
					sendMsg(Msg_Conn_Success, null);
				}else {
					isConnect = false;
					failureTime++;
					// The limit is reached on the third failure, because failureTime starts at 1.
					// The two catch blocks below apply the same rule.
					if (failureTime == 4) {
						sendMsg(Msg_Ser_Exit, null);
					}else {
						sendMsg(Msg_Conn_Repeat, null);
					}
				}
				
			} catch (RuntimeException e) {
				e.printStackTrace();
				isConnect = false;
				failureTime++;
				if (failureTime == 4) {
					sendMsg(Msg_Ser_Exit, null);
				}else {
					sendMsg(Msg_Conn_Repeat, null);
				}
			}catch (MqttException e1) {
				e1.printStackTrace();
				isConnect = false;
				failureTime++;
				if (failureTime == 4) {
					sendMsg(Msg_Ser_Exit, null);
				}else {
					sendMsg(Msg_Conn_Repeat, null);
				}
			}
			
		}

		@Override
		public void connectionLost(Throwable cause) {
			isConnect = false;
			if (client != null && client.isConnected()) {
				try {
					client.disconnect();
				} catch (MqttException e) {
					e.printStackTrace();
				}
			}
			// Clearing client means a later exit or destroy does not try to disconnect the dropped
			// connection.
			client = null;
			sendMsg(Msg_Lost_Retry, null);

		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
		}

		@Override
		public void messageArrived(String topic, MqttMessage message) throws Exception {
			String s = new String(message.getPayload());
			Log.i("system.out", "messageArrived s "+s);
			// A message is forwarded only when a package named by the topic is installed.
			if(!HupuPushInterface.checkApplication(mcontext,topic)){
				message.setQos(0);
			}else{
				sendMsg(Msg_Msg_Arrived, new HupuPublishEntity(s,topic));
			}
		}
	}
	
	private class NetState extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
	        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        // Devices without mobile or wifi hardware report null for that type
	        if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected())) {
				// Neither mobile nor Wi-Fi is connected, so a pending retry is cancelled and the
				// service exits.
				mHandler.removeCallbacks(connRepeat);
				sendMsg(Msg_Ser_Exit, null);
			}
		}
		
	}

/**
 * These fields are final with constant values, so they can be used as case labels in
 * ServiceHandler. Each value must stay distinct.
 */
final short Msg_Conn_Repeat = 1;
final short Msg_Conn_Server = 4;
final short Msg_Ser_Exit = 3;
final short Msg_Lost_Retry = 5;
final short Msg_Msg_Arrived = 6;
final short Msg_Conn_Success = 7;
final short Msg_Ser_Check = 8;

}
