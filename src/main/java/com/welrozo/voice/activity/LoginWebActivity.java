/*
 * Shows a web sign-in page and turns its success redirect into stored user credentials. The
 * WebView loads a fixed logout-then-login page with JavaScript on and this activity registered for
 * page script as "login". The WebViewClient watches each navigation: on the success url it saves
 * the token, uid, username and header image to SharedPreferencesMgr, and ActivityOperate then
 * closes the screen. Back moves through the web history before leaving, while btn_break leaves at
 * once.
 */
package com.welrozo.voice.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrozo.login.JavaScriptInterface;
import com.welrozo.login.LoginInterface;
import com.welrozo.voice.R;
import com.welrozo.voice.common.SharedPreferencesMgr;

public class LoginWebActivity extends HupuBaseActivity implements LoginInterface {
	private WebView mWebView;
	private Handler mHandler = new Handler();
	private final String url = "http://passport.example/logout?jumpurl=http%3A%2F%2Fapi.example%2Fpassport%2F1%2F1.0%2F%3Fc%3Dlogin";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_web_layout);
		mWebView = (WebView) findViewById(R.id.login_webview);
		mWebView.loadUrl(url);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		// The JavaScriptInterface gets this activity as its LoginInterface, so page script can
		// call back into ActivityOperate.
		mWebView.addJavascriptInterface(new JavaScriptInterface(this), "login");
		setOnClickListener(R.id.btn_break);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// the login page redirects to a "loginsuccess" url of its jumpurl's host (api.example)
				// carrying the user's credentials; such a url of another host is no sign-in
				Uri uri = Uri.parse(url);
				if (url.contains("loginsuccess") && "api.example".equals(uri.getHost())) {
					// The stored keys, including "userTokey", are kept exactly as written here, so
					// code that reads them must use the same names.
					SharedPreferencesMgr.setString("userTokey", uri.getQueryParameter("token"));
					SharedPreferencesMgr.setString("userId", uri.getQueryParameter("uid"));
					SharedPreferencesMgr.setString("userName", uri.getQueryParameter("username"));
					SharedPreferencesMgr.setString("headerImg", uri.getQueryParameter("headerimg"));
					ActivityOperate();
				} else {
					// Any other url loads in this same WebView, and returning true keeps the
					// system from handling it elsewhere.
					view.loadUrl(url);
				}
				return true;
			}
		});
	}

	// the user is stored (by the loginsuccess redirect or the page script's login.loginSuccess): close
	public void ActivityOperate() {
		// Posted to the main-thread handler because calls from page script arrive on a background
		// thread, and finish and the UI calls must run on the main thread.
		mHandler.post(new Runnable() {
			public void run() {
				// The toast shows only when a user name was actually stored.
				if (!SharedPreferencesMgr.getString("userName", "").equals("")) {
					showToast("登录成功");
				}
				mWebView.stopLoading();
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	@Override
	public void treatClickEvent(int id) {
		switch (id) {
		case R.id.btn_break:
			mWebView.stopLoading();
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		}
		super.treatClickEvent(id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the page history first and closes the screen only when there is no
		// page to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
