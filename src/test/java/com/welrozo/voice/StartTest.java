/*
 * Runs the app's start under Robolectric against the news server. SplashActivity fetches the
 * categories and caches them under left_data and in HuPuApp.CATEGORY_LIST, then starts
 * GuideActivity on a first run and SlidingActivity once vercode holds the app's version code. Both
 * the guide's button and its Back key store that code. next() advances the main looper's clock
 * past one second so that the delayed start happens before the started activity is read.
 */
package com.welrozo.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welrozo.voice.activity.GuideActivity;
import com.welrozo.voice.activity.SlidingActivity;
import com.welrozo.voice.activity.SplashActivity;
import com.welrozo.voice.common.SharedPreferencesMgr;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start (request 30, then its cache), the guide, and a start that cannot reach the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@BeforeClass
	public static void server() {
		StandIns.news();
	}

	@Test
	public void firstRunShowsGuideOnceThenCachedStartOpensMain() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The default 0 means nothing is cached yet; the wait ends once the category reply has
		// been stored.
		TestUtil.await(() -> !SharedPreferencesMgr.getString("left_data", "0").equals("0"));
		assertEquals("头条", HuPuApp.CATEGORY_LIST.get(0).category_name);
		assertTrue(HuPuApp.CATEGORY_LIST.size() > 1);
		assertEquals(GuideActivity.class.getName(), next(splash));

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewGroup pager = (ViewGroup) guide.findViewById(R.id.guide_pager);
		((android.support.v4.view.ViewPager) pager).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		View go = null;
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).findViewById(R.id.guide_button).isEnabled())
				go = pager.getChildAt(i).findViewById(R.id.guide_button);
		go.performClick();
		assertEquals(SlidingActivity.class.getName(), next(guide));
		assertEquals(guide.mApp.getVerCode(), SharedPreferencesMgr.getInt("vercode", -1));

		// With the static list cleared, this second start must fill it again from the left_data
		// cache and, now that vercode is stored, skip the guide.
		HuPuApp.CATEGORY_LIST = null;
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNotNull(HuPuApp.CATEGORY_LIST);
		assertEquals(SlidingActivity.class.getName(), next(splash));
	}

	@Test
	public void backOnGuideOpensMainAndStoresVersion() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(guide.isFinishing());
		assertEquals(SlidingActivity.class.getName(), next(guide));
		assertEquals(guide.mApp.getVerCode(), SharedPreferencesMgr.getInt("vercode", -1));
	}

	@Test
	public void unreachableServerIsToastedAndTheStartGoesOn() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Port 0 picks a free port, which is closed again at once, so the proxy port points where
		// nothing listens and every request fails to connect.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
		try {
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			TestUtil.await(() -> ShadowToast.shownToastCount() == 2);
			assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
			// the start goes on, with the headline entry alone in the menu, and fetches again next time
			assertEquals(GuideActivity.class.getName(), next(splash));
			assertEquals(1, HuPuApp.CATEGORY_LIST.size());
			assertEquals("0", SharedPreferencesMgr.getString("left_data", "0"));
		} finally {
			// Restored in finally, because the property applies to the whole JVM and the other
			// tests reach the server through it.
			System.setProperty("http.proxyPort", port);
		}
	}

	/** The activity the given one starts within a second. */
	private static String next(Activity activity) {
		// 1100 ms of looper time covers a start that is delayed by up to a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}
}
