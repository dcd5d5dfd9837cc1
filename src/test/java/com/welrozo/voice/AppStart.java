package com.welrozo.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.welrozo.voice.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start (README: "Start the app"): Robolectric creates HuPuApp, starts the
 * launcher activity, runs the main looper, follows each activity the app starts and saves a picture
 * of every screen it reaches in target/screens. Not a test of the app; it runs only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		StandIns.push();
		File dir = new File(System.getProperty("project.dir", "."), "target/screens");
		dir.mkdirs();
		Intent next = new Intent(Intent.ACTION_MAIN);
		Class<?> cls = SplashActivity.class;
		for (int n = 1; cls != null && n <= 10; n++) {
			Activity activity = (Activity) Robolectric.buildActivity((Class<? extends Activity>) cls, next).setup().get();
			for (int i = 0; i < 30; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			save(activity, new File(dir, String.format("%02d-%s.png", n, cls.getSimpleName())));
			next = shadowOf(activity).getNextStartedActivity();
			cls = next == null ? null : Class.forName(next.getComponent().getClassName());
		}
	}

	private static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
