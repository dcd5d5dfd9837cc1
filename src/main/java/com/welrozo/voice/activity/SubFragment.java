/*
 * Shows the user's subscribed news feed, or a subscribe prompt when the cached subscription data
 * parses to status 404. Requests go through the hosting SlidingActivity's sendRequest: on
 * creation, on pull-to-refresh, on the title-bar refresh button, on a result code of 1 from
 * SubscibeActivity, and as "next" page requests when the list is scrolled to its bottom.
 * onActivityCreated parses tag_data from the "subscibe_data" preference and calls setDate, which
 * binds tag_data.mList to TagListAdapter and installs the scroll listener that drives the
 * load-more footer. A row tap reads the NewsEntity at pos - 1 and opens FullContent, VideoContent
 * or TrendsContent depending on message_type.
 */
package com.welrozo.voice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrozo.voice.HuPuApp;
import com.welrozo.voice.R;
import com.welrozo.voice.adapter.BaseListAdapter;
import com.welrozo.voice.common.FinalBitmap;
import com.welrozo.voice.common.HuPuRes;
import com.welrozo.voice.common.SharedPreferencesMgr;
import com.welrozo.voice.data.BaseEntity;
import com.welrozo.voice.data.JsonPaserFactory;
import com.welrozo.voice.data.NewsEntity;
import com.welrozo.voice.data.NewsList;
import com.welrozo.voice.utile.TimeUtile;
import com.welrozo.voice.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Assumes its host activity is a SlidingActivity, since every request, analytics event and
 * transition casts getActivity() to it.
 */
public class SubFragment extends Fragment {
	ImageButton showLeft, showRight;
	TextView voiceTitle;
	TagListAdapter mListAdapter; // 快讯列表的适配器实例
	MyListView listView;
	/**
	 * Both setDate and the scroll listener dereference tag_data.mList, so it must be non-null
	 * before setDate runs.
	 */
	NewsList tag_data;

	// 关注和没关注的时候界面显示
	LinearLayout lay_sub, lay_nosub;

	// 时间格式化
	private SimpleDateFormat format;

	// 页脚
	protected LinearLayout footView;

	boolean isHere = false;

	// 订阅页面的请求码
	public static final int subCode = 1;
	// 是否更多加载
	public static boolean isloarMore = true;
	/**
	 * The bottom row's position and screen Y from the last load-more pass; a new next-page request
	 * is sent only when both differ from these.
	 */
	private int lastVisiblePosition = 0;
	private int lastVisiblePositionY = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Built before any row is bound, because getView and the tap handler both format publish
		// dates with it.
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Inflated with no parent, so it has no layout params until the list adopts it as a
		// footer.
		footView = (LinearLayout) inflater.inflate(R.layout.foot, null);
		View mView = inflater.inflate(R.layout.sub_layout, null);

		showLeft = (ImageButton) mView.findViewById(R.id.showLeft);
		showRight = (ImageButton) mView.findViewById(R.id.showRight);
		voiceTitle = (TextView) mView.findViewById(R.id.voice_title);
		// 初始化
		mListAdapter = new TagListAdapter(getActivity());
		listView = (MyListView) mView.findViewById(R.id.homeListview);

		listView.setAdapter(mListAdapter);

		lay_sub = (LinearLayout) mView.findViewById(R.id.lay_sub);
		lay_nosub = (LinearLayout) mView.findViewById(R.id.lay_nosub);

		ImageButton sub_btn = (ImageButton) mView.findViewById(R.id.sub_now_btn);
		// The "subscribe now" button on the empty-state layout opens SubscibeActivity with request
		// code subCode.
		sub_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 显示订阅
				Intent intent = new Intent(
						(SlidingActivity) getActivity(),
						SubscibeActivity.class);

