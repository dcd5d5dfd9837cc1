/*
 * Opens the "webUrl" extra in a WebView with JavaScript on. Links stay inside the view, Back walks
 * the page history before leaving, and the progress bar hides once a page finishes loading.
 */
package com.welrozo.voice.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrozo.voice.R;

/**
 * Shows the page of the "webUrl" extra (article links, videos) in a WebView.
 */
public class WebActivity extends HupuBaseActivity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);
		final View waitingBar = findViewById(R.id.waitingbar);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this view
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Once hidden it is never shown again, so later pages load without it.
				waitingBar.setVisibility(View.GONE);
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("webUrl"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first and leaves only when there is nothing to go
		// back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any load still running and frees the WebView's resources.
		mWebView.stopLoading();
		mWebView.destroy();
	}
}
