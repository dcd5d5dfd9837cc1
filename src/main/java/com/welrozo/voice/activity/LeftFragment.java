/*
 * Shows the side menu as an expandable list: each group is a category and each child is one of its
 * tags, and a bar at the top switches between browse mode and an edit mode for removing tags. In
 * browse mode, a click on a group or tag writes the new title and category into HuPuApp's static
 * fields, asks SlidingActivity to load news when the selection changes, and records the click with
 * MobclickAgent. The fields isEdit, categoryId and tagId are shared between the click listeners
 * and ExpandableAdapter, and each change to them is followed by notifyDataSetChanged so rows
 * redraw with the right highlight and icons. setAdapter must run before any click, because the
 * listeners use viewAdapter.
 */
package com.welrozo.voice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrozo.voice.HuPuApp;
import com.welrozo.voice.R;
import com.welrozo.voice.common.FinalBitmap;
import com.welrozo.voice.common.HuPuRes;
import com.welrozo.voice.data.CategoryEntity;
import com.welrozo.voice.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LeftFragment extends Fragment {

	/**
	 * True while the bar is in edit mode; it blocks the selection logic in both click listeners
	 * and makes children unselectable.
	 */
	private boolean isEdit = false;
	/**
	 * Position of the selected tag within group categoryId, or -1 when a whole group is selected
	 * and no tag is.
	 */
	private int tagId = -1;
	private int categoryId = 0;
	/**
	 * One flag for the whole list, not one per row, telling whether a row's delete button is
	 * currently open.
	 */
	private boolean isClick = false;
	TextView toSubscibe,cancelSubscibe,finishSubscibe,editSubscibe;
	ExpandableListView expandableListView;
	ExpandableAdapter viewAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.subscibe_layout, null);
		expandableListView = (ExpandableListView)view.findViewById(R.id.expandableListView);
		expandableListView.setGroupIndicator(null);
		toSubscibe = (TextView)view.findViewById(R.id.to_subscibe);
		cancelSubscibe = (TextView)view.findViewById(R.id.cancel_subscibe);
		finishSubscibe = (TextView)view.findViewById(R.id.finish_subscibe);
		editSubscibe = (TextView)view.findViewById(R.id.edit_subscibe);
		toSubscibe.setOnClickListener(subscibeOnClickListener);
		cancelSubscibe.setOnClickListener(subscibeOnClickListener);
		finishSubscibe.setOnClickListener(subscibeOnClickListener);
		editSubscibe.setOnClickListener(subscibeOnClickListener);
		// Starts in browse mode, so isEdit is false and only the subscribe and edit buttons show.
		setSubscibeBarVisibility(false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		expandableListView.setOnChildClickListener(new OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, final int childPosition, long id) {
				if(!isEdit){
					categoryId = groupPosition;
					tagId = childPosition;

					MobclickAgent.onEvent((SlidingActivity)getActivity(), "navTapSecond");
					
					HuPuApp.TITLE = HuPuApp.CATEGORY_LIST.get(groupPosition).mTagList.get(childPosition).tagName + "新声";
					if (!HuPuApp.CATEGORY_LIST.get(groupPosition).mTagList.get(childPosition).tagId.equals(HuPuApp.TAG_ID)) {
						((SlidingActivity)getActivity()).sendRequest(HuPuRes.REQ_METHOD_GET_NEWS_BY_TAG_ID, "", "20", HuPuApp.CATEGORY_LIST.get(groupPosition).mTagList.get(childPosition).tagId, "", true);
						((SlidingActivity)getActivity()).showLeft();
					}
					
					viewAdapter.notifyDataSetChanged();
				}
				// Returning false leaves the click to ExpandableListView's default handling.
				return false;
			}
		});
		expandableListView.setOnGroupClickListener(new OnGroupClickListener() {

			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				if(!isEdit){
					tagId = -1;
					categoryId = groupPosition;

					MobclickAgent.onEvent((SlidingActivity)getActivity(), "navTapFirst");
					
					// Group 0 resets to a fixed category id and title and has updateTransacation
					// rebuild the list content, instead of requesting news by category.
					if (groupPosition == 0) {
						HuPuApp.IS_CATEGORY = false;
						HuPuApp.CATEGORY_ID = "10000009";
						HuPuApp.TITLE = "虎扑新声";
						((SlidingActivity)getActivity()).updateTransacation(true);
						((SlidingActivity)getActivity()).showLeft();
					}else {
						HuPuApp.TITLE = HuPuApp.CATEGORY_LIST.get(groupPosition).category_name + "新声";
						// Before any request, the list fragment is given the new title and
						// switched to its refreshing header, scrolled to the top; any exception
						// thrown here is ignored.
						try {
							((SlidingActivity)getActivity()).listFragment.voiceTitle.setText(HuPuApp.TITLE);
							((SlidingActivity)getActivity()).listFragment.listView.state = MyListView.REFRESHING;
							((SlidingActivity)getActivity()).listFragment.listView.changeHeaderViewByState();
							((SlidingActivity)getActivity()).listFragment.listView.invalidate();
							((SlidingActivity)getActivity()).listFragment.listView.setSelection(0);
						} catch (Exception e) {
						}
						// A category without tags requests news only if it isn't already the
						// current category, then calls showLeft.
						if (HuPuApp.CATEGORY_LIST.get(groupPosition).mTagList == null) {
							if ((HuPuApp.CATEGORY_LIST.get(groupPosition).category_id) != Integer.parseInt(HuPuApp.CATEGORY_ID)) {
								((SlidingActivity)getActivity()).sendRequest(HuPuRes.REQ_METHOD_GET_NEWS_BY_CATEGORY, "", "20", String.valueOf(HuPuApp.CATEGORY_LIST.get(groupPosition).category_id), "", false);
							}
							((SlidingActivity)getActivity()).showLeft();
						}else {
							// Because && binds tighter than ||, this reads "different category, or
							// same category while the current view came from a tag". Example:
							// category_id 5 and CATEGORY_ID "5" give a request only when
							// IS_CATEGORY is false. Unlike the tagless branch, showLeft isn't
							// called here.
							if ((HuPuApp.CATEGORY_LIST.get(groupPosition).category_id) != Integer.parseInt(HuPuApp.CATEGORY_ID) || (HuPuApp.CATEGORY_LIST.get(groupPosition).category_id) == Integer.parseInt(HuPuApp.CATEGORY_ID) && !HuPuApp.IS_CATEGORY)  {
								((SlidingActivity)getActivity()).sendRequest(HuPuRes.REQ_METHOD_GET_NEWS_BY_CATEGORY, "", "20", String.valueOf(HuPuApp.CATEGORY_LIST.get(groupPosition).category_id), "", false);
							}
						}
					}
					viewAdapter.notifyDataSetChanged();
				}
				// Returning false lets the list expand or collapse the clicked group.
				return false;
			}
		});
	}
	
	/**
	 * 初始化二级栏目
	 */
	public void setAdapter(){
		// The same list is passed as groups and childs, so the children of group i are the
		// mTagList of entry i.
		viewAdapter = new ExpandableAdapter(LayoutInflater.from(((SlidingActivity)getActivity())), ((SlidingActivity)getActivity()).mApp.CATEGORY_LIST, ((SlidingActivity)getActivity()).mApp.CATEGORY_LIST);
		expandableListView.setAdapter(viewAdapter);
		viewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Switches the bar between its two button pairs and sets isEdit, which the adapter reads on
	 * its next redraw.
	 */
	private void setSubscibeBarVisibility(boolean isToEdit){
		if (isToEdit) {
			isEdit = true;
			toSubscibe.setVisibility(View.INVISIBLE);
			editSubscibe.setVisibility(View.INVISIBLE);
			finishSubscibe.setVisibility(View.VISIBLE);
			cancelSubscibe.setVisibility(View.VISIBLE);
		}else {
			isEdit = false;
			toSubscibe.setVisibility(View.VISIBLE);
			editSubscibe.setVisibility(View.VISIBLE);
			finishSubscibe.setVisibility(View.INVISIBLE);
			cancelSubscibe.setVisibility(View.INVISIBLE);
		}
	}
	
	
	private OnClickListener subscibeOnClickListener = new OnClickListener() {
		
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.to_subscibe:
				LeftFragment.this.startActivityForResult(new Intent((SlidingActivity)getActivity(), SubscibeActivity.class), SubFragment.subCode);
				break;
			case R.id.edit_subscibe:
				setSubscibeBarVisibility(true);
				viewAdapter.notifyDataSetChanged();
				break;
			case R.id.finish_subscibe:
				// keeps the tags left as the device's subscription (20), then leaves edit mode
				((SlidingActivity)getActivity()).sendRequest(HuPuRes.REQ_METHOD_SET_USER_SUBSCRIBE, "", "", "", "", false);
			// The finish case has no break, so it reaches here too and leaves edit mode after
			// sending its request.
			case R.id.cancel_subscibe:
				setSubscibeBarVisibility(false);
				viewAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// a save in SubscibeActivity (result 1) loads the subscriptions again, as SubFragment does
		if (resultCode == 1) {
			((SlidingActivity)getActivity()).sendRequest(HuPuRes.REQ_METHOD_ALL_SUBSCRIBE, "", "20", "", "", false);
		}
		// The superclass is called whatever the result code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	class ExpandableAdapter extends BaseExpandableListAdapter{
		
		List<CategoryEntity> groups;
		List<CategoryEntity> childs;
		LayoutInflater layoutInflater;
		FinalBitmap finalBitmap ;
		
		public ExpandableAdapter(LayoutInflater layoutInflater,List<CategoryEntity> groups, List<CategoryEntity> childs){
			this.groups = groups;
			this.childs = childs;
			this.layoutInflater = layoutInflater;
			// The bitmap loader is built once per adapter, with the app's cache path, and loads
			// every group's icon.
			finalBitmap = FinalBitmap.getIconFinalbitmap(getActivity(), HuPuRes.getCahePath(getActivity()));
		}

		public Object getChild(int groupPosition, int childPosition) {
			// Returns "" for a category whose tag list is null, though getChildrenCount reports 0
			// children for it.
			return (null == childs.get(groupPosition).mTagList) ? "" : childs.get(groupPosition).mTagList.get(childPosition).tagName;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * 二级item
		 */
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so no listener or
			// state carries over between rows.
			String tagName = (String) getChild(groupPosition, childPosition);
			LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.child, null);
			// Only the exact selected tag is highlighted. Example: categoryId 2 and tagId 1
			// highlight child 1 of group 2; with tagId -1 no child is highlighted.
			if (groupPosition == categoryId && tagId != -1 && childPosition == tagId) {
				linearLayout.setBackgroundResource(R.drawable.set_item_selector_bg);
			}else {
				linearLayout.setBackgroundResource(R.drawable.set_item_selector);
			}
			TextView tv = (TextView) linearLayout.findViewById(R.id.childTo);
			tv.setText(tagName);
			
			final ImageView toDelSubscibe = (ImageView) linearLayout.findViewById(R.id.child_img);
			final ImageView delSubscibe = (ImageView) linearLayout.findViewById(R.id.child_del_img);
			toDelSubscibe.setImageResource(R.drawable.child_img);
			// The delete toggle shows only in edit mode, and every row starts with its delete
			// button hidden.
			if(isEdit){
				toDelSubscibe.setVisibility(View.VISIBLE);
			}else {
				toDelSubscibe.setVisibility(View.INVISIBLE);
			}
			delSubscibe.setImageResource(R.drawable.btn_del_subscibe);
			delSubscibe.setVisibility(View.INVISIBLE);
			
			toDelSubscibe.setOnClickListener(new OnClickListener() {	
				
				public void onClick(View v) {
					// The first tap opens this row's delete button. Since isClick is one flag for
					// the list, the next tap on any row's toggle closes it, and
					// notifyDataSetChanged rebuilds every row with delete hidden.
					if(!isClick){
						delSubscibe.setVisibility(View.VISIBLE);
						toDelSubscibe.setImageResource(R.drawable.child_del_img);
						isClick = true;
					}else {
						delSubscibe.setVisibility(View.INVISIBLE);
						toDelSubscibe.setImageResource(R.drawable.child_img);
						viewAdapter.notifyDataSetChanged();
						isClick = false;
					}
				}
			});
			
			delSubscibe.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {

					MobclickAgent.onEvent((SlidingActivity)getActivity(), "navTapDel");
					
					isClick = false;
					((SlidingActivity)getActivity()).mApp.CATEGORY_LIST.get(groupPosition).mTagList.remove(childPosition);
					viewAdapter.notifyDataSetChanged();
				}
			});		
			return linearLayout;
		}

		public int getChildrenCount(int groupPosition) {

			return (null == childs.get(groupPosition).mTagList) ? 0 : childs.get(groupPosition).mTagList.size();
		}

		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition).category_name;
		}

		public int getGroupCount() {
			return groups.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		/**
		 * 一级栏目
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String categoryName = groups.get(groupPosition).category_name;
			LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.group, null);
			// A group is highlighted only when it is selected and no tag is, that is, after a
			// group click.
			if(groupPosition == categoryId && tagId == -1)
			{
				linearLayout.setBackgroundResource(R.drawable.sub_add_list_group_down);
				// Only group 0 gets a local icon, one for the selected state and one for the
				// normal state, before the icon_url load below.
				if(groupPosition == 0)
				{
					((ImageView) linearLayout.findViewById(R.id.group_logo)).setImageResource(R.drawable.topic_on);
				}
			}else {
				if(groupPosition == 0)
				{
					((ImageView) linearLayout.findViewById(R.id.group_logo)).setImageResource(R.drawable.topic);
				}
			}
			
			finalBitmap.doNoSettingDisplay(((ImageView) linearLayout.findViewById(R.id.group_logo)), groups.get(groupPosition).icon_url, null);
			((ImageView) linearLayout.findViewById(R.id.group_img)).setBackgroundResource(R.drawable.group_down);
			((ImageView) linearLayout.findViewById(R.id.group_img)).setVisibility(View.INVISIBLE);
			TextView textView = (TextView) linearLayout.findViewById(R.id.textView01);
			textView.setText(categoryName);
			return linearLayout;
		}

		public boolean hasStableIds() {
			// Ids are plain positions, and a tag deletion shifts them, so they aren't stable.
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// In edit mode no child is selectable, which matches onChildClick ignoring clicks
			// while isEdit is true.
			return !isEdit;
		}	
	}
}
