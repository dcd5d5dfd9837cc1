package com.welrozo.push;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import com.welrozo.voice.StandIns;
import com.welrozo.voice.activity.FullContent;
import com.welrozo.voice.activity.PushFullContent;
import com.welrozo.voice.activity.TopicActivity;
import com.welrozo.voice.push.HupuRecevier;
import com.welrozo.voice.push.PubEntity;
import com.welrozo.voice.push.PushService;

import java.net.DatagramSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the push store is static: give each test this application's own, empty, file
		SharedPreferencesMgr.init(app, "udp_file");
	}

	/** Push: broker from the redirect, a published message, its notification, screen, alarm and exit. */
	@Test
	public void publishedMessageOpensItsScreen() throws Exception {
		StandIns.push();
		Intent start = shadowOf(app).getNextStartedService(); // HuPuApp.onCreate started it
		ServiceController<HupuPushService> service = Robolectric.buildService(HupuPushService.class, start).create().startCommand(0, 1);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1)); // its first check asks the redirect
		await(() -> SharedPreferencesMgr.getLong("curtime", 0) > 0); // answered: the session is set up
		String content = "{\"aps\":{\"title\":\"Derby " + System.nanoTime() + "\",\"body\":\"Kick-off at 8\"},"
				+ "\"url\":\"voice://message/101\",\"pwr\":[[0,1470,30]]}";
		MqttClient publisher = new MqttClient("tcp://127.0.0.1:" + StandIns.BROKER_PORT, "push-test", new MemoryPersistence());
		publisher.connect();
		MqttMessage message = new MqttMessage(content.getBytes("UTF-8"));
		message.setQos(1);
		message.setRetained(false);
		publisher.publish("com.welrozo.voice", message);
		publisher.disconnect();
		publisher.close();

		Intent publish = await(() -> {
			for (Intent i : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents()))
				if (i.hasExtra("entity") && content.equals(((HupuPublishEntity) i.getSerializableExtra("entity")).getContent()))
					return i;
			return null;
		});
		assertEquals("com.welrozo.push.publish", publish.getAction());
		long now = System.currentTimeMillis();
		Intent show = await(() -> { // the main looper delivers it to HupuRecevier, which starts PushService
			shadowOf(getMainLooper()).idle();
			return shadowOf(app).getNextStartedService();
		});
		Robolectric.buildService(PushService.class, show).create().startCommand(0, 1);
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101 + 1);
		assertEquals(new JSONObject(content).getJSONObject("aps").getString("title"), shadowOf(notification).getContentTitle());
		PushFullContent screen = Robolectric.buildActivity(PushFullContent.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
		Intent detail = await(() -> {
			shadowOf(getMainLooper()).idle();
			return shadowOf(screen).getNextStartedActivity();
		});
		assertEquals(FullContent.class.getName(), detail.getComponent().getClassName());

		// "pwr" [[0,1470,30]] holds every minute of the day: the next start is 30 minutes away
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(now + 30 * 60000, alarm.triggerAtTime, 61000);
		new HupuPushRecevier().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		assertEquals(HupuPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(getMainLooper()).idle();
		await(() -> shadowOf(service.get()).isStoppedBySelf());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void compareAlarmTimeTakesTheFirstWindowOrTheFirstStart() {
		assertEquals("1,150", JsonPaserFactory.compareAlarmTime(120, "[[0,100,30],[100,200,30]]"));
		assertEquals("0,480", JsonPaserFactory.compareAlarmTime(1300, "[[480,600,30],[700,900,30]]"));
		assertEquals("", JsonPaserFactory.compareAlarmTime(120, "[]"));
		assertEquals("", JsonPaserFactory.compareAlarmTime(120, "not json"));
	}

	/** No window left today: onCreate sets tomorrow's alarm and the service exits at once. */
	@Test
	public void outsideThePowerWindowsTheServiceExits() throws Exception {
		SharedPreferencesMgr.setString("pwr", "{\"pwr\":[[0,1,0]]}");
		long now = System.currentTimeMillis();
		HupuPushService service = Robolectric.buildService(HupuPushService.class).create().get();
		await(() -> shadowOf(service).isStoppedBySelf());
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(now + (24 * 60 - HupuPushInterface.getCurTime()) * 60000, alarm.triggerAtTime, 61000);
	}

	/** The oldest started push service of all apps stays; a newer one sees it and steps aside. */
	@Test
	public void onlyTheOldestPushServiceStays() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setServices(Arrays.asList(pushService("com.other.app:push", 200), pushService("com.welrozo.voice:push", 100)));
		assertFalse(HupuPushInterface.isRunningService(app));
		shadowOf(am).setServices(Arrays.asList(pushService("com.welrozo.voice:push", 300), pushService("com.other.app:push", 100)));
		assertTrue(HupuPushInterface.isRunningService(app));
	}

	private static RunningServiceInfo pushService(String process, long activeSince) {
		RunningServiceInfo info = new RunningServiceInfo();
		info.service = new ComponentName(process.split(":")[0], HupuPushService.class.getName());
		info.process = process;
		info.started = true;
		info.activeSince = activeSince;
		return info;
	}

	@Test
	public void udpDataIsCachedForItsTtl() throws Exception {
		StandIns.push();
		UdpEntity asked = HupuUdpInterface.getUdpData(app);
		assertEquals("127.0.0.1:" + StandIns.BROKER_PORT, asked.getServer_ip() + ":" + asked.getPort());
		Thread.sleep(2);
		// within the ttl it comes from the store, where the ttl is kept in milliseconds
		assertEquals(asked.getTtl() * 1000, HupuUdpInterface.getUdpData(app).getTtl());
		SharedPreferencesMgr.setLong("curtime", System.currentTimeMillis() - asked.getTtl() * 1000L); // the ttl has run out
		assertEquals(asked.getTtl(), HupuUdpInterface.getUdpData(app).getTtl());
	}

	/** The redirect does not answer: no entity after the wait, and the socket is closed. */
	@Test
	public void unansweredRedirectGivesNullAndClosesTheSocket() throws Exception {
		DatagramSocket socket = new DatagramSocket();
		assertNull(CompletableFuture.supplyAsync(() -> HupuUdpInterface.receive(socket, null)).get(20, TimeUnit.SECONDS));
		assertTrue(socket.isClosed());
	}

	/** A payload without its url shows nothing, and the push service is not started. */
	@Test
	public void pushWithoutUrlIsDropped() {
		shadowOf(app).clearStartedServices();
		new HupuRecevier().onReceive(app, new Intent("com.welrozo.push.publish").putExtra("entity",
				new HupuPublishEntity("{\"aps\":{\"title\":\"t\",\"body\":\"b\"}}", "com.welrozo.voice")));
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** A type keeps the number it got first; the notification id is message id plus that number. */
	@Test
	public void notificationIdIsMessageIdPlusTheTypesNumber() throws Exception {
		show("message", 7);
		show("topic", 501);
		show("message", 20);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(3, shadowOf(nm).size());
		assertEquals(PushFullContent.class.getName(), shadowOf(shadowOf(nm).getNotification(7 + 1).contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(TopicActivity.class.getName(), shadowOf(shadowOf(nm).getNotification(501 + 2).contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("message 20", shadowOf(shadowOf(nm).getNotification(20 + 1)).getContentTitle());
	}

	private void show(String type, int id) throws Exception {
		PubEntity entity = new PubEntity();
		entity.paser(new JSONObject("{\"aps\":{\"title\":\"" + type + " " + id + "\",\"body\":\"b\"},\"url\":\"voice://" + type + "/" + id + "\"}"));
		Robolectric.buildService(PushService.class, new Intent(app, PushService.class).putExtra("entity", entity)).create().startCommand(0, 1);
	}

	private static <T> T await(Callable<T> condition) throws Exception {
		for (int i = 0; i < 150; i++) {
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