				// Called on the fragment, not the activity, so the result arrives in this
				// fragment's onActivityResult.
				SubFragment.this.startActivityForResult(intent, subCode);

			}

		});

		// 没有订阅数据时显示订阅入口，否则请求订阅列表
		BaseEntity entity = JsonPaserFactory.paserObj(SharedPreferencesMgr.getString("subscibe_data", ""), HuPuRes.REQ_METHOD_ALL_SUBSCRIBE);
		// Parsing the cached JSON, or the empty default, decides the layout: status 404 shows
		// lay_nosub; anything else shows lay_sub and requests the first 20 subscribed items.
		if (entity.status == 404) {
			lay_sub.setVisibility(View.GONE);
			lay_nosub.setVisibility(View.VISIBLE);
		} else {
			((SlidingActivity) getActivity()).sendRequest(HuPuRes.REQ_METHOD_ALL_SUBSCRIBE, "", "20", "","",false);
			lay_sub.setVisibility(View.VISIBLE);
			lay_nosub.setVisibility(View.GONE);

		}

		// 增加footview
		listView.addFooterView(footView);
		// Hidden until the scroll listener from setDate finds a full page of rows.
		footView.setVisibility(View.GONE);

		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The one-second sleep runs off the UI thread; onPostExecute then runs on the UI
				// thread, where it can send the request and close the refresh header.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Left during the wait: the fragment has no activity to send the request.
						if (getActivity() == null) {
							return;
						}
						MobclickAgent.onEvent(((SlidingActivity) getActivity()),
								"listSwipeDown");

						// A shared flag, set just before the reload request.
						HuPuApp.IS_REFRESH = true;
						((SlidingActivity) getActivity()).sendRequest(
								HuPuRes.REQ_METHOD_ALL_SUBSCRIBE, "", "20", "","",false);
						// Closes the refresh header right after the request is sent, without
						// waiting for the response.
						listView.onRefreshComplete();

					}
				}.execute();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				// The load-more footer comes after the last row: a tap on it opens nothing.
				if (pos - 1 >= mListAdapter.getCount()) {
					return;
				}
				// Tap positions are offset by one from adapter positions, so tapping position 1
				// opens adapter item 0.
				Intent intent;
				// Type 1 opens FullContent, type 3 opens VideoContent, and every other type opens
				// TrendsContent.
				if (((NewsEntity) mListAdapter.getItem(pos - 1)).message_type == 1) {
					MobclickAgent.onEvent(((SlidingActivity) getActivity()),
							"listTapNews");
					intent = new Intent(((SlidingActivity) getActivity()),
							FullContent.class);
					intent.putExtra("imageUrl",
							((NewsEntity) mListAdapter.getItem(pos - 1)).image_thumb);
					intent.putExtra(
							"detailContent",
							((NewsEntity) mListAdapter.getItem(pos - 1)).detail_content);
					intent.putExtra("title",
							((NewsEntity) mListAdapter.getItem(pos - 1)).title);
				} else if (((NewsEntity) mListAdapter.getItem(pos - 1)).message_type == 3) {
					MobclickAgent.onEvent(((SlidingActivity) getActivity()),
							"listTapMessage");
					intent = new Intent((SlidingActivity) getActivity(),
							VideoContent.class);
					intent.putExtra(
							"video_image",
							((NewsEntity) mListAdapter.getItem(pos - 1)).video_image);
					if (!((NewsEntity) mListAdapter.getItem(pos - 1)).video_image
							.equals("")) {
						intent.putExtra(
								"video_image",
								((NewsEntity) mListAdapter.getItem(pos - 1)).video_image);
					} else {
						intent.putExtra("video_image", "noImg");
					}
					intent.putExtra("content",
							((NewsEntity) mListAdapter.getItem(pos - 1)).content);
					intent.putExtra("video_url",
							((NewsEntity) mListAdapter.getItem(pos - 1)).video_url);
					intent.putExtra("headImg",
							((NewsEntity) mListAdapter.getItem(pos - 1)).publisher_avatar_url);
					intent.putExtra("avatarName",
							((NewsEntity) mListAdapter.getItem(pos - 1)).publisher_name);
					intent.putExtra("publisherDescription",
							((NewsEntity) mListAdapter.getItem(pos - 1)).publisher_description);
					intent.putExtra("id",
							((NewsEntity) mListAdapter.getItem(pos - 1)).id);
				} else {
					MobclickAgent.onEvent(((SlidingActivity) getActivity()),
							"listTapMessage");
					intent = new Intent(((SlidingActivity) getActivity()),
							TrendsContent.class);
					intent.putExtra("imageUrl",
							((NewsEntity) mListAdapter.getItem(pos - 1)).image_middle);
					intent.putExtra("content",
							((NewsEntity) mListAdapter.getItem(pos - 1)).content);
					intent.putExtra("isGif",
							((NewsEntity) mListAdapter.getItem(pos - 1)).is_gif);
					intent.putExtra("image_thumb",
							((NewsEntity) mListAdapter.getItem(pos - 1)).image_thumb);
					// An empty image_middle is sent as "noImg" instead of an empty string.
					if (!((NewsEntity) mListAdapter.getItem(pos - 1)).image_middle
							.equals("")) {
						intent.putExtra(
								"imageUrl",
								((NewsEntity) mListAdapter.getItem(pos - 1)).image_middle);
					} else {
						intent.putExtra("imageUrl", "noImg");
					}

					// Type 4 items take their head image and name from the public_user fields; the
					// other types use the publisher fields, the same split getView makes.
					if (((NewsEntity) mListAdapter.getItem(pos - 1)).message_type == 4) {
						intent.putExtra(
								"headImg",
								((NewsEntity) mListAdapter.getItem(pos - 1)).public_user_image);
						intent.putExtra("avatarName",
								((NewsEntity) mListAdapter.getItem(pos - 1)).public_user);
					} else {
						intent.putExtra(
								"headImg",
								((NewsEntity) mListAdapter.getItem(pos - 1)).publisher_avatar_url);
						intent.putExtra("avatarName",
								((NewsEntity) mListAdapter.getItem(pos - 1)).publisher_name);
					}
					intent.putExtra("publisherDescription",
							((NewsEntity) mListAdapter.getItem(pos - 1)).publisher_description);
				}
				// An item with an empty title uses its content as the title.
				intent.putExtra("title",
						((NewsEntity) mListAdapter.getItem(pos - 1)).title
								.equals("") ? ((NewsEntity) mListAdapter
								.getItem(pos - 1)).content
								: ((NewsEntity) mListAdapter.getItem(pos - 1)).title);
				intent.putExtra("id",
						((NewsEntity) mListAdapter.getItem(pos - 1)).id);
				intent.putExtra("replyCount",
						((NewsEntity) mListAdapter.getItem(pos - 1)).reply_count);
				intent.putExtra("lightCount",
						((NewsEntity) mListAdapter.getItem(pos - 1)).light_count);
				intent.putExtra("origin",
						((NewsEntity) mListAdapter.getItem(pos - 1)).origin);
				// publish_date is in seconds; multiplying by 1000L forces long arithmetic, so
				// 1,500,000,000 seconds becomes 1,500,000,000,000 ms without int overflow.
				intent.putExtra(
						"publishDate",
						TimeUtile.gettime(format
								.format(new Date(
										((NewsEntity) mListAdapter
												.getItem(pos - 1)).publish_date * 1000L))));
				// The slide-in animation is applied to the activity right after the launch.
				SubFragment.this.startActivity(intent);
				((SlidingActivity) getActivity()).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}

		});

		return mView;
	}

	/**
	 * Binds tag_data.mList to the adapter and installs the load-more scroll listener. It needs an
	 * attached activity and a non-null tag_data.mList.
	 */
	public void setDate() {
		voiceTitle.setText(getActivity().getApplicationContext().getString(
				R.string.app_name));
		mListAdapter.setData(tag_data.mList);
		listView.setAdapter(mListAdapter);
		mListAdapter.notifyDataSetChanged();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops, the footer is shown only for a non-empty list whose size
				// is a multiple of 20. For example, 40 items show it and 37 hide it, since a short
				// page means no more data. The footer is also reset to its idle "load more" look.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if ((tag_data.mList.size() > 0)
							&& (tag_data.mList.size() % 20 == 0)) {
						footView.setVisibility(View.VISIBLE);
					} else {
						footView.setVisibility(View.GONE);
					}
					((TextView) footView.findViewById(R.id.head_tipsTextView))
							.setText("加载更多");
					((ImageView) footView
							.findViewById(R.id.head_arrowImageView))
							.setVisibility(View.VISIBLE);
					((ProgressBar) footView.findViewById(R.id.foot_progressBar))
							.setVisibility(View.INVISIBLE);
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// The list is at its bottom; the last child view's on-screen Y is compared
						// with the remembered value.
						View v = view.getChildAt(view.getChildCount() - 1);
						int[] location = new int[2];
						v.getLocationOnScreen(location);// 获取在当前窗口内的绝对坐标
						int y = location[1];

						// The list has moved since the last load-more pass, so a next page may be
						// requested.
						if ((view.getLastVisiblePosition() != lastVisiblePosition)
								&& (lastVisiblePositionY != y)) {
							// A list shorter than one page of 20 never requests more.
							if (tag_data.mList.size() >= 20) {
								footView.setVisibility(View.VISIBLE);
								((SlidingActivity) getActivity())
										.sendRequest(
												HuPuRes.REQ_METHOD_ALL_SUBSCRIBE_NEXT,
												"", "20", "","",false);
								((ImageView) footView
										.findViewById(R.id.head_arrowImageView))
										.setVisibility(View.INVISIBLE);
								((TextView) footView
										.findViewById(R.id.head_tipsTextView))
										.setText("正在加载");
								((ProgressBar) footView
										.findViewById(R.id.foot_progressBar))
										.setVisibility(View.VISIBLE);
								// Remembering the position stops the next idle event at the same
								// bottom row from sending a duplicate request.
								lastVisiblePosition = view
										.getLastVisiblePosition();

								MobclickAgent.onEvent(
										((SlidingActivity) getActivity()),
										"listSwipeUp");
							}
						} else {
							// With both position and Y unchanged, only the loading look is
							// restored, and only on a visible footer. Both remembered values are
							// then cleared so the following pass counts as new.
							if ((view.getLastVisiblePosition() == lastVisiblePosition)
									&& (lastVisiblePositionY == y)) {
								MobclickAgent.onEvent(
										((SlidingActivity) getActivity()),
										"listSwipeUp");
								if (footView.getVisibility() == View.VISIBLE) {
									((TextView) footView
											.findViewById(R.id.head_tipsTextView))
											.setText("正在加载");
									((ImageView) footView
											.findViewById(R.id.head_arrowImageView))
											.setVisibility(View.INVISIBLE);
									((ProgressBar) footView
											.findViewById(R.id.foot_progressBar))
											.setVisibility(View.VISIBLE);
								}
							}
							lastVisiblePosition = 0;
							lastVisiblePositionY = 0;
						}
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The first visible index is written to MyListView's static field, so every
				// MyListView instance shares it.
				MyListView.firstItemIndex = firstVisibleItem;
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The cache is parsed only when both "user_subscibe" and "subscibe_data" hold non-empty
		// strings; otherwise tag_data stays null and setDate is skipped.
		if (tag_data == null || tag_data.mList == null) {
			if (!(SharedPreferencesMgr.getString("user_subscibe", "").equals(""))
					&& (!SharedPreferencesMgr.getString("subscibe_data", "").equals(
							""))) {

				tag_data = (NewsList) JsonPaserFactory.paserObj(
						SharedPreferencesMgr.getString("subscibe_data", ""),
						HuPuRes.REQ_METHOD_ALL_SUBSCRIBE);
			}
		}

		if ((tag_data != null) && (tag_data.mList != null)) {
			setDate();
		}

		// Asks for the user's subscriptions, then opens SubscibeActivity for a result.
		showLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SlidingActivity) getActivity()).sendRequest(
						HuPuRes.REQ_METHOD_GET_USER_SUBSCRIBE, "", "", "","",false);

				Intent intent = new Intent((SlidingActivity) getActivity(),
						SubscibeActivity.class);

				SubFragment.this.startActivityForResult(intent, subCode);
			}
		});

		listView.setSelection(0);
		showRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps to the top, redraws the shared header view, and requests the first 20
				// items again.
				listView.setSelection(0);
				MyListView.headView.invalidate();
				((SlidingActivity) getActivity())
						.sendRequest(HuPuRes.REQ_METHOD_ALL_SUBSCRIBE, "",
								"20", "","",false);
			}
		});


	}

	/**
	 * Binds NewsEntity rows through a FullNews holder and loads the images with one FinalBitmap
	 * instance.
	 */
	class TagListAdapter extends BaseListAdapter<NewsEntity> {

		FinalBitmap fb;

		public TagListAdapter(Context context) {
			super(context);
			// Images are cached under HuPuRes.getCahePath. The placeholder and the failure image
			// are both full_img_bg.
			fb = FinalBitmap.create(context, HuPuRes.getCahePath(context));

			fb.configLoadingImage(R.drawable.full_img_bg);
			fb.configLoadfailImage(R.drawable.full_img_bg);
		}

		class FullNews {
			// 文章标题,赞数,评论,来源，时间,
			TextView title, comment, origin_name, origin_from, publishDate,
					light_content, comment_content;
			// 图片及图标
			ImageView previewImg, avatar_img, topicView, light_view,
					comment_view;

		}

		/**
		 * Recycled views get their holder back from the tag. Every branch below sets visibility
		 * explicitly, so no state from a previous item stays on a reused row.
		 */
		public View getView(int pos, View content, ViewGroup arg2) {

			NewsEntity item = (NewsEntity) getItem(pos);
			FullNews hold = null;
			if (content == null) {
				hold = new FullNews();

				content = initFullNews(hold);

			} else {
				Object o = content.getTag();
				if (o instanceof FullNews)
					hold = (FullNews) o;

			}

			// Like and reply counts are written as decimal text before their visibility is decided
			// further down.
			hold.light_content.setText(Integer.toString(item.light_count));
			hold.comment.setText(Integer.toString(item.reply_count));
			if (!item.image_thumb.equals("")) {
				hold.topicView.setVisibility(View.VISIBLE);
				// The topic image loads over top_img_bg; the constructor's placeholder is then put
				// back for the avatars.
				fb.configLoadingImage(R.drawable.top_img_bg);
				fb.display(hold.topicView, item.image_thumb);
				fb.configLoadingImage(R.drawable.full_img_bg);
			} else {
				hold.topicView.setVisibility(View.GONE);
			}

			hold.title.setText(item.content);
			// The old drawable is cleared first, so only the background icon chosen for the type
			// shows.
			hold.previewImg.setImageDrawable(null);
			// Type 1 gets the word icon and type 3 the video icon. Type 2 gets the gif icon, the
			// picture icon or none, in that order of preference. Any other type shows no icon.
			if (item.message_type == 1) {
				hold.previewImg.setVisibility(View.VISIBLE);
				hold.previewImg.setBackgroundResource(R.drawable.word_btn);
			} else if (item.message_type == 2) {
				if (item.is_gif) {
					hold.previewImg.setVisibility(View.VISIBLE);
					hold.previewImg.setBackgroundResource(R.drawable.gif_icon);
				} else if (!item.image_thumb.equals("")) {
					hold.previewImg.setVisibility(View.VISIBLE);
					hold.previewImg
							.setBackgroundResource(R.drawable.have_picture);
				} else {
					hold.previewImg.setVisibility(View.GONE);
				}

			} else if (item.message_type == 3) {
				hold.previewImg.setVisibility(View.VISIBLE);
				hold.previewImg.setBackgroundResource(R.drawable.video_icon);

			} else {
				hold.previewImg.setVisibility(View.GONE);
			}

			// With the no-image setting a recycled row shows the default head, not its last avatar.
			hold.avatar_img.setImageResource(R.drawable.head_img);
			if (item.message_type == 4) {
				// A "no_map_setting" of 0, the default, allows avatar download; any other value
				// keeps the default head image.
				if (SharedPreferencesMgr.getInt("no_map_setting", 0) == 0) {
					fb.display(hold.avatar_img, item.public_user_image);
				}
				hold.origin_name.setText(item.public_user);
			} else {
				if (SharedPreferencesMgr.getInt("no_map_setting", 0) == 0) {
					fb.display(hold.avatar_img, item.publisher_avatar_url);
				}
				hold.origin_name.setText(item.publisher_name);

			}

			hold.publishDate
					.setText(TimeUtile.gettime(format.format(new Date(
							item.publish_date * 1000L))));

			hold.origin_from.setText(item.publisher_description);

			// A zero count hides the text and icon with INVISIBLE rather than GONE, so they still
			// hold their space and the row layout does not shift.
			if (item.light_count == 0) {
				hold.light_content.setVisibility(View.INVISIBLE);
				hold.light_view.setVisibility(View.INVISIBLE);

			} else {
				hold.light_content.setVisibility(View.VISIBLE);
				hold.light_view.setVisibility(View.VISIBLE);
			}

			if (item.reply_count == 0) {
				hold.comment_content.setVisibility(View.INVISIBLE);
				hold.comment_view.setVisibility(View.INVISIBLE);

			} else {
				hold.comment_content.setVisibility(View.VISIBLE);
				hold.comment_view.setVisibility(View.VISIBLE);
			}

			return content;
		}

		/**
		 * Inflates one row and looks up every holder view once, so getView does not repeat
		 * findViewById on recycled rows.
		 */
		private View initFullNews(FullNews hold) {
			View content;
			content = mInflater.inflate(R.layout.sub_child_layout, null, false);

			hold.title = (TextView) content.findViewById(R.id.news_title);

			hold.topicView = (ImageView) content.findViewById(R.id.topic_view);
			hold.comment = (TextView) content.findViewById(R.id.comment_content);

			hold.publishDate = (TextView) content.findViewById(R.id.before_time);
			hold.avatar_img = (ImageView) content.findViewById(R.id.avatar_img);
			hold.origin_name = (TextView) content.findViewById(R.id.avatar_name);
			hold.origin_from = (TextView) content.findViewById(R.id.avatar_from);
			hold.previewImg = (ImageView) content.findViewById(R.id.row_icon);

			hold.light_content = (TextView) content
					.findViewById(R.id.light_content);
			hold.comment_content = (TextView) content
					.findViewById(R.id.comment_content);

			hold.light_view = (ImageView) content.findViewById(R.id.light_view);
			hold.comment_view = (ImageView) content
					.findViewById(R.id.comment_view);

			// Storing the holder as the tag is what lets getView recover it from a recycled view.
			content.setTag(hold);
			return content;
		}

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked: any result of 1 scrolls to the top and reloads the
		// first 20 subscribed items.
		if (resultCode == 1) {
			listView.setSelection(0);
			((SlidingActivity) getActivity()).sendRequest(
					HuPuRes.REQ_METHOD_ALL_SUBSCRIBE, "", "20", "","",false);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
