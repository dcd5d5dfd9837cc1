/*
 * Runs the main screen: a sliding menu with a category frame on the left, a center frame that
 * swaps between list fragments, and a bottom bar of tabs. A tab click posts a message to mHandler,
 * which records pageType and swaps the center fragment. sendRequest fills mParams for each action
 * code and, when a list is starting afresh, empties the matching fragment's data. onReqResponse
 * takes the parsed result and either adopts it as a first page or appends it, then settles list
 * headers and footers. State shared between the two paths lives in HuPuApp's static fields and the
 * fragments' public fields, so each request's settings must be set before its response arrives.
 */
package com.welrozo.voice.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrozo.voice.HuPuApp;
import com.welrozo.voice.R;
import com.welrozo.voice.common.FinalBitmap;
import com.welrozo.voice.common.HuPuRes;
import com.welrozo.voice.common.SharedPreferencesMgr;
import com.welrozo.voice.data.BaseEntity;
import com.welrozo.voice.data.CategoryEntity;
import com.welrozo.voice.data.JsonPaserFactory;
import com.welrozo.voice.data.NewsEntity;
import com.welrozo.voice.data.NewsList;
import com.welrozo.voice.data.SubscribeList;
import com.welrozo.voice.data.TagEntity;
import com.welrozo.voice.data.TopNewsEntity;
import com.welrozo.voice.fragment.ConstomFragment;
import com.welrozo.voice.handler.HupuHttpHandler;
import com.welrozo.voice.utile.Exit;
import com.welrozo.voice.view.MyListView;
import com.welrozo.voice.view.SlidingMenu;
import com.pyj.common.DeviceInfo;
import com.pyj.common.MyUtility;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SlidingActivity extends HupuBaseActivity {

	private GestureDetector gesture;
	private View.OnTouchListener gestureListener;

	/**
	 * Selected tab id, matched against the Page_ constants; it starts at 1 (Page_News), so the
	 * home tab is highlighted when the bottom bar is built.
	 */
	public static int pageType = 1;
	SlidingMenu mSlidingMenu;

	LeftFragment leftFragment;

	RightFragment rightFragment;

	SubFragment subFragment;

	ListFragment listFragment;

	ConstomFragment conFragement;

	FragmentTransaction transaction;

	HomeListFragment homeListFragment;

	/**
	 * Gates list refreshes in onReqResponse: tag and category pages redraw listFragment only while
	 * this is false, and appended top pages redraw homeListFragment only while it is true;
	 * adopting a first top page sets it true.
	 */
	boolean isTop = true;

	private String[] foot;

	private SimpleDateFormat format;

	LinearLayout layoutBottom;

	FinalBitmap fb;

	/**
	 * Icons of the bottom tabs in the order they were created; the custom tab from the focus
	 * response is appended last, so it sits at index 3 here even though it is inserted at layout
	 * position 1.
	 */
	private List<ImageView> mImgList = new ArrayList<ImageView>();

	String bottom_icon, bottom_icon_on;

	/**
	 * Base address for the custom tab's requests, copied from the focus response; sendRequest
	 * appends "&name=value" pairs to it directly.
	 */
	public static String bottom_url;

	int bottom_status;
	public static int message_id;
	/**
	 * Set while paused; onReqResponse drops any result that arrives in that window.
	 */
	boolean isPause = false;

	/**
	 * Tracks the first back press so that a second one closes the screen (see pressAgainExit).
	 */
	Exit exit = new Exit();

	Context mcontext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which the window requires for title features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mcontext = this;
		fb = FinalBitmap.create(this, HuPuRes.getCahePath(this));
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		setContentView(R.layout.fragment_main);
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		// The sliding menu gets its left and center containers before any transaction, because the
		// transaction below targets left_frame and center_frame inside them.
		mSlidingMenu.setLeftView(getLayoutInflater().inflate(R.layout.subscibe_frame, null));
		mSlidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.center_frame, null));
		// One transaction places the left fragment and the home list; the other fragments are only
		// created here and get attached later by tab clicks or updateTransacation.
		transaction = getSupportFragmentManager().beginTransaction();
		leftFragment = new LeftFragment();
		transaction.replace(R.id.left_frame, leftFragment);
		rightFragment = new RightFragment();
		subFragment = new SubFragment();
		listFragment = new ListFragment();
		conFragement = new ConstomFragment();
		homeListFragment = new HomeListFragment();
		transaction.replace(R.id.center_frame, homeListFragment);
		transaction.commit();
		// createFoot looks up bottom_frame, so it has to come after setContentView.
		createFoot();
		initParameter();
	}

	@Override
	protected void onPause() {
		// Flagged before super so that responses landing during the pause are ignored.
		isPause = true;
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Responses are taken again and the analytics resume runs even when a step below fails.
		isPause = false;
		MobclickAgent.onResume(this);
		try {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			HuPuApp.WINDOWS_WIDTH = wm.getDefaultDisplay().getWidth();
			HuPuApp.DEVICE_ID = DeviceInfo.getDeviceInfo(this);
			// When no category list is held in memory, it is rebuilt from the JSON cached under
			// "left_data", and a fixed entry with id 0 and no tags is put in front of it, exactly
			// as the left-category response does.
			if (HuPuApp.CATEGORY_LIST == null) {
				SharedPreferencesMgr.init(this, "hupuVoice");
				SubscribeList categoryList = (SubscribeList) JsonPaserFactory.paserObj(
						SharedPreferencesMgr.getString("left_data", ""), HuPuRes.REQ_METHOD_GET_LEFT_CATEGORY);
				HuPuApp.CATEGORY_LIST = categoryList.mCategoryList;
				CategoryEntity category_entity = new CategoryEntity();
				category_entity.category_name = "头条";
				category_entity.category_id = 0;
				category_entity.mTagList = null;
				HuPuApp.CATEGORY_LIST.add(0, category_entity);
			}
			leftFragment.setAdapter();
			String userName = SharedPreferencesMgr.getString("userName", "");
			// The account section of rightFragment shows the stored name, head image and exit
			// controls only when a non-empty user name is stored.
			if (!userName.equals("")) {
				rightFragment.userNameText.setText(SharedPreferencesMgr.getString("userName", "登录账户"));
				if (rightFragment.userHead != null) {
					fb.configLoadfailImage(R.drawable.head_img_bg);
					fb.display(rightFragment.userHead, SharedPreferencesMgr.getString("headerImg", ""));
				}
				// Both exit controls are revealed together, and only when they are hidden (GONE).
				if (rightFragment.img_exit.getVisibility() == View.GONE) {
					rightFragment.img_exit.setVisibility(View.VISIBLE);
					rightFragment.logoutButton.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {

		}

	}

	@Override
	public void onReqResponse(Object obj, int actionCode) {
		try {
			if (!isPause && obj != null) {
				switch (actionCode) {
				case HuPuRes.REQ_METHOD_SET_USER_SUBSCRIBE:
					// After the subscriptions are saved, the saved set is fetched again with a
					// freshly reset parameter map.
					initParameter();
					mParams.put("app", "voice");
					mParams.put("c", "subscription");
					mParams.put("a", "get");
					mParams.put("device_id", HuPuApp.DEVICE_ID);
					sendRequest(HuPuRes.REQ_METHOD_GET_USER_SUBSCRIBE, mParams, new HupuHttpHandler(SlidingActivity.this), true);
					break;
				case HuPuRes.REQ_METHOD_GET_LEFT_CATEGORY:
					SubscribeList categoryList = (SubscribeList) obj;
					// Replaces the global category list and puts in front the same fixed id-0
					// entry that onResume adds, so the left menu always starts with it.
					HuPuApp.CATEGORY_LIST = categoryList.mCategoryList;
					CategoryEntity category_entity = new CategoryEntity();
					category_entity.category_name = "头条";
					category_entity.category_id = 0;
					category_entity.mTagList = null;
					HuPuApp.CATEGORY_LIST.add(0, category_entity);
					leftFragment.setAdapter();
					break;
				case HuPuRes.REQ_METHOD_GET_NEWS_BY_TAG_ID:
					// Brings listFragment into the center (on the news tab) before any data is
					// applied.
					updateTransacation(false);
					if (((NewsList) obj).mList.size() == 0) {
						ListFragment.isloarMore = false;
						break;
					}
					// a new tag, a refresh or a switch from a category sends 10 with tag_data emptied:
					// this first page is adopted whole
					if (listFragment.tag_data == null || listFragment.tag_data.mList.size() == 0) {
						listFragment.tag_data = (NewsList) obj;
						if (!isTop) {
							listFragment.setDate();
							ListFragment.isloarMore = true;
						}
						// The first item's id becomes FIRST_ID, which every later tag, category
						// and top request sends as first_id.
						HuPuApp.FIRST_ID = listFragment.tag_data.mList.get(0).id;
					} else {
						// A continuation page: items are appended in response order after those
						// already held.
						for (NewsEntity news : ((NewsList) obj).mList) {
							listFragment.tag_data.mList.add(news);
						}
						if (!isTop) {
							listFragment.setDate();
							ListFragment.isloarMore = true;
						}
					}
					break;
				case HuPuRes.REQ_METHOD_GET_NEWS_BY_CATEGORY:
					BaseEntity baseEntity = (BaseEntity) obj;
					// A status-200 reply whose list prints as "[]" (empty) means no more items;
					// returning here also skips super.onReqResponse.
					if (baseEntity.status == 200) {

						if (((NewsList) obj).mList != null && ((NewsList) obj).mList.toString().equals("[]")) {
							showToast("没有更多内容");
							ListFragment.isloarMore = false;
							listFragment.footView.setVisibility(View.GONE);
							return;
						}
					}
					updateTransacation(false);

					try {
						// Puts the pull-to-refresh header back to its idle state; the try ignores
						// a list view that does not exist yet.
						listFragment.listView.state = MyListView.DONE;
						listFragment.listView.changeHeaderViewByState();
						listFragment.listView.invalidate();
					} catch (Exception e) {
					}

					if (((NewsList) obj).mList.size() == 0) {
						ListFragment.isloarMore = false;
						break;
					}
					if (listFragment.tag_data == null || listFragment.tag_data.mList.size() == 0) {
						listFragment.tag_data = (NewsList) obj;
						HuPuApp.FIRST_ID = listFragment.tag_data.mList.get(0).id;
						if (!isTop) {
							listFragment.setDate();
							ListFragment.isloarMore = true;
						}
					} else {
						for (NewsEntity news : ((NewsList) obj).mList) {
							listFragment.tag_data.mList.add(news);
						}
						if (!isTop) {
							listFragment.setDate();
							ListFragment.isloarMore = true;
						}
					}
					break;
				case HuPuRes.REQ_METHOD_GET_FOCUS:
					// Focus data belongs to the home list, so the home fragment is shown and its
					// header reset first.
					updateTransacation(true);

					homeListFragment.focus_data = (NewsList) obj;
					homeListFragment.setFocusDate();
					// Bottom-tab settings for the custom tab are copied from the focus reply;
					// bottom_url and message_id are static so other code can read them.
					bottom_status = homeListFragment.focus_data.status;
					bottom_icon = homeListFragment.focus_data.bottom_icon;
					bottom_icon_on = homeListFragment.focus_data.bottom_icon_on;
					bottom_url = homeListFragment.focus_data.bottom_url;
					message_id = homeListFragment.focus_data.message_id;
					// The custom tab is added only while exactly three icons exist. Adding it
					// makes four, so later focus replies skip this block.
					if ((homeListFragment.focus_data.bottom_status == 1) && (mImgList.size() == 3)) {
						View view = LayoutInflater.from(this).inflate(R.layout.foot_child, null);
						view.setBackgroundResource(R.drawable.foot_child_selector);
						ImageView btnFoot = (ImageView) view.findViewById(R.id.foot_img);
						btnFoot.setBackgroundResource(R.drawable.btn_trends_bc);
						btnFoot.setPressed(false);
						mImgList.add(btnFoot);
						// Tag 4 (Page_Constom) routes clicks on this tab to conFragement in
						// mHandler.
						view.setTag(Page_Constom);
						fb.doConstomDisplay(btnFoot, bottom_icon);
						view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								int tag = (Integer) v.getTag();
								Log.i("ZYN", "bottom_icon" + bottom_icon + "Page_Constom4statue" + tag);
								android.os.Message msg = new android.os.Message();
								msg.arg1 = (Integer) v.getTag();
								// Resets every tab's background; child count and mImgList size
								// match, so each child is covered.
								for (int i = 0; i < mImgList.size(); i++) {
									layoutBottom.getChildAt(i).setBackgroundResource(R.drawable.foot_child_selector);
								}
								v.setBackgroundResource(R.drawable.foot_select_bc);
								msg.what = 0;
								mHandler.sendMessage(msg);
							}
						});

						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1);
						param.setMargins(0, 5, 0, 0);
						// Inserted at position 1, between the first built-in tab and the rest.
						layoutBottom.addView(view, 1, param);
					}

					break;
				case HuPuRes.REQ_METHOD_GET_TOP:
					updateTransacation(true);
					// A null or empty page ends loading more on the home list and hides its
					// footer.
					if (((NewsList) obj).mList == null || ((NewsList) obj).mList.size() == 0) {
						HomeListFragment.isloarMore = false;
						homeListFragment.footView.setVisibility(View.GONE);
						break;
					}
					// The home list is empty (after a refresh or a switch away), so this reply
					// becomes the whole list.
					if (homeListFragment.top_data.mList.size() == 0) {
						homeListFragment.top_data = (NewsList) obj;
						// FIRST_ID is taken from the first item's id; when that id is "", the item
						// is read as a TopNewsEntity and its topic_id is used.
						HuPuApp.FIRST_ID = homeListFragment.top_data.mList.get(0).id.equals("") ? ((TopNewsEntity) homeListFragment.top_data.mList.get(0)).topic_id : homeListFragment.top_data.mList.get(0).id;
						homeListFragment.setDate();
						HomeListFragment.isloarMore = true;
						HuPuApp.IS_FIRST = false;
						isTop = true;
					} else {
						// IS_FIRST is cleared once a first page is adopted and set back to true
						// only in pressAgainExit, so a page kept from before is reset here, before
						// the first append.
						if (HuPuApp.IS_FIRST) {
							homeListFragment.top_data = new NewsList(NewsList.TYPE_TOP_NEWS);
							homeListFragment.top_data.mList = new LinkedList<NewsEntity>();
							HuPuApp.IS_FIRST = false;
						}
						for (NewsEntity news : ((NewsList) obj).mList) {
							homeListFragment.top_data.mList.add(news);
						}
						if (isTop) {
							homeListFragment.setDate();
							HomeListFragment.isloarMore = true;
						}
					}
					break;

				// Subscription first page. A 404 shows the no-subscription layout and stops; any
				// other status leaves status at 0 and continues.
				case HuPuRes.REQ_METHOD_ALL_SUBSCRIBE:
					int status = 0;
					switch (((BaseEntity) obj).status) {
					case 404: {

						subFragment.lay_sub.setVisibility(View.GONE);
						subFragment.lay_nosub.setVisibility(View.VISIBLE);
						status = 404;
						break;
					}
					default: {

						break;
					}
					}
					if (status == 404) {
						break;
					}
					if (status == 0) {
						try {
							subFragment.listView.setSelection(0);
							subFragment.listView.state = MyListView.DONE;
							subFragment.listView.changeHeaderViewByState();
							subFragment.listView.invalidate();
						} catch (Exception e) {
						}
						if (((NewsList) obj).mList == null || ((NewsList) obj).mList.size() == 0) {
							SubFragment.isloarMore = false;
							break;
						}
						// The reply always replaces the held list as a whole, which makes this a
						// full reload and never an append.
						if (subFragment.tag_data == null || subFragment.tag_data.mList == null) {
							subFragment.tag_data = (NewsList) obj;
						} else {
							subFragment.tag_data.mList.clear();
							subFragment.tag_data = (NewsList) obj;
						}

						subFragment.setDate();
						subFragment.lay_sub.setVisibility(View.VISIBLE);
						subFragment.lay_nosub.setVisibility(View.GONE);
					}
					break;
				case HuPuRes.REQ_METHOD_ALL_SUBSCRIBE_NEXT:
					// Next page of subscriptions: statuses other than 404 and 200 only reset the
					// header.
					try {
						subFragment.listView.state = MyListView.DONE;
						subFragment.listView.changeHeaderViewByState();
						subFragment.listView.invalidate();
					} catch (Exception e) {
					}

					if (((BaseEntity) obj).status == 404) {
						subFragment.lay_sub.setVisibility(View.GONE);
						subFragment.lay_nosub.setVisibility(View.VISIBLE);
						break;
					}

					else if (((BaseEntity) obj).status == 200) {

						try {
							subFragment.listView.state = MyListView.DONE;
							subFragment.listView.changeHeaderViewByState();
							subFragment.listView.invalidate();
						} catch (Exception e) {
						}
						if (((NewsList) obj).mList == null) {
							break;
						}
						// An empty page means the end: show a notice, hide the footer, keep the
						// existing list.
						if (((NewsList) obj).mList.toString().equals("[]")) {
							showToast("没有更多内容");
							if ((subFragment.footView != null) && (subFragment.footView.getVisibility() == View.VISIBLE)) {
								subFragment.footView.setVisibility(View.GONE);
							}
							break;
						}
						// Adopted whole when nothing is held; otherwise appended and pushed to the
						// adapter, which is told to redraw.
						if (subFragment.tag_data == null || subFragment.tag_data.mList == null) {
							subFragment.tag_data = (NewsList) obj;

							SubFragment.isloarMore = true;

							subFragment.setDate();
						} else {
							for (NewsEntity news : ((NewsList) obj).mList) {
								subFragment.tag_data.mList.add(news);
							}
							SubFragment.isloarMore = true;
							subFragment.mListAdapter.setData(subFragment.tag_data.mList);
							subFragment.mListAdapter.notifyDataSetChanged();
						}
						subFragment.lay_sub.setVisibility(View.VISIBLE);
						subFragment.lay_nosub.setVisibility(View.GONE);
						if ((subFragment.footView != null) && (subFragment.footView.getVisibility() == View.VISIBLE)) {
							subFragment.footView.setVisibility(View.GONE);
						}
					}
					break;
				// Custom-tab page: a 404 still reveals lay_sub; a 200 reply is appended to the
				// adapter's data, or becomes it when the adapter holds nothing.
				case HuPuRes.REQ_METHOD_GET_CONSTOM:
					try {
						conFragement.listView.state = MyListView.DONE;
						conFragement.listView.changeHeaderViewByState();
						conFragement.listView.invalidate();
					} catch (Exception e) {
					}
					if (((BaseEntity) obj).status == 404) {
						conFragement.lay_sub.setVisibility(View.VISIBLE);
					}

					else if (((BaseEntity) obj).status == 200) {
						try {
							conFragement.listView.state = MyListView.DONE;
							conFragement.listView.changeHeaderViewByState();
							conFragement.listView.invalidate();
						} catch (Exception e) {
						}
						if (((NewsList) obj).mList == null) {
							break;
						}
						if (((NewsList) obj).mList.toString().equals("[]")) {
							showToast("没有更多内容");
							if ((conFragement.footView != null) && (conFragement.footView.getVisibility() == View.VISIBLE)) {
								conFragement.footView.setVisibility(View.GONE);
							}
							break;
						}
						if ((conFragement.adapter.getData() == null) || (conFragement.adapter.getData().size() == 0)) {
							ConstomFragment.isloarMore = true;
							conFragement.adapter.setData(((NewsList) obj).mList);
						} else {
							// The adapter's own list is extended in place and then handed back
							// through setData.
							LinkedList<NewsEntity> list = conFragement.adapter.getData();
							for (NewsEntity news : ((NewsList) obj).mList) {
								list.add(news);
							}
							Log.i("ZYN", "conFragementconFragement REQ_METHOD_GET_CONSTOM");
							ConstomFragment.isloarMore = true;
							conFragement.adapter.setData(list);
						}
						conFragement.lay_sub.setVisibility(View.VISIBLE);
						if ((conFragement.footView != null) && (conFragement.footView.getVisibility() == View.VISIBLE)) {
							conFragement.footView.setVisibility(View.GONE);
						}
					}
					break;

				// Custom-tab refresh: a non-empty reply replaces the adapter data instead of
				// appending to it.
				case HuPuRes.REQ_METHOD_GET_CONSTOM_REFUR:
					try {
						conFragement.listView.state = MyListView.DONE;
						conFragement.listView.changeHeaderViewByState();
						conFragement.listView.invalidate();
					} catch (Exception e) {
					}
					if (((BaseEntity) obj).status == 404) {
						conFragement.lay_sub.setVisibility(View.VISIBLE);
					}

					else if (((BaseEntity) obj).status == 200) {
						try {
							conFragement.listView.state = MyListView.DONE;
							conFragement.listView.changeHeaderViewByState();
							conFragement.listView.invalidate();
						} catch (Exception e) {
						}
						if (((NewsList) obj).mList == null) {
							break;
						}
						if (((NewsList) obj).mList.toString().equals("[]")) {
							showToast("没有更多内容");
							if ((conFragement.footView != null) && (conFragement.footView.getVisibility() == View.VISIBLE)) {
								conFragement.footView.setVisibility(View.GONE);
							}
							break;
						}
						conFragement.adapter.setData(((NewsList) obj).mList);
						conFragement.lay_sub.setVisibility(View.VISIBLE);
						if ((conFragement.footView != null) && (conFragement.footView.getVisibility() == View.VISIBLE)) {
							conFragement.footView.setVisibility(View.GONE);
						}
					}
					break;

				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onReqResponse(obj, actionCode);
	}

	/**
	 * The parameter isTop shadows the field. true asks for homeListFragment and false for
	 * listFragment in the center frame.
	 */
	public void updateTransacation(boolean isTop) {
		transaction = getSupportFragmentManager().beginTransaction();

		homeListFragment.listView.onRefreshComplete();
		homeListFragment.listView.state = MyListView.DONE;
		homeListFragment.listView.changeHeaderViewByState();
		// The header is reset on every call, but fragments are swapped only while the home tab
		// (pageType 1) is selected, and only when the wanted one is not shown already (the support
		// library's replace removes and re-adds a fragment replaced by itself, out of its container).
		if (pageType == Page_News && !(isTop ? homeListFragment : listFragment).isAdded()) {
			if (isTop) {
				transaction.remove(listFragment);
				transaction.replace(R.id.center_frame, homeListFragment);
				transaction.commit();
			} else {
				// Leaving home empties the top list, so the next top reply is adopted as a first
				// page rather than appended.
				homeListFragment.top_data.mList = new LinkedList<NewsEntity>();
				transaction.remove(homeListFragment);
				transaction.replace(R.id.center_frame, listFragment);
				transaction.commit();
			}
		}
	}

	/**
	 * Tab ids: createFoot tags tab i with i+1, and the custom tab is tagged 4; mHandler and
	 * pageType compare against these.
	 */
	final int Page_Main = 0;

	final int Page_News = 1;

	final int Page_Subs = 2;

	final int Page_Setting = 3;

	final int Page_Constom = 4;

	/**
	 * The first press shows a notice and arms exit. A press while exit.isExit() is true resets
	 * IS_FIRST, finishes and quits. It always returns true, so the back key is consumed either
	 * way.
	 */
	private boolean pressAgainExit() {
		if (exit.isExit()) {
			HuPuApp.IS_FIRST = true;
			SlidingActivity.this.finish();
			quit();
		} else {
			showToast(this.getString(R.string.double_back));
			exit.doExitInOneSecond();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only back-key presses go to the double-press exit; every other key takes the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			result = pressAgainExit();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);

	}

	@Override
	public void onErrResponse(Throwable t, String strMsg) {
		// Stops the home list's refresh indicator, so a failed request does not leave it spinning.
		super.onErrResponse(t, strMsg);
		homeListFragment.listView.onRefreshComplete();
	}

	public void showLeft() {
		// The left category menu opens only on the news tab.
		if (pageType == Page_News) {
			mSlidingMenu.showLeftView();
		}
		Log.i("DSM", "设置是否拉出" + HuPuApp.IS_SET);
	}

	public void sendRequest(int actionCode, String categoryName, String limit, String tagId, String offset, boolean showDailog) {
		// Clears mParams before each branch adds its own keys. The branches then call the base
		// class's four-argument sendRequest with this activity as the response target.
		initParameter();
		switch (actionCode) {
		case HuPuRes.REQ_METHOD_GET_FOCUS:
			// Both paths send the same parameterless focus request, with no dialog.
			if (HuPuApp.IS_TOP) {
				sendRequest(HuPuRes.REQ_METHOD_GET_FOCUS, null, new HupuHttpHandler(SlidingActivity.this), false);
				break;
			}
			sendRequest(HuPuRes.REQ_METHOD_GET_FOCUS, null, new HupuHttpHandler(SlidingActivity.this), false);
			break;
		case HuPuRes.REQ_METHOD_GET_TOP:
			try {
				// Shows the refreshing header before the request goes out; onReqResponse or
				// onErrResponse puts it back.
				homeListFragment.listView.state = MyListView.REFRESHING;
				homeListFragment.listView.changeHeaderViewByState();
				homeListFragment.listView.invalidate();
			} catch (Exception e) {
			}
			mParams.put("app", "voice");
			mParams.put("c", "homepagemajor");
			mParams.put("a", "get");
			mParams.put("offset", offset);
			mParams.put("limit", limit);
			mParams.put("first_id", HuPuApp.FIRST_ID);
			// On a refresh, both home lists are emptied first, so the reply is adopted whole and
			// FIRST_ID is taken from it.
			if (HuPuApp.IS_REFRESH) {
				homeListFragment.top_data = new NewsList(NewsList.TYPE_TOP_NEWS);
				homeListFragment.top_data.mList = new LinkedList<NewsEntity>();
				homeListFragment.focus_data = new NewsList(NewsList.TYPE_TOP_NEWS);
				homeListFragment.focus_data.mList = new LinkedList<NewsEntity>();
				sendRequest(HuPuRes.REQ_METHOD_GET_TOP, mParams, new HupuHttpHandler(SlidingActivity.this), showDailog);
			} else if (HuPuApp.IS_TOP) {
				sendRequest(HuPuRes.REQ_METHOD_GET_TOP, mParams, new HupuHttpHandler(SlidingActivity.this), showDailog);
			} else {
				sendRequest(HuPuRes.REQ_METHOD_GET_TOP, mParams, new HupuHttpHandler(SlidingActivity.this), showDailog);
			}
			// Marks the home list as current, which mHandler uses when the news tab is clicked
			// again.
			HuPuApp.IS_TOP = true;

			break;
		case HuPuRes.REQ_METHOD_ALL_SUBSCRIBE:
			try {
				subFragment.listView.state = MyListView.REFRESHING;
				subFragment.listView.changeHeaderViewByState();
				subFragment.listView.invalidate();
			} catch (Exception e) {
			}
			mParams.put("app", "voice");
			mParams.put("c", "subscription");
			mParams.put("a", "getVoice");
			mParams.put("device_id", HuPuApp.DEVICE_ID);

			// No offset or first_id is sent, so the server returns the first page.
			mParams.put("limit", limit);
			sendRequest(HuPuRes.REQ_METHOD_ALL_SUBSCRIBE, mParams, new HupuHttpHandler(SlidingActivity.this), showDailog);
			break;
		case HuPuRes.REQ_METHOD_ALL_SUBSCRIBE_NEXT:
			mParams.put("app", "voice");
			mParams.put("c", "subscription");
			mParams.put("a", "getVoice");
			mParams.put("device_id", HuPuApp.DEVICE_ID);
			Log.i("HU-->", "DEVICE_ID" + HuPuApp.DEVICE_ID);
			// For a later page, first_id is the first held item and offset is the held count; for
			// example, 20 held items send offset "20".
			if (subFragment.tag_data != null && subFragment.tag_data.mList != null) {
				mParams.put("first_id", subFragment.tag_data.mList.get(0).id);
				mParams.put("offset", String.valueOf(subFragment.tag_data.mList.size()));
			}
			mParams.put("limit", limit);
			sendRequest(HuPuRes.REQ_METHOD_ALL_SUBSCRIBE_NEXT, mParams, new HupuHttpHandler(SlidingActivity.this), showDailog);
			break;
		case HuPuRes.REQ_METHOD_GET_USER_SUBSCRIBE:
			mParams.put("app", "voice");
			mParams.put("c", "subscription");
			mParams.put("a", "get");
			mParams.put("device_id", HuPuApp.DEVICE_ID);
			sendRequest(HuPuRes.REQ_METHOD_GET_USER_SUBSCRIBE, mParams, new HupuHttpHandler(SlidingActivity.this), showDailog);
			break;
		case HuPuRes.REQ_METHOD_SET_USER_SUBSCRIBE:
			ArrayList<String> list = new ArrayList<String>();
			// Gathers every tag id of every category that has tags, in category order.
			for (int i = 0; i < HuPuApp.CATEGORY_LIST.size(); i++) {
				if (HuPuApp.CATEGORY_LIST.get(i).mTagList != null) {
					if (HuPuApp.CATEGORY_LIST.get(i).mTagList.size() > 0) {
						for (TagEntity tag : HuPuApp.CATEGORY_LIST.get(i).mTagList) {
							list.add(tag.tagId);
						}
					}
				}

			}
			if (list.size() > 0) {
				initParameter();
				// The ids are joined into a bracketed list: for ids "3" and "7", the loop builds
				// "[3,7,", the cut at the last comma gives "[3,7", and the bracket closes it as
				// "[3,7]".
				String tag_ids = "[";
				for (int i = 0; i < list.size(); i++) {
					tag_ids = tag_ids + list.get(i) + ",";
				}
				tag_ids = tag_ids.substring(0, tag_ids.lastIndexOf(","));
				tag_ids = tag_ids + "]";
				mParams.put("device_id", HuPuApp.DEVICE_ID);
				mParams.put("tag_ids", tag_ids);
				sendRequest(HuPuRes.REQ_METHOD_SET_USER_SUBSCRIBE, mParams, new HupuHttpHandler(SlidingActivity.this), showDailog);
			} else {
				// With no tags, an empty list "[]" is sent, which clears the saved subscriptions.
				initParameter();
				mParams.put("device_id", HuPuApp.DEVICE_ID);
				mParams.put("tag_ids", "[]");
				sendRequest(HuPuRes.REQ_METHOD_SET_USER_SUBSCRIBE, mParams, new HupuHttpHandler(SlidingActivity.this), showDailog);
			}
			break;
		case HuPuRes.REQ_METHOD_GET_NEWS_BY_TAG_ID:
			// A new tag, a switch from a category or a refresh starts afresh with an empty list;
			// repeating the same tag continues it, and IS_ONESELF records which case applies.
			if (HuPuApp.IS_CATEGORY || !HuPuApp.TAG_ID.equals(tagId) || HuPuApp.IS_REFRESH) {
				listFragment.tag_data = new NewsList(NewsList.TYPE_TAG_NEWS);
				listFragment.tag_data.mList = new LinkedList<NewsEntity>();
				HuPuApp.IS_ONESELF = false;
			} else {
				HuPuApp.IS_ONESELF = true;
			}
			// The global state now describes a tag listing: not refreshing, not a category, not
			// home, with this tag id.
			HuPuApp.IS_REFRESH = false;
			HuPuApp.IS_CATEGORY = false;
			HuPuApp.CATEGORY_ID = "10000009";
			HuPuApp.IS_TOP = false;
			HuPuApp.TAG_ID = tagId;
			mParams.put("app", "voice");
			mParams.put("c", "taglist");
			mParams.put("a", "get");
			mParams.put("tag_id", tagId);
			mParams.put("offset", offset);
			mParams.put("limit", limit);
			mParams.put("first_id", HuPuApp.FIRST_ID);
			Log.i("HU", "tag_id" + tagId + "offset" + offset + "limit" + limit);
			sendRequest(HuPuRes.REQ_METHOD_GET_NEWS_BY_TAG_ID, mParams, new HupuHttpHandler(SlidingActivity.this), showDailog);
			break;
		case HuPuRes.REQ_METHOD_GET_NEWS_BY_CATEGORY:
			// A category request continues only when the same category is already shown and no
			// refresh is pending; otherwise listFragment starts from an empty list.
			if (HuPuApp.IS_CATEGORY && HuPuApp.CATEGORY_ID.equals(tagId) && !HuPuApp.IS_REFRESH) {
				HuPuApp.IS_ONESELF = true;
			} else {
				listFragment.tag_data = new NewsList(NewsList.TYPE_TAG_NEWS);
				listFragment.tag_data.mList = new LinkedList<NewsEntity>();
				HuPuApp.IS_ONESELF = false;
			}
			HuPuApp.IS_REFRESH = false;
			HuPuApp.IS_TOP = false;
			HuPuApp.IS_CATEGORY = true;
			HuPuApp.TAG_ID = "10000009";
			HuPuApp.CATEGORY_ID = tagId;
			mParams.put("app", "voice");
			mParams.put("c", "categorylist");
			mParams.put("a", "get");
			mParams.put("category_id", tagId);
			mParams.put("offset", offset);
			mParams.put("limit", limit);
			mParams.put("first_id", HuPuApp.FIRST_ID);
			Log.i("HU", "tag_id" + tagId + "offset" + offset + "limit" + limit);
			sendRequest(HuPuRes.REQ_METHOD_GET_NEWS_BY_CATEGORY, mParams, new HupuHttpHandler(SlidingActivity.this), showDailog);
			break;

		case HuPuRes.REQ_METHOD_GET_CONSTOM:
			try {
				conFragement.listView.state = MyListView.REFRESHING;
				conFragement.listView.changeHeaderViewByState();
				conFragement.listView.invalidate();
			} catch (Exception e) {
			}
			// Builds the custom address by appending to bottom_url. With 15 held items it adds
			// "&first_id=" plus the first item's id and "&offset=15", then always adds limit and
			// device_id.
			StringBuilder url = new StringBuilder();
			url.append(bottom_url);
			if (conFragement != null && conFragement.adapter != null && conFragement.adapter.getData() != null && conFragement.adapter.getData().size() > 0) {
				url.append("&first_id=" + conFragement.adapter.getData().get(0).id);
				url.append("&offset=" + String.valueOf(conFragement.adapter.getData().size()));
			}
			url.append("&limit=" + limit);
			url.append("&device_id=" + HuPuApp.DEVICE_ID);
			sendConstomRequest(HuPuRes.REQ_METHOD_GET_CONSTOM, url.toString(), null, new HupuHttpHandler(SlidingActivity.this), showDailog);
			break;
		case HuPuRes.REQ_METHOD_GET_CONSTOM_REFUR:
			try {
				conFragement.listView.state = MyListView.REFRESHING;
				conFragement.listView.changeHeaderViewByState();
				conFragement.listView.invalidate();
			} catch (Exception e) {
			}
			// A refresh sends neither first_id nor offset, so the server returns the first page
			// and the reply replaces the adapter's data.
			sendConstomRequest(HuPuRes.REQ_METHOD_GET_CONSTOM_REFUR, SlidingActivity.bottom_url + "&limit=" + limit + "&device_id=" + HuPuApp.DEVICE_ID, null, new HupuHttpHandler(
					SlidingActivity.this), showDailog);
			break;
		default:
			break;
		}

	}

	/**
	 * Every callback is passed on to the default listener except a confirmed single tap, which is
	 * logged and reported as handled.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.i("MyGesture", "onSingleTapConfirmed");
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}

	}

	/**
	 * Wraps the detector in a touch listener that passes each touch event to it and returns
	 * whether it was consumed.
	 */
	private void initGesture() {
		gesture = new GestureDetector(this, new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gesture.onTouchEvent(event);
			}
		};
	}

	private void replaceFragment(Fragment fragment) {
		// Returns early when the fragment is already attached, so repeated clicks on the same tab
		// leave it in place.
		if (fragment.isAdded()) return;
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.center_frame, fragment);
		transaction.commit();
	}

	private void createFoot() {
		// One tab is built per entry of foot_array, tagged with its index plus 1; the tab whose
		// tag equals pageType starts highlighted.
		foot = MyUtility.getTypeString(this, R.array.foot_array);
		layoutBottom = (LinearLayout) findViewById(R.id.bottom_frame);
		for (int i = 0; i < foot.length; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.foot_child, null);
			if (pageType == i + 1) {
				view.setBackgroundResource(R.drawable.foot_select_bc);
			} else {
				view.setBackgroundResource(R.drawable.foot_child_selector);
			}

			ImageView btnFoot = (ImageView) view.findViewById(R.id.foot_img);
			btnFoot.setPressed(false);
			mImgList.add(btnFoot);
			view.setTag(i + 1);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A click resets every tab, highlights the clicked one and posts its tag as
					// arg1 with what 0 to mHandler.
					android.os.Message msg = new android.os.Message();
					msg.arg1 = (Integer) v.getTag();
					for (int i = 0; i < mImgList.size(); i++) {
						layoutBottom.getChildAt(i).setBackgroundResource(R.drawable.foot_child_selector);
					}
					v.setBackgroundResource(R.drawable.foot_select_bc);
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
			});

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1);
			param.setMargins(0, 5, 0, 0);
			layoutBottom.addView(view, param);
		}
		MyUtility.setItemChecked(foot, pageType, mImgList, SlidingActivity.this);
	}

	/**
	 * Runs on the main thread; only what 0 (a tab selection) is handled, and any other value is
	 * ignored.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				pageType = msg.arg1;
				// When the custom tab exists, its icon at index 3 shows the "on" image while it is
				// selected and the normal image otherwise.
				if (mImgList.size() > 3) {
					if (Page_Constom == pageType) {
						fb.doConstomDisplay(mImgList.get(3), bottom_icon_on);
					} else {
						fb.doConstomDisplay(mImgList.get(3), bottom_icon);
					}
				}
				switch (pageType) {
				case Page_News:
					// The news tab goes back to the home list or the tag/category list, depending
					// on which one HuPuApp.IS_TOP says was last loaded.
					updateTransacation(HuPuApp.IS_TOP);
					break;
				case Page_Subs:
					replaceFragment(subFragment);
					break;
				case Page_Setting:
					replaceFragment(rightFragment);
					break;
				case Page_Constom:
					replaceFragment(conFragement);
					break;

				default:
					break;
				}
				MyUtility.setItemChecked(foot, pageType, mImgList, SlidingActivity.this);
				break;
			default:
				break;
			}
		}
	};
}
