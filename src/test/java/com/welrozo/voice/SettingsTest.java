/*
 * Exercises the settings tab of SlidingActivity and the Back key, checking each button through
 * what it leaves in SharedPreferencesMgr, in files, in toasts or in started activities. main()
 * first runs SplashActivity and waits until the categories are cached under left_data, so the main
 * screen opens as it does after a normal start; both tests begin there. homeTab() resets the
 * static SlidingActivity.pageType after each test, because the tab chosen in one test would
 * otherwise carry over to the next one in the same JVM.
 */
package com.welrozo.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrozo.voice.activity.AboutActivity;
import com.welrozo.voice.activity.LoginWebActivity;
import com.welrozo.voice.activity.SlidingActivity;
import com.welrozo.voice.activity.SplashActivity;
import com.welrozo.voice.common.HuPuRes;
import com.welrozo.voice.common.SharedPreferencesMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The settings tab, and leaving the main screen with Back twice. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@BeforeClass
	public static void server() {
		StandIns.news();
	}

	/** The main screen as the start leaves it (categories fetched and cached). */
	private static SlidingActivity main() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		TestUtil.await(() -> !SharedPreferencesMgr.getString("left_data", "0").equals("0"));
		return Robolectric.buildActivity(SlidingActivity.class).setup().get();
	}

	@Test
	public void settingsTab() throws Exception {
		File cache = HuPuRes.getExternalDir(RuntimeEnvironment.getApplication());
		cache.mkdirs();
		File file = new File(cache, "img.bin");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// 2 MiB of zeros, so the cache size reads exactly 2MB before the delete and 0.0MB
			// after it.
			out.write(new byte[2 * 1024 * 1024]);
		}
		// A stored name, which the exit button below clears back to an empty string.
		SharedPreferencesMgr.setString("userName", "reader");
		SlidingActivity main = main();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.bottom_frame);
		// Tabs are found by their Integer tag rather than their index; tag 3 is the tab whose
		// views this test uses.
		for (int i = 0; i < tabs.getChildCount(); i++)
			if (Integer.valueOf(3).equals(tabs.getChildAt(i).getTag()))
				tabs.getChildAt(i).performClick();
		// The tab's views exist only after the click has been handled, so finding them is awaited
		// before the size text is.
		TestUtil.await(() -> main.findViewById(R.id.txt_del) != null);
		TextView size = (TextView) main.findViewById(R.id.txt_del);
		TestUtil.await(() -> "2MB".equals(size.getText().toString()));

		main.findViewById(R.id.btn_nomap).performClick();
		// One click from the default 0 stores the int flag 1 under HuPuRes.No_Map_Setting.
		assertEquals(1, SharedPreferencesMgr.getInt(HuPuRes.No_Map_Setting, 0));
		main.findViewById(R.id.btn_update).performClick();
		// The update check's reply reaches the main looper as posted work, so the looper is idled
		// before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
		// Only clicked; nothing about notifications is asserted.
		main.findViewById(R.id.btn_notification).performClick();
		main.findViewById(R.id.btn_del).performClick();
		TestUtil.await(() -> "0.0MB".equals(size.getText().toString()));
		assertFalse(file.exists());
		main.findViewById(R.id.btn_about).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Robolectric only records the started intent, so AboutActivity is built separately to
		// test its back button.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.btn_break).performClick();
		assertTrue(about.isFinishing());

		main.findViewById(R.id.btn_exit).performClick();
		// Exit stores an empty string instead of removing the key, so the null default is not
		// returned.
		assertEquals("", SharedPreferencesMgr.getString("userName", null));
		assertEquals(View.GONE, main.findViewById(R.id.btn_exit).getVisibility());
		main.findViewById(R.id.user_name).performClick();
		assertEquals(LoginWebActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@After
	public void homeTab() {
		SlidingActivity.pageType = 1;
	}

	@Test
	public void backTwiceWithinASecondQuits() {
		SlidingActivity main = main();
		back(main);
		assertEquals(main.getString(R.string.double_back), ShadowToast.getTextOfLatestToast());
		// 1100 ms passes the one-second window, so the next Back counts as a first press again and
		// the activity stays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		back(main);
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
		// The second press within the window finishes the activity and ends the process.
		// Robolectric only records the kill, so the test can still check the app afterwards.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertNull(main.mApp.mHttpClient);
	}

	private static void back(SlidingActivity main) {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
