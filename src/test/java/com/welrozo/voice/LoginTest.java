package com.welrozo.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.welrozo.login.JavaScriptInterface;
import com.welrozo.voice.activity.LoginWebActivity;
import com.welrozo.voice.activity.SlidingActivity;
import com.welrozo.voice.activity.SplashActivity;
import com.welrozo.voice.common.SharedPreferencesMgr;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Signing in from the settings tab, by the sign-in page's redirect or by its page script. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@BeforeClass
	public static void server() {
		StandIns.news();
	}

	/** The sign-in screen as the settings tab's "login" entry opens it. */
	private static LoginWebActivity login(SlidingActivity main) {
		// the settings tab is tagged 3 (the custom tab, when there is one, sits before the others)
		main.findViewById(R.id.bottom_frame).findViewWithTag(3).performClick();
		// Runs the tab switch queued on the main looper, so the settings tab's user_name view is
		// in place before it is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.user_name).performClick();
		return DetailScreensTest.open(LoginWebActivity.class, shadowOf(main).getNextStartedActivity());
	}

	private static ActivityController<SlidingActivity> main() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// "0" is the default here, so the wait ends once the splash screen has stored any other
		// value.
		TestUtil.await(() -> !SharedPreferencesMgr.getString("left_data", "0").equals("0"));
		return Robolectric.buildActivity(SlidingActivity.class).setup();
	}

	@Test
	public void signInRedirectStoresUserAndSettingsShowName() throws Exception {
		ActivityController<SlidingActivity> main = main();
		LoginWebActivity login = login(main.get());
		WebView web = (WebView) login.findViewById(R.id.login_webview);
		String page = shadowOf(web).getLastLoadedUrl();
		// The sign-in page is on passport.example, and its URL carries the jumpurl the service
		// redirects back to.
		assertTrue(page, page.startsWith("http://passport.example/"));
		// a "loginsuccess" url of another host than the jumpurl's signs nobody in
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.voice.example/?c=loginsuccess&token=t&uid=9&username=x");
		// Runs whatever the client queued on the main looper, so the checks below see its full
		// effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", SharedPreferencesMgr.getString("userTokey", ""));
		assertFalse(login.isFinishing());
		// the sign-in form posts the name; the service answers with the "loginsuccess" redirect
		HttpURLConnection form = (HttpURLConnection) new URL("http://passport.example/login").openConnection();
		// Redirects are not followed, so the 302 status and its Location header can be read;
		// following them would fetch the target instead.
		form.setInstanceFollowRedirects(false);
		form.setDoOutput(true);
		try (OutputStream out = form.getOutputStream()) {
			// Posts a form-encoded username together with the jumpurl copied as it stands from the
			// page URL. Adding 8 to indexOf skips the eight characters of "jumpurl=" and keeps
			// everything after them.
			out.write(("username=%E8%80%81%E7%90%83%E8%BF%B7&jumpurl=" + page.substring(page.indexOf("jumpurl=") + 8)).getBytes("UTF-8"));
		}
		assertEquals(302, form.getResponseCode());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, form.getHeaderField("Location"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("token-1002", SharedPreferencesMgr.getString("userTokey", ""));
		assertEquals("1002", SharedPreferencesMgr.getString("userId", ""));
		assertEquals("http://img.voice.example/grey.png", SharedPreferencesMgr.getString("headerImg", ""));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		// Pausing and resuming the main screen is what makes the settings tab show the newly
		// stored name.
		main.pause().resume();
		assertEquals("老球迷", DetailScreensTest.text(main.get(), R.id.user_name));
	}

	@Test
	public void pageScriptLoginSuccessStoresUser() {
		LoginWebActivity login = login(main().get());
		WebView web = (WebView) login.findViewById(R.id.login_webview);
		((JavaScriptInterface) shadowOf(web).getJavascriptInterface("login"))
				.loginSuccess("token-1001", "1001", "测试用户", "http://img.voice.example/grey.png");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("测试用户", SharedPreferencesMgr.getString("userName", ""));
		assertEquals("token-1001", SharedPreferencesMgr.getString("userTokey", ""));
		assertTrue(login.isFinishing());
	}
}
