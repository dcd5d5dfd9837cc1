/*
 * A developer screen with one button per server request: each button fills mParams with fixed
 * values and sends a request, and the response callback dispatches on the method id. News-list
 * responses replace the rows of the on-screen ListView through TagListAdapter. Subscription and
 * reply responses are summed up in a toast showing counts or a status. One button instead opens
 * SlidingActivity.
 */
package com.welrozo.voice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welrozo.voice.R;
import com.welrozo.voice.adapter.BaseListAdapter;
import com.welrozo.voice.common.HuPuRes;
import com.welrozo.voice.data.AllSubscribeList;
import com.welrozo.voice.data.BaseEntity;
import com.welrozo.voice.data.NewsEntity;
import com.welrozo.voice.data.NewsList;
import com.welrozo.voice.data.ReplyList;
import com.welrozo.voice.data.SubscribeList;
import com.welrozo.voice.handler.HupuHttpHandler;

public class TestAct extends HupuBaseActivity {

	TagListAdapter mListAdapter;
	ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_launch);
		setOnClickListener(R.id.btn_totest);

		mList = (ListView) findViewById(R.id.listView);
		mListAdapter = new TagListAdapter(this);
		setOnClickListener(R.id.btn_tag);
		setOnClickListener(R.id.btn_tags);
		setOnClickListener(R.id.btn_category);
		setOnClickListener(R.id.btn_reply);
		setOnClickListener(R.id.btn_light_reply);
		setOnClickListener(R.id.btn_subscript);
		setOnClickListener(R.id.btn_user_subscribet);
		setOnClickListener(R.id.btn_subscribe_submit);
		setOnClickListener(R.id.btn_focus);
		setOnClickListener(R.id.btn_top);
		mList = (ListView) findViewById(R.id.listView);
		mListAdapter = new TagListAdapter(this);
		mList.setAdapter(mListAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onReqResponse(Object obj, int methodID) {
		super.onReqResponse(obj, methodID);
		// The three news queries, focus and top all return a NewsList, and each replaces the
		// adapter's data with its mList.
		if (methodID == HuPuRes.REQ_METHOD_GET_NEWS_BY_TAG_IDS || methodID == HuPuRes.REQ_METHOD_GET_NEWS_BY_TAG_ID
				|| methodID == HuPuRes.REQ_METHOD_GET_NEWS_BY_CATEGORY) {
			NewsList feed = (NewsList) obj;
			mListAdapter.setData(feed.mList);
		} else if (methodID == HuPuRes.REQ_METHOD_GET_FOCUS) {
			NewsList feed = (NewsList) obj;
			mListAdapter.setData(feed.mList);
		} else if (methodID == HuPuRes.REQ_METHOD_GET_TOP) {
			NewsList feed = (NewsList) obj;
			mListAdapter.setData(feed.mList);
		} else if (HuPuRes.REQ_METHOD_GET_ALL_SUBSCRIBE == methodID) {
			AllSubscribeList subscribeList = (AllSubscribeList) obj;
			showToast("推荐项=" + subscribeList.mRecommandList.size()
					+ "; 频道项=" + subscribeList.mCategoryList.size());
		} else if (HuPuRes.REQ_METHOD_GET_ALL_LIGHT == methodID) {
			// Reply lists are checked for null before counting, so a response without a list shows
			// no toast.
			ReplyList replyList = (ReplyList) obj;
			if (replyList.mList != null) {
				showToast("亮评数=" + replyList.mList.size());
			}
		} else if (HuPuRes.REQ_METHOD_GET_ALL_REPLIES == methodID) {
			ReplyList replyList = (ReplyList) obj;
			if (replyList.mList != null) {
				showToast("回复数=" + replyList.mList.size());
			}
		} else if (HuPuRes.REQ_METHOD_GET_USER_SUBSCRIBE == methodID) {
			SubscribeList subcribeList = (SubscribeList) obj;
			showToast(" 频道项=" + subcribeList.mCategoryList.size());
		} else if (HuPuRes.REQ_METHOD_SET_USER_SUBSCRIBE == methodID) {
			// A save returns only a BaseEntity, so the toast reports its status code and message.
			BaseEntity base = (BaseEntity) obj;
			showToast("状态码=" + base.status + " 信息=" + base.msg);
		}
	}

	@Override
	public void onErrResponse(Throwable error, String content) {
		super.onErrResponse(error, content);
		Log.e("TestAct", error.toString());
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		// initParameter runs before every case, including those that start an activity or send
		// null params.
		initParameter();
		switch (id) {
		case R.id.btn_totest:
			Intent intent = new Intent(this, SlidingActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_tag:
			mParams.put("c", "taglist");
			mParams.put("a", "get");
			mParams.put("tag_id", "1");
			mParams.put("offset", "0");
			mParams.put("limit", "10");
			sendRequest(HuPuRes.REQ_METHOD_GET_NEWS_BY_TAG_ID, mParams, new HupuHttpHandler(this));
			break;
		case R.id.btn_category:
			mParams.put("c", "categorylist");
			mParams.put("a", "get");
			mParams.put("category_id", "1");
			mParams.put("offset", "0");
			mParams.put("limit", "10");
			sendRequest(HuPuRes.REQ_METHOD_GET_NEWS_BY_CATEGORY, mParams, new HupuHttpHandler(
					this), true);
			break;
		case R.id.btn_tags:
			// Asks for news across several tags at once. The ids go as a plain comma-separated
			// string without brackets, unlike the bracketed list the subscription save sends.
			mParams.put("tag_ids", "496,342,120,343,287,344,11932");
			mParams.put("limit", "10");
			mParams.put("content", "1");
			sendRequest(HuPuRes.REQ_METHOD_GET_NEWS_BY_TAG_IDS, mParams, new HupuHttpHandler(this),
					true);
			break;
		case R.id.btn_subscript:
			sendRequest(HuPuRes.REQ_METHOD_GET_ALL_SUBSCRIBE, null, new HupuHttpHandler(
					this), true);
			break;
		case R.id.btn_light_reply:
			mParams.put("c", "comment");
			mParams.put("a", "gethot");
			mParams.put("messageid", "1308749");
			sendRequest(HuPuRes.REQ_METHOD_GET_ALL_LIGHT, mParams, new HupuHttpHandler(
					this), true);
			break;
		case R.id.btn_reply:
			mParams.put("c", "comment");
			mParams.put("a", "getnew");
			mParams.put("messageid", "1308749");
			mParams.put("offset", "0");
			mParams.put("limit", "10");
			sendRequest(HuPuRes.REQ_METHOD_GET_ALL_REPLIES, mParams, new HupuHttpHandler(this),
					true);
			break;
		case R.id.btn_user_subscribet:
			mParams.put("c", "subscription");
			mParams.put("a", "get");
			// Uses a fixed device id instead of the app's DEVICE_ID, so this fetch and the save
			// below read and write the subscription for that id.
			mParams.put("device_id", "123456789");
			sendRequest(HuPuRes.REQ_METHOD_GET_USER_SUBSCRIBE, mParams,
					new HupuHttpHandler(this), true);
			break;
		case R.id.btn_subscribe_submit:
			mParams.put("device_id", "123456789");
			mParams.put("tag_ids", "[1,2,3]");
			mParams.put("c", "subscription");
			mParams.put("a", "save");
			sendRequest(HuPuRes.REQ_METHOD_SET_USER_SUBSCRIBE, mParams,
					new HupuHttpHandler(this), true);
			break;
		case R.id.btn_focus:
			sendRequest(HuPuRes.REQ_METHOD_GET_FOCUS, null, new HupuHttpHandler(this), true);
			break;
		case R.id.btn_top:
			mParams.put("c", "homepagemajor");
			mParams.put("a", "get");
			mParams.put("offset", "0");
			mParams.put("limit", "10");
			sendRequest(HuPuRes.REQ_METHOD_GET_TOP, mParams, new HupuHttpHandler(this),
					true);
			break;
		default:
			break;
		}
	}

	/**
	 * Picks the light-comment request keyed by "id" when isLight is true, and otherwise the full
	 * reply request keyed by "news_id".
	 */
	private void reqReply(boolean isLight, String id) {
		initParameter();
		if (isLight) {
			mParams.put("id", id);
			sendRequest(HuPuRes.REQ_METHOD_GET_ALL_LIGHT, mParams,
					new HupuHttpHandler(this), true);
		} else {
			mParams.put("news_id", id);
			sendRequest(HuPuRes.REQ_METHOD_GET_ALL_REPLIES, mParams,
					new HupuHttpHandler(this), true);
		}
	}

	/**
	 * List adapter over NewsEntity items, whose data the response callback replaces through
	 * setData.
	 */
	class TagListAdapter extends BaseListAdapter<NewsEntity> {

		public TagListAdapter(Context context) {
			super(context);
		}

		class Holder {
			TextView title;
			TextView url;
			TextView short_content;
			TextView content;
		}

		/**
		 * Reuses rows with a holder: a newly inflated row caches its four text views in a Holder
		 * stored as the view tag, and a recycled row reads it back. Null content and
		 * detail_content are written as "", so a recycled row never keeps the previous item's text
		 * in those fields.
		 */
		@Override
		public View getView(int pos, View content, ViewGroup arg2) {
			NewsEntity item = (NewsEntity) getItem(pos);
			Holder holder;
			if (content == null) {
				content = mInflater.inflate(R.layout.item_tag, null);
				holder = new Holder();
				holder.title = (TextView) content.findViewById(R.id.txt_title);
				holder.content = (TextView) content
						.findViewById(R.id.txt_content);
				holder.url = (TextView) content.findViewById(R.id.txt_url);
				holder.short_content = (TextView) content
						.findViewById(R.id.txt_content_short);
				content.setTag(holder);
			} else {
				holder = (Holder) content.getTag();
			}
			if (item.title != null) {

			}
			holder.title.setText(item.title);
			holder.url.setText(item.origin_url);
			if (item.content != null) {
				holder.short_content.setText(item.content);
			} else {
				holder.short_content.setText("");
			}
			if (item.detail_content != null)
				holder.content.setText(item.detail_content);
			else
				holder.content.setText("");
			return content;
		}
	}

}
