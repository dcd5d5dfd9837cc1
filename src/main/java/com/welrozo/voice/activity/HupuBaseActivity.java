/*
 * Base activity that every screen extends. sendRequest builds the URL from a method id and hands
 * it to sendConstomRequest, which tags a HupuHttpHandler with that id, optionally shows the
 * progress dialog, and starts an asynchronous GET on the application's shared client. The reply
 * comes back through onReqResponse or onErrResponse, whose base versions only remove the dialog.
 * Subclasses override those two and treatClickEvent, so they must call super to dismiss the
 * dialog.
 */
package com.welrozo.voice.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.pyj.http.AsyncHttpResponseHandler;
import com.pyj.http.RequestParams;
import com.welrozo.voice.HuPuApp;
import com.welrozo.voice.R;
import com.welrozo.voice.common.HuPuRes;
import com.welrozo.voice.handler.HupuHttpHandler;

/**
 * Base of every screen: sends requests to the news server through the app's client, shows the
 * progress dialog (id 1) while asked, and routes clicks to treatClickEvent. It sets no content
 * view and requests no window feature, so subclasses can still do both after super.onCreate.
 */
public class HupuBaseActivity extends FragmentActivity {
	/**
	 * Dialog id used by showDialog, removeDialog and onCreateDialog.
	 */
	protected static final int DIALOG_PROGRESS = 1;
	public HuPuApp mApp;
	/** Ready from construction, so it can be used right after super.onCreate. */
	public RequestParams mParams = new RequestParams();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (HuPuApp) getApplication();
	}

	public void initParameter() {
		// Replaces the shared params so a new request starts without the previous one's entries.
		mParams = new RequestParams();
	}

	/**
	 * GET of HuPuRes.getUrl(method) with params; the reply reaches onReqResponse (or
	 * onErrResponse) through the handler.
	 */
	public boolean sendRequest(int method, RequestParams params, AsyncHttpResponseHandler handler, boolean showDialog) {
		return sendConstomRequest(method, HuPuRes.getUrl(method), params, handler, showDialog);
	}

	public boolean sendRequest(int method, RequestParams params, AsyncHttpResponseHandler handler) {
		return sendRequest(method, params, handler, false);
	}

	/** GET of an absolute url; the reply is parsed as the given method's. */
	public boolean sendConstomRequest(int method, String url, RequestParams params, AsyncHttpResponseHandler handler,
			boolean showDialog) {
		// The method id travels on the handler, so the reply can be parsed for the request that
		// produced it.
		if (handler instanceof HupuHttpHandler) {
			((HupuHttpHandler) handler).setMethod(method);
		}
		if (showDialog) {
			// Shown before the request starts; removeDialog in either response method takes it
			// down.
			showDialog(DIALOG_PROGRESS);
		}
		mApp.mHttpClient.get(mApp, url, params, handler);
		// The GET is asynchronous, so true is returned at once whatever the outcome.
		return true;
	}

	/** Subclasses handle the entity after calling this; here the progress dialog goes. */
	public void onReqResponse(Object entity, int method) {
		removeDialog(DIALOG_PROGRESS);
	}

	public void onErrResponse(Throwable error, String content) {
		onErrResponse(error, content, false);
	}

	public void onErrResponse(Throwable error, String content, boolean isBackGroundThread) {
		removeDialog(DIALOG_PROGRESS);
	}

	/** Clicks of views registered with setOnClickListener(id) arrive here. */
	public void treatClickEvent(int id) {
	}

	public void setOnClickListener(int id) {
		// Must run after setContentView; an id missing from the layout makes findViewById return
		// null.
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				treatClickEvent(v.getId());
			}
		});
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void quit() {
		mApp.quit();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_PROGRESS) {
			// Built again after each removeDialog, since removeDialog discards the cached dialog.
			Dialog dialog = new Dialog(this, R.style.progress_dialog);
			dialog.setContentView(R.layout.layout_progressbar);
			return dialog;
		}
		return super.onCreateDialog(id);
	}
}
