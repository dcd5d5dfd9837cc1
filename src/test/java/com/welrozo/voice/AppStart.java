/*
 * Runs the whole app under Robolectric for a fixed stretch of wall-clock time, with the loop
 * playing the system's part. Each pass sleeps 100 ms of real time so background threads can move
 * on, then advances the main looper by 100 ms. After that it takes at most one newly started
 * activity and one started service and builds them itself. A picture is saved of the screen being
 * left, and once more near the end. Notifications are tracked by identity, so each is printed only
 * the first time it appears.
 */
package com.welrozo.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.welrozo.voice.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start (README: "Start the app"): Robolectric creates HuPuApp, starts the
 * launcher activity and runs the main looper for -Dstart.seconds (default 15). Like Android, it
 * starts each activity and service the app starts, saves a picture of every screen in
 * target/screens and prints each notification the app posts. Not a test of the app; it runs only
 * when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		StandIns.push();
		File dir = new File(System.getProperty("project.dir", "."), "target/screens");
		dir.mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The deadline is in wall-clock milliseconds: -Dstart.seconds=20 gives now + 20 × 1000,
		// and with no property the default gives now + 15000.
		long end = System.currentTimeMillis() + Long.getLong("start.seconds", 15) * 1000;
		// setup() takes the activity through create, start and resume, as a launch from the home
		// screen with an ACTION_MAIN intent would.
		Activity shown = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		int screens = 0;
		// Robolectric keeps notifications unordered: each is printed once, when it is first seen
		Set<Notification> printed = Collections.newSetFromMap(new IdentityHashMap<>());
		while (System.currentTimeMillis() < end) {
			// The real sleep gives the app's own threads time to work, while idleFor below moves
			// the looper's clock forward by the same amount.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(app).getNextStartedActivity();
			// A screen is saved just before another activity replaces it, and again in the last
			// 100 ms so the final screen is also pictured.
			if (next != null || System.currentTimeMillis() >= end - 100) {
				// The counter is raised before it is used, so the files are named
				// 01-SplashActivity.png, 02-…, in the order the screens were shown.
				save(shown, new File(dir, String.format("%02d-%s.png", ++screens, shown.getClass().getSimpleName())));
				if (next != null)
					shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null)
				Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1);
			// getAllNotifications returns everything posted so far, so the identity set is what
			// keeps older notifications from printing again.
			for (Notification n : shadowOf(notifications).getAllNotifications())
				if (printed.add(n))
					System.out.println("notification: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
		}
	}

	/**
	 * Lays out the window's decor view at a fixed 480 × 800 px and draws it into a bitmap of the
	 * same size, so every picture has the same dimensions whatever the window was.
	 */
	private static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
