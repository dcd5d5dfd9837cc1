/*
 * Lets the user choose which tags to subscribe to, in an expandable list where categories are
 * groups and their tags are child rows with a check image. On create it requests either the user's
 * current subscription (when the cached catalogue parses with status 200) or the full catalogue
 * directly. The user-subscription response fills tagList with every subscribed tag id and then
 * triggers the catalogue request, and that response builds the adapter. Row clicks add or remove
 * ids in tagList, which both the adapter and the save button read; saving posts tagList as a
 * bracketed id list, asks for the subscription again and finishes with result code 1.
 */
package com.welrozo.voice.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrozo.voice.HuPuApp;
import com.welrozo.voice.R;
import com.welrozo.voice.common.FinalBitmap;
import com.welrozo.voice.common.HuPuRes;
import com.welrozo.voice.common.SharedPreferencesMgr;
import com.welrozo.voice.data.AllSubscribeList;
import com.welrozo.voice.data.BaseEntity;
import com.welrozo.voice.data.CategoryEntity;
import com.welrozo.voice.data.JsonPaserFactory;
import com.welrozo.voice.data.SubscribeList;
import com.welrozo.voice.data.TagEntity;
import com.welrozo.voice.handler.HupuHttpHandler;
import com.pyj.common.DeviceInfo;
import com.pyj.http.AsyncHttpResponseHandler;
import com.pyj.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道订阅界面
 */

public class SubscibeActivity extends HupuBaseActivity {

