package com.welrozo.voice.handler;

import com.pyj.http.AsyncHttpResponseHandler;
import com.welrozo.voice.activity.HupuBaseActivity;
import com.welrozo.voice.common.HuPuRes;
import com.welrozo.voice.common.SharedPreferencesMgr;
import com.welrozo.voice.data.JsonPaserFactory;

/**
 * Hands a reply of the news server to the activity that sent the request: the body parsed for
 * its method to onReqResponse, a failure to onErrResponse. The raw replies the screens start from
 * are kept in the preferences: 30 as "left_data", 26 and 29 as "subscibe_data", 19 as
 * "user_subscibe", 32 and 33 as "constom_data".
 */
public class HupuHttpHandler extends AsyncHttpResponseHandler {
	private final HupuBaseActivity mActivity;
	private int mMethod;

	public HupuHttpHandler(HupuBaseActivity activity) {
		mActivity = activity;
	}

	/** Set by the activity's sendRequest before the request goes out. */
	public void setMethod(int method) {
		mMethod = method;
	}

	@Override
	public void onSuccess(String content) {
		String key = null;
		switch (mMethod) {
		case HuPuRes.REQ_METHOD_GET_LEFT_CATEGORY:
			key = "left_data";
			break;
		case HuPuRes.REQ_METHOD_ALL_SUBSCRIBE:
		case HuPuRes.REQ_METHOD_ALL_SUBSCRIBE_NEXT:
			key = "subscibe_data";
			break;
		case HuPuRes.REQ_METHOD_GET_USER_SUBSCRIBE:
			key = "user_subscibe";
			break;
		case HuPuRes.REQ_METHOD_GET_CONSTOM:
		case HuPuRes.REQ_METHOD_GET_CONSTOM_REFUR:
			key = "constom_data";
			break;
		}
		if (key != null) {
			SharedPreferencesMgr.setString(key, content);
		}
		mActivity.onReqResponse(JsonPaserFactory.paserObj(content, mMethod), mMethod);
	}

	@Override
	public void onFailure(Throwable error, String content) {
		mActivity.onErrResponse(error, content);
	}
}