	private ExpandableListView expandableListView;
	private ExpandableAdapter viewAdapter;
	/**
	 * Static, so the last user-subscription categories are shared by every instance; it is reset
	 * to an empty list on each create and replaced on each user-subscription response.
	 */
	private static ArrayList<CategoryEntity> CATEGORY_LIST;
	private SubscribeList list;
	/**
	 * Tag ids the user currently has checked: filled from the user-subscription response, toggled
	 * by row clicks and serialized by the save button. The adapter reads it each time it draws a
	 * row, so it must be filled before the catalogue response builds the list for rows to start
	 * checked.
	 */
	private ArrayList<String> tagList;
	private boolean isClick = false;
	private String tagIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscibe_list_layout);
		expandableListView = (ExpandableListView) findViewById(R.id.subscibe_listview);
		CATEGORY_LIST = new ArrayList<CategoryEntity>();
		tagList = new ArrayList<String>();
		// The cached catalogue is parsed only to test its status. A 200 starts the two-step path,
		// fetching the user's subscription, which then fetches the catalogue. Any other status
		// requests the catalogue directly, so tagList stays empty and no row starts checked.
		String strData = SharedPreferencesMgr.getString("subscibe_data", "");
		BaseEntity baseEntity = JsonPaserFactory.paserObj(strData,
				HuPuRes.REQ_METHOD_ALL_SUBSCRIBE);
		if (baseEntity.status == 200) {
			mParams.put("app", "voice");
			mParams.put("c", "subscription");
			mParams.put("a", "get");
			mParams.put("device_id", HuPuApp.DEVICE_ID);
			sendRequest(HuPuRes.REQ_METHOD_GET_USER_SUBSCRIBE, mParams,
					new HupuHttpHandler(this));
		} else {
			sendRequest(HuPuRes.REQ_METHOD_GET_ALL_SUBSCRIBE, null, new HupuHttpHandler(
					this), true);
		}

		// 隐藏默认的分组指示箭头
		expandableListView.setGroupIndicator(null);
		setOnClickListener(R.id.btn_break);
		setOnClickListener(R.id.showLeft);
		HuPuApp.DEVICE_ID = DeviceInfo.getDeviceInfo(this);
		SharedPreferencesMgr.init(this, "hupuVoice");
		initParameter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void treatClickEvent(int id) {
		switch (id) {
		case R.id.btn_break:
			// Serializes tagList as a bracketed, comma-separated list. For ids "3" and "7" the
			// loop builds "[3,7,", the substring cuts at the last comma to "[3,7", and the closing
			// bracket gives "[3,7]". The empty case takes the else branch, because lastIndexOf
			// would find no comma in "[" and return -1.
			if (tagList.size() > 0) {
				initParameter();
				tagIds = "[";
				for (int i = 0; i < tagList.size(); i++) {
					tagIds += tagList.get(i) + ",";
				}
				tagIds = tagIds.substring(0, tagIds.lastIndexOf(","));
				tagIds = tagIds + "]";
				// Reads the device id on demand when the shared static is still null.
				if (HuPuApp.DEVICE_ID == null) {
					HuPuApp.DEVICE_ID = DeviceInfo.getDeviceInfo(this);
				}
				mParams.put("device_id", HuPuApp.DEVICE_ID);
				mParams.put("tag_ids", tagIds);
				sendRequest(HuPuRes.REQ_METHOD_SET_USER_SUBSCRIBE, mParams,
						new HupuHttpHandler(this), false);

			} else {
				initParameter();
				mParams.put("device_id", HuPuApp.DEVICE_ID);
				mParams.put("tag_ids", "[]");
				sendRequest(HuPuRes.REQ_METHOD_SET_USER_SUBSCRIBE, mParams,
						new HupuHttpHandler(this), false);
			}
			// After the save request the params are rebuilt for a fresh user-subscription fetch.
			// The activity then returns result code 1 and closes without waiting for either
			// response.
			mParams.clear();
			mParams.put("app", "voice");
			mParams.put("c", "subscription");
			mParams.put("a", "get");
			mParams.put("device_id", HuPuApp.DEVICE_ID);
			sendRequest(HuPuRes.REQ_METHOD_GET_USER_SUBSCRIBE, mParams,
					new HupuHttpHandler(this), false);
			setResult(1, getIntent());
			finish();
			break;
		case R.id.showLeft:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Finishes on a back key press but always returns false, so the key event is reported as not
	 * handled.
	 */
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent keyEvent) {
		if (KeyCode == KeyEvent.KEYCODE_BACK
				&& keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		return false;
	}

	@Override
	public void onErrResponse(Throwable error, String content,
			boolean isBackGroundThread) {
		super.onErrResponse(error, content, isBackGroundThread);
	}

	@Override
	public boolean sendRequest(int methodID, RequestParams params,
			AsyncHttpResponseHandler responseHandler, boolean isMsg) {
		return super.sendRequest(methodID, params, responseHandler, isMsg);
	}

	@Override
	public void onReqResponse(Object obj, int methodID) {
		super.onReqResponse(obj, methodID);
		switch (methodID) {
		// Inserts two synthetic groups at the front of the catalogue. Index 0 has no tag list, so
		// it has zero children and is drawn with the top layout; index 1 holds the recommended
		// tags. The same list serves as both groups and children, and group 1 is expanded so the
		// recommended tags show at once.
		case HuPuRes.REQ_METHOD_GET_ALL_SUBSCRIBE:
			AllSubscribeList allSubscribeList = (AllSubscribeList) obj;
			CategoryEntity recommendEntity = new CategoryEntity();
			recommendEntity.category_name = "推荐";
			recommendEntity.category_id = 0;
			recommendEntity.mTagList = allSubscribeList.mRecommandList;
			CategoryEntity topEntity = new CategoryEntity();
			topEntity.category_name = "我的订阅";
			topEntity.category_id = 0;
			allSubscribeList.mCategoryList.add(0, topEntity);
			allSubscribeList.mCategoryList.add(1, recommendEntity);

			viewAdapter = new ExpandableAdapter(LayoutInflater.from(this),
					allSubscribeList.mCategoryList,
					allSubscribeList.mCategoryList, this);
			expandableListView.setAdapter(viewAdapter);
			viewAdapter.notifyDataSetChanged();
			expandableListView.expandGroup(1);
			break;
		// After a save, reads the user's subscription again so that tagList, and the list drawn
		// from it, follow what the server stored.
		case HuPuRes.REQ_METHOD_SET_USER_SUBSCRIBE:
			initParameter();
			mParams.put("app", "voice");
			mParams.put("c", "subscription");
			mParams.put("a", "get");
			if (HuPuApp.DEVICE_ID == null) {
				HuPuApp.DEVICE_ID = DeviceInfo.getDeviceInfo(this);
			}
			mParams.put("device_id", HuPuApp.DEVICE_ID);
			sendRequest(HuPuRes.REQ_METHOD_GET_USER_SUBSCRIBE, mParams,
					new HupuHttpHandler(this), true);
			break;
		// Collects every tag id from every category that has a non-empty tag list into a fresh
		// tagList, then requests the catalogue. The catalogue response draws the check images
		// against these ids.
		case HuPuRes.REQ_METHOD_GET_USER_SUBSCRIBE:

			SubscribeList subscribeList = (SubscribeList) obj;
			CATEGORY_LIST = subscribeList.mCategoryList;
			tagList = new ArrayList<String>();
			for (int i = 0; i < CATEGORY_LIST.size(); i++) {
				if (CATEGORY_LIST.get(i).mTagList != null
						&& CATEGORY_LIST.get(i).mTagList.size() > 0) {
					for (TagEntity tag : CATEGORY_LIST.get(i).mTagList) {
						tagList.add(tag.tagId);
					}
				}
			}
			sendRequest(HuPuRes.REQ_METHOD_GET_ALL_SUBSCRIBE, null, new HupuHttpHandler(this),
					true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onErrResponse(Throwable error, String content) {
		super.onErrResponse(error, content);
		Log.e("TestAct", error.toString());
	}

	/**
	 * Adapts one category list to both group and child rows: group i's children are the tags in
	 * its mTagList, and a null mTagList means zero children. Check state is not kept here; each
	 * child row is matched against the activity's tagList when it is drawn.
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {

		List<CategoryEntity> groups;
		List<CategoryEntity> childs;
		LayoutInflater layoutInflater;
		FinalBitmap finalBitmap;

		public ExpandableAdapter(LayoutInflater layoutInflater,
				List<CategoryEntity> groups, List<CategoryEntity> childs,
				Context context) {
			this.groups = groups;
			this.childs = childs;
			this.layoutInflater = layoutInflater;
			finalBitmap = FinalBitmap.getIconFinalbitmap(context,
					HuPuRes.getCahePath(context));
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the tag name, or "" when the group has no tag list. getChildrenCount reports
			// 0 in that case, so the list does not ask for children there.
			return childs.get(groupPosition).mTagList == null ? "" : childs
					.get(groupPosition).mTagList.get(childPosition).tagName;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each row gets its
			// own listeners bound to this group and child position.
			final String text = (String) getChild(groupPosition, childPosition);

			final RelativeLayout childLayout = (RelativeLayout) layoutInflater
					.inflate(R.layout.subscibe_list_child, null);
			TextView tv = (TextView) childLayout.findViewById(R.id.childTo);
			tv.setText(text);

			final ImageView checkImageView = (ImageView) childLayout
					.findViewById(R.id.subscibe_child_checkbox);
			final String childId = childs.get(groupPosition).mTagList
					.get(childPosition).tagId;
			// Sets the checked image and stops when childId is found in tagList; each earlier
			// mismatch sets the unchecked image. With an empty tagList the loop does not run, and
			// the image stays as the layout defines it.
			for (int i = 0; i < tagList.size(); i++) {
				if (childId.equals(tagList.get(i))) {
					checkImageView
							.setImageResource(R.drawable.subscibe_child_selector_down);
					break;
				} else {
					checkImageView
							.setImageResource(R.drawable.subscibe_child_selector_up);
				}

			}
			// Toggles the tag: an id that is found is removed and shown unchecked, and one that is
			// missing is added and shown checked. Only the first matching entry is removed.
			childLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					boolean ischeck = false;
					String childId = childs.get(groupPosition).mTagList
							.get(childPosition).tagId;
					for (int i = 0; i < tagList.size(); i++) {
						if (childId.equals(tagList.get(i))) {
							tagList.remove(i);
							ischeck = true;
							break;
						}
					}
					if (ischeck) {
						checkImageView
								.setImageResource(R.drawable.subscibe_child_selector_up);
					} else {
						checkImageView
								.setImageResource(R.drawable.subscibe_child_selector_down);
						tagList.add(childId);
					}

				}
			});

			// Repeats the row's toggle so that tapping the image behaves the same as tapping the
			// row.
			checkImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					boolean ischeck = false;
					String childId = childs.get(groupPosition).mTagList
							.get(childPosition).tagId;
					for (int i = 0; i < tagList.size(); i++) {
						if (childId.equals(tagList.get(i))) {
							tagList.remove(i);
							ischeck = true;
							break;
						}
					}
					if (ischeck) {
						checkImageView
								.setImageResource(R.drawable.subscibe_child_selector_up);
					} else {
						checkImageView
								.setImageResource(R.drawable.subscibe_child_selector_down);
						tagList.add(childId);
					}

				}
			});
			return childLayout;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			return childs.get(groupPosition).mTagList == null ? 0 : childs
					.get(groupPosition).mTagList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {

			return groups.get(groupPosition).category_name;
		}

		@Override
		public int getGroupCount() {

			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {

			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Group 0 uses the top layout, which shows only its name. The other groups show an
			// expand arrow, hidden when the group has no tag list, plus a logo.
			String text = groups.get(groupPosition).category_name;
			if (groupPosition == 0) {
				RelativeLayout groupLayout = (RelativeLayout) layoutInflater
						.inflate(R.layout.subscibe_list_group_top, null);
				TopView top = new TopView();
				top.txtTile = (TextView) groupLayout
						.findViewById(R.id.group_text);
				top.txtTile.setText(text);
				return groupLayout;
			} else {
				RelativeLayout groupLayout = (RelativeLayout) layoutInflater
						.inflate(R.layout.subscibe_list_group, null);
				Group group = new Group();
				group.imgArr = (ImageView) groupLayout
						.findViewById(R.id.group_img);
				group.txtTile = (TextView) groupLayout
						.findViewById(R.id.group_text);
				group.imgLogo = (ImageView) groupLayout
						.findViewById(R.id.group_logo);
				group.txtTile.setText(text);
				if (groups.get(groupPosition).mTagList == null) {
					group.imgArr.setVisibility(View.GONE);
				} else {
					group.imgArr.setVisibility(View.VISIBLE);
				}
				if (isExpanded) {
					group.imgArr.setImageResource(R.drawable.group_up);
				} else {
					group.imgArr.setImageResource(R.drawable.group_down);
				}

				// Group 1, the recommended group, is built with no icon URL, so it gets a fixed
				// drawable. Real categories load icon_url through the icon bitmap loader.
				if (groupPosition == 1) {
					group.imgLogo.setBackgroundResource(R.drawable.topic);
				} else {
					finalBitmap.display(group.imgLogo,
							groups.get(groupPosition).icon_url);
				}
				return groupLayout;
			}

		}

		/**
		 * Holds the views of one normal group row; it is created fresh on each call and is not
		 * stored as a view tag.
		 */
		private class Group {
			ImageView imgArr;
			TextView txtTile;
			ImageView imgLogo;
		}

		class TopView {
			TextView txtTile;
		}

	}
}
