/*
 * Shows one topic as a header (image, title, description) above an expandable list of message
 * groups, all loaded by one network request. onCreate builds the header, maps child clicks to
 * detail screens by message_type, builds the request from either a push entity or a topic_id
 * string extra, and sends it. onReqResponse stores the TopicEntity, fills the header and installs
 * ExpandableAdapter with every group expanded. The adapter picks each row layout from the group's
 * type and, in voice groups, the message_type. One touch listener on the list and on each row
 * turns horizontal flings into leaving the screen or opening replies. The launch intent is kept in
 * a field, is retargeted in place for the reply and back paths, and is replaced by onNewIntent
 * when a push entity arrives.
 */
package com.welrozo.voice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrozo.voice.HuPuApp;
import com.welrozo.voice.R;
import com.welrozo.voice.common.FinalBitmap;
import com.welrozo.voice.common.HuPuRes;
import com.welrozo.voice.data.MessageList;
import com.welrozo.voice.data.TopicEntity;
import com.welrozo.voice.handler.HupuHttpHandler;
import com.welrozo.voice.push.PubEntity;
import com.welrozo.voice.utile.TimeUtile;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * mParams, sendRequest and setOnClickListener come from the base class; ids registered through
 * setOnClickListener are handled in treatClickEvent.
 */
public class TopicActivity extends HupuBaseActivity {

	/**
	 * Holds the launch intent. The reply button, the left fling and the entity back key call
	 * setClass on this same object, so any extras they add stay on it for later reads.
	 */
	private Intent intent;

	/**
	 * Set only from a push entity's msgId, so it stays 0 when the topic came as a topic_id string;
	 * it is read only on paths that first check for the entity.
	 */
	private int topic_id = 0;
	/**
	 * Both gesture fields are built in initGesture, which must run before the listener is attached
	 * to the list at the end of onCreate.
	 */
	private GestureDetector gesture;
	private View.OnTouchListener gestureListener;
	private ExpandableListView expandableListView;
	/**
	 * Null until the topic response arrives; the child-click listener reads it unchecked, which
	 * holds because rows exist only after onReqResponse sets an adapter.
	 */
	private TopicEntity topNewsEntity;
	private SimpleDateFormat format;
	/**
	 * Image loader with a cache directory, shared by the header image and the row avatars and
	 * previews.
	 */
	FinalBitmap fb;
	/** 用于接收xml中定义的布局 **/
	private LayoutInflater inflater;
	/**
	 * Inflated without a parent and added as the list header.
	 */
	private RelativeLayout topicTopview;
	private TextView light_content;
	private TextView replyContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The field is shared with the adapter: getChildView resets it to this pattern on each
		// call, and its timeline branch uses a shorter one of its own.
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		topicTopview = (RelativeLayout) inflater.inflate(R.layout.topic_topview_layout, null);
		intent = this.getIntent();
		fb = FinalBitmap.create(this, HuPuRes.getCahePath(this));// 初始化FinalBitmap模块
		fb.configLoadingImage(R.drawable.focus_img_bg);
		setContentView(R.layout.topic_layout);
		expandableListView = (ExpandableListView) findViewById(R.id.topic_list);
		// The header is added before any adapter is set, which older ListView versions require.
		expandableListView.addHeaderView(topicTopview);
		replyContent = (TextView) findViewById(R.id.comment_content);
		light_content = (TextView) findViewById(R.id.light_content);
		// A missing replyCount extra shows as "0".
		replyContent.setText(String.valueOf(intent.getIntExtra("replyCount", 0)));
		// A light count of 0 or less hides both the number and its icon instead of showing "0".
		if (intent.getIntExtra("lightCount", 0) > 0) {
			light_content.setText(String.valueOf(intent.getIntExtra("lightCount", 0)));
		} else {
			light_content.setVisibility(View.GONE);
			findViewById(R.id.light_view).setVisibility(View.GONE);
		}

		LinearLayout lay = (LinearLayout) findViewById(R.id.head_lay_comment);
		// Taps on this area open ReplyActivity through treatClickEvent.
		setOnClickListener(R.id.head_lay_comment);
		expandableListView.setGroupIndicator(null);// 设置箭头不显示

		// Chooses the detail screen by message_type: 1 goes to FullContent, 5 to SpeechContent, 3
		// to VideoContent, and every other value to TrendsContent; common extras are added after
		// the branch.
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				Intent intent;
				// 判断如果是完全体点击产生是跳转到完全体的显示完全内容页面
				if (topNewsEntity.mList.get(groupPosition).mList.get(childPosition).message_type == 1) {
					intent = new Intent(TopicActivity.this, FullContent.class);
					intent.putExtra("imageUrl", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).image_thumb);
					intent.putExtra("detailContent", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).detail_content);
					// 判断如果产生的是语音点击是跳转到语音显示的界面
				} else if (topNewsEntity.mList.get(groupPosition).mList.get(childPosition).message_type == 5) {
					intent = new Intent(TopicActivity.this, SpeechContent.class);
					intent.putExtra("content", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).content);
					intent.putExtra("avatarName", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).public_user);
					// 判断如果产生的点击属于视频那么就跳转到视频显示的界面
				} else if (topNewsEntity.mList.get(groupPosition).mList.get(childPosition).message_type == 3) {
					intent = new Intent(TopicActivity.this, VideoContent.class);
					intent.putExtra("video_image", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).video_image);
					// An empty video_image is sent as the marker "noImg" instead of an empty
					// string, replacing the value put just above.
					if (topNewsEntity.mList.get(groupPosition).mList.get(childPosition).video_image.equals("")) {
						intent.putExtra("video_image", "noImg");
					} else {
						intent.putExtra("video_image", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).video_image);
					}
					intent.putExtra("content", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).content);
					intent.putExtra("video_url", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).video_url);
					intent.putExtra("headImg", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).publisher_avatar_url);
					intent.putExtra("avatarName", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).publisher_name);
					intent.putExtra("publisherDescription",
							topNewsEntity.mList.get(groupPosition).mList.get(childPosition).publisher_description);
					intent.putExtra("id", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).id);
					// 判断如果是趣新闻点击是跳转到显示趣新闻界面
				} else {
					intent = new Intent(TopicActivity.this, TrendsContent.class);
					intent.putExtra("imageUrl", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).image_middle);
					intent.putExtra("isGif", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).is_gif);
					intent.putExtra("image_thumb", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).image_thumb);
					intent.putExtra("content", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).content);
					// An empty image_middle is likewise sent as "noImg".
					if (topNewsEntity.mList.get(groupPosition).mList.get(childPosition).image_middle.equals("")) {
						intent.putExtra("imageUrl", "noImg");
					} else {
						intent.putExtra("imageUrl", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).image_middle);
					}
					// Type 4 messages take avatar and name from the public_user fields, other
					// types from publisher_*, matching the row built in getChildView.
					if (topNewsEntity.mList.get(groupPosition).mList.get(childPosition).message_type == 4) {
						intent.putExtra("headImg", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).public_user_image);
						intent.putExtra("avatarName", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).public_user);
					} else {
						intent.putExtra("headImg", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).publisher_avatar_url);
						intent.putExtra("avatarName", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).publisher_name);
					}
					intent.putExtra("publisherDescription",
							topNewsEntity.mList.get(groupPosition).mList.get(childPosition).publisher_description);
				}
				// 以下是公用的传入数据
				intent.putExtra("id", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).id);
				// An empty title falls back to the content, e.g. title "" and content "abc" send
				// "abc".
				intent.putExtra(
						"title",
						topNewsEntity.mList.get(groupPosition).mList.get(childPosition).title.equals("") ? topNewsEntity.mList.get(
								groupPosition).mList.get(childPosition).content : topNewsEntity.mList.get(groupPosition).mList
								.get(childPosition).title);
				intent.putExtra("replyCount", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).reply_count);
				intent.putExtra("lightCount", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).light_count);
				intent.putExtra("origin", topNewsEntity.mList.get(groupPosition).mList.get(childPosition).origin);
				// publish_date is in seconds; multiplying by the long 1000L keeps the product
				// long, since an int product would overflow past about 2,147,483 seconds.
				intent.putExtra("publishDate",
						TimeUtile.gettime(format.format(new Date(topNewsEntity.mList.get(groupPosition).mList.get(childPosition).publish_date * 1000L))));
				startActivity(intent);

				// The transition is applied right after startActivity so it animates this launch.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				// Returning false reports the click as not consumed.
				return false;
			}
		});

		// Query parameters for the topic request; topic_id is added below.
		mParams.put("app", "voice");
		mParams.put("c", "topic");
		mParams.put("a", "get");

		// A push entity takes precedence over the topic_id string extra, and its msgId also
		// becomes topic_id for the reply paths.
		if (getIntent().getSerializableExtra("entity") != null) {
			topic_id = ((PubEntity) getIntent().getSerializableExtra("entity")).msgId;
			mParams.put("topic_id", Integer.toString(((PubEntity) getIntent().getSerializableExtra("entity")).msgId));
		} else {
			mParams.put("topic_id", intent.getStringExtra("topic_id"));
		}
		// The result comes back in onReqResponse tagged with REQ_METHOD_GET_TOPIC.
		sendRequest(HuPuRes.REQ_METHOD_GET_TOPIC, mParams, new HupuHttpHandler(this), true);
		this.setOnClickListener(R.id.btn_break);
		setOnClickListener(R.id.to_reply);
		setOnClickListener(R.id.to_share);

		// 以下为定义手势对象，监听手势动作
		initGesture();
		// The list and every row view share this listener, so a fling is detected wherever it
		// starts.
		expandableListView.setOnTouchListener(gestureListener);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Dispatches taps by view id for the ids registered in onCreate.
	 */
	@Override
	public void treatClickEvent(int id) {
		switch (id) {
		case R.id.btn_break:
			MobclickAgent.onEvent(this, "pageTapBack");
			Intent bIntent = new Intent();
			// When opened from a push entity, back opens SlidingActivity before finishing;
			// otherwise it only finishes.
			if (intent.getSerializableExtra("entity") != null) {
				bIntent.setClass(this, SlidingActivity.class);
				startActivity(bIntent);
				finish();
			} else {
				finish();
			}

			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.head_lay_comment:
			MobclickAgent.onEvent(this, "pageTapComment");
			// Builds a fresh intent, so only the listed extras go along; the topic is taken from
			// the entity id, then the topic_id string, then "id".
			Intent comIntent = new Intent(TopicActivity.this, ReplyActivity.class);
			if (intent.getSerializableExtra("entity") != null) {
				comIntent.putExtra("topic_id", Integer.toString(topic_id));
			} else {
				if (intent.getStringExtra("topic_id") != null)
					comIntent.putExtra("topic_id", intent.getStringExtra("topic_id"));
				else
					comIntent.putExtra("id", intent.getStringExtra("id"));
			}
			comIntent.putExtra("lightCount", intent.getIntExtra("lightCount", 0));
			comIntent.putExtra("replyCount", intent.getIntExtra("replyCount", 0));
			// topNewsEntity is set only by the response in onReqResponse; before it no title goes.
			comIntent.putExtra("title", topNewsEntity == null ? null : topNewsEntity.name);
			comIntent.putExtra("publishDate", intent.getStringExtra("publishDate"));
			comIntent.putExtra("origin", intent.getStringExtra("origin"));
			startActivity(comIntent);
			break;
		case R.id.to_reply:
			MobclickAgent.onEvent(this, "pageTapComment");// 友盟的统计分析
			// Unlike the header tap, this reuses the launch intent, so all its original extras,
			// including the entity, also reach ReplyActivity.
			intent.setClass(TopicActivity.this, ReplyActivity.class);
			if (intent.getSerializableExtra("entity") != null) {
				intent.putExtra("topic_id", Integer.toString(topic_id));
			} else {
				if (intent.getStringExtra("topic_id") != null)
					intent.putExtra("topic_id", intent.getStringExtra("topic_id"));
				else
					intent.putExtra("id", intent.getStringExtra("id"));
			}
			// Re-putting the counts from the same intent keeps present values and stores 0 when
			// they were absent.
			intent.putExtra("lightCount", intent.getIntExtra("lightCount", 0));
			intent.putExtra("replyCount", intent.getIntExtra("replyCount", 0));
			startActivity(intent);
			break;
		case R.id.to_share:
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			// topNewsEntity is set only by the response in onReqResponse; until then there is
			// nothing to share.
			if (topNewsEntity == null)
				break;
			// The share text embeds the topic name in a fixed sentence.
			shareIntent.putExtra(Intent.EXTRA_TEXT, "我在#示例资讯#发现一个有价值的专题：《" + topNewsEntity.name + "》 app下载地址：http://mobile.example/download/voice?r=sns");
			startActivity(Intent.createChooser(shareIntent, "分享到"));
			break;
		}
	}

	@Override
	public void onReqResponse(Object data, int method) {
		// The base class handles the response first; only the topic method is handled here.
		super.onReqResponse(data, method);
		if (HuPuRes.REQ_METHOD_GET_TOPIC == method) {
			topNewsEntity = (TopicEntity) data;

			// 进行专题预览图片的加载和文字内容的显示
			fb.configLoadingImage(R.drawable.focus_img_bg);
			fb.display((ImageView) topicTopview.findViewById(R.id.topic_image), topNewsEntity.large_img);
			((TextView) topicTopview.findViewById(R.id.topic_title)).setText(topNewsEntity.name);
			((TextView) topicTopview.findViewById(R.id.content)).setText("        " + topNewsEntity.description);

			// With no groups the list shows only the header.
			if (topNewsEntity.mList != null) {
				// Each response, including one requested by onNewIntent, builds a new adapter that
				// replaces the old one.
				viewAdapter = new ExpandableAdapter(LayoutInflater.from(this), topNewsEntity.mList);
				expandableListView.setAdapter(viewAdapter);
				// Every group is expanded so all rows show without tapping a header.
				for (int i = 0; i < topNewsEntity.mList.size(); i++) {
					expandableListView.expandGroup(i);
				}
				viewAdapter.notifyDataSetChanged();

			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key's down action is handled here; the event still goes to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// For a push launch the launch intent is retargeted to SlidingActivity as a new task,
			// keeping its extras; this branch does not call finish.
			if (intent.getSerializableExtra("entity") != null) {
				intent.setClass(this, SlidingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				finish();
			}

			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holder for a group header's title view, kept as the view's tag so a recycled header skips
	 * findViewById.
	 */
	private class Group {
		TextView txtTitle;
	}

	/**
	 * 完全体的声音
	 * 
	 */
	class FullNews {
		/**
		 * Holder for message_type 1 rows in voice groups, filled by initFullNews.
		 */
		TextView title, publishDate, origin, content;
		ImageView previewImg;
		String imageUrl, id, detailContent;
		int replyCount, lightCount;

	}

	/**
	 * 趣新闻的分组
	 * 
	 */
	class TrendsNews {
		/**
		 * Holder for trend rows and timeline rows; initTrendsNews and initTimeLineTrendsNews fill
		 * the same fields from different layouts.
		 */
		TextView title, avatarName, avatarFrom, publishDate, origin;
		ImageView previewImg, avatarImg;
		String id, imageUrl, detailContent;
		int replyCount, lightCount;
	}

	/**
	 * Holder for message_type 5 rows in voice groups.
	 */
	class SpeechNews {

		String id;
		TextView origin, content, publishDate, avatarName;
		int replyCount, lightCount;
	}

	/**
	 * Holder for rows in newslist groups, which show only a title.
	 */
	class NewsList {
		TextView title;
	}

	/**
	 * Set in onReqResponse.
	 */
	private ExpandableAdapter viewAdapter;

	/**
	 * Each init method inflates a new row layout, binds the holder's views and stores the holder
	 * as the row's tag.
	 */
	private View initFullNews(FullNews fullNews) {
		View content = inflater.inflate(R.layout.news_full_child, null, false);
		fullNews.title = (TextView) content.findViewById(R.id.news_title);
		fullNews.publishDate = (TextView) content.findViewById(R.id.before_time);
		fullNews.origin = (TextView) content.findViewById(R.id.origin_from);
		fullNews.previewImg = (ImageView) content.findViewById(R.id.news_img);
		content.setTag(fullNews);
		return content;

	}

	private View initTrendsNews(TrendsNews trendsNews) {
		View content = inflater.inflate(R.layout.news_trends_child, null, false);
		trendsNews.title = (TextView) content.findViewById(R.id.news_title);
		trendsNews.avatarImg = (ImageView) content.findViewById(R.id.avatar_img);
		trendsNews.avatarName = (TextView) content.findViewById(R.id.avatar_name);
		trendsNews.avatarFrom = (TextView) content.findViewById(R.id.avatar_from);
		trendsNews.publishDate = (TextView) content.findViewById(R.id.before_time);
		trendsNews.origin = (TextView) content.findViewById(R.id.origin_from);
		trendsNews.previewImg = (ImageView) content.findViewById(R.id.row_icon);
		content.setTag(trendsNews);
		return content;
	}

	private View initTimeLineTrendsNews(TrendsNews trendsNews) {
		View content = inflater.inflate(R.layout.timeline_news_child, null, false);
		trendsNews.title = (TextView) content.findViewById(R.id.news_title);
		trendsNews.avatarImg = (ImageView) content.findViewById(R.id.avatar_img);
		trendsNews.avatarName = (TextView) content.findViewById(R.id.avatar_name);
		trendsNews.avatarFrom = (TextView) content.findViewById(R.id.avatar_from);
		// The timeline layout holds its date in R.id.time instead of R.id.before_time.
		trendsNews.publishDate = (TextView) content.findViewById(R.id.time);
		trendsNews.origin = (TextView) content.findViewById(R.id.origin_from);
		trendsNews.previewImg = (ImageView) content.findViewById(R.id.row_icon);
		content.setTag(trendsNews);
		return content;
	}

	private View initNewsList(NewsList newsList) {
		View content = inflater.inflate(R.layout.newslist_child, null, false);
		newsList.title = (TextView) content.findViewById(R.id.title);
		content.setTag(newsList);
		return content;
	}

	private View initSpeechNews(SpeechNews speechNews) {
		View content = inflater.inflate(R.layout.speech_full_child, null, false);
		speechNews.content = (TextView) content.findViewById(R.id.news_content);
		speechNews.avatarName = (TextView) content.findViewById(R.id.avatar_name);
		speechNews.publishDate = (TextView) content.findViewById(R.id.before_time);
		speechNews.origin = (TextView) content.findViewById(R.id.origin_from);
		content.setTag(speechNews);
		return content;
	}

	/**
	 * Holds the entity's group list by reference; each group's type decides the row layout of its
	 * children.
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {
		List<MessageList> groups;
		LayoutInflater layoutInflater;

		public ExpandableAdapter(LayoutInflater layoutInflater, List<MessageList> groups) {
			this.groups = groups;
			this.layoutInflater = layoutInflater;
		}

		// 重写ExpandableListAdapter中的各个方法

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// A group whose message list is null reports an empty string as its child.
			return groups.get(groupPosition).mList == null ? "" : groups.get(groupPosition).mList.get(childPosition).content;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The child position is its id; hasStableIds returns false, so the list does not rely
			// on ids across changes.
			return childPosition;
		}

		/**
		 * Ignores the recycled convertView and inflates a new row on every call; all four holders
		 * are created, but only the one matching the branch is filled.
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			FullNews fullNews = new FullNews();

			TrendsNews trendsNews = new TrendsNews();
			SpeechNews speechNews = new SpeechNews();
			NewsList newsList = new NewsList();
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// 判断如果是时间轴的新闻
			if (groups.get(groupPosition).type.equals("timeline")) {
				// Timeline rows show an absolute "HH:mm MM.dd" time and skip TimeUtile.gettime,
				// which every other branch applies. Their pattern stays local, so the shared field
				// keeps the full one that the child click's date needs.
				SimpleDateFormat format = new SimpleDateFormat("HH:mm MM.dd");
				// Timeline rows load the avatar but not the preview image; the preview view only
				// shows or hides.
				convertView = initTimeLineTrendsNews(trendsNews);
				trendsNews.title.setText(groups.get(groupPosition).mList.get(childPosition).content);
				fb.display(trendsNews.avatarImg, groups.get(groupPosition).mList.get(childPosition).publisher_avatar_url);
				trendsNews.avatarName.setText(groups.get(groupPosition).mList.get(childPosition).publisher_name);
				trendsNews.avatarFrom.setText(groups.get(groupPosition).mList.get(childPosition).publisher_description);
				trendsNews.publishDate.setText(format.format(new Date(groups.get(groupPosition).mList.get(childPosition).publish_date * 1000L)));
				trendsNews.origin.setText(groups.get(groupPosition).mList.get(childPosition).origin);
				trendsNews.id = groups.get(groupPosition).mList.get(childPosition).id;
				trendsNews.replyCount = groups.get(groupPosition).mList.get(childPosition).reply_count;
				trendsNews.lightCount = groups.get(groupPosition).mList.get(childPosition).light_count;
				trendsNews.detailContent = groups.get(groupPosition).mList.get(childPosition).detail_content;
				// INVISIBLE keeps the preview's space in the layout, so rows without an image keep
				// the same shape.
				if (!groups.get(groupPosition).mList.get(childPosition).image_middle.equals("")) {

					trendsNews.previewImg.setVisibility(View.VISIBLE);
				} else {

					trendsNews.previewImg.setVisibility(View.INVISIBLE);
				}

				// 判断如果是声音那么进行子项的初始化
			} else if (groups.get(groupPosition).type.equals("voice")) { // 声音类的子项包含了一些头像来源
				// In voice groups, message_type 1 uses the full layout, 5 the speech layout, and
				// any other value the trend layout.
				if (groups.get(groupPosition).mList.get(childPosition).message_type == 1) {
					convertView = initFullNews(fullNews);
					fullNews.title.setText(groups.get(groupPosition).mList.get(childPosition).title);
					// The date is formatted with the full pattern and then passed to
					// TimeUtile.gettime for display.
					fullNews.publishDate.setText(TimeUtile.gettime(format.format(new Date(groups.get(groupPosition).mList.get(childPosition).publish_date * 1000L))));
					fullNews.origin.setText(groups.get(groupPosition).mList.get(childPosition).origin);
					fullNews.id = groups.get(groupPosition).mList.get(childPosition).id;
					fullNews.replyCount = groups.get(groupPosition).mList.get(childPosition).reply_count;
					fullNews.lightCount = groups.get(groupPosition).mList.get(childPosition).light_count;
					fullNews.detailContent = groups.get(groupPosition).mList.get(childPosition).detail_content;
					fb.display(fullNews.previewImg, groups.get(groupPosition).mList.get(childPosition).image_thumb);
				} else if (groups.get(groupPosition).mList.get(childPosition).message_type == 5) {
					convertView = initSpeechNews(speechNews);

					speechNews.publishDate.setText(TimeUtile.gettime(format.format(new Date(groups.get(groupPosition).mList.get(childPosition).publish_date * 1000L))));

					speechNews.origin.setText(groups.get(groupPosition).mList.get(childPosition).origin);
					speechNews.id = groups.get(groupPosition).mList.get(childPosition).id;
					speechNews.replyCount = groups.get(groupPosition).mList.get(childPosition).reply_count;
					speechNews.lightCount = groups.get(groupPosition).mList.get(childPosition).light_count;
					// The speaker's name is shown after a "--" prefix.
					speechNews.avatarName.setText("--" + groups.get(groupPosition).mList.get(childPosition).public_user);
					speechNews.content.setText(groups.get(groupPosition).mList.get(childPosition).content);
				} else {
					convertView = initTrendsNews(trendsNews);
					trendsNews.title.setText(groups.get(groupPosition).mList.get(childPosition).content);
					if (groups.get(groupPosition).mList.get(childPosition).message_type == 4) {
						fb.display(trendsNews.avatarImg, groups.get(groupPosition).mList.get(childPosition).public_user_image);
						trendsNews.avatarName.setText(groups.get(groupPosition).mList.get(childPosition).public_user);
					} else {
						fb.display(trendsNews.avatarImg, groups.get(groupPosition).mList.get(childPosition).publisher_avatar_url);
						trendsNews.avatarName.setText(groups.get(groupPosition).mList.get(childPosition).publisher_name);
					}
					trendsNews.avatarFrom.setText(groups.get(groupPosition).mList.get(childPosition).publisher_description);
					trendsNews.publishDate.setText(TimeUtile.gettime(format.format(new Date(groups.get(groupPosition).mList.get(childPosition).publish_date * 1000L))));
					trendsNews.origin.setText(groups.get(groupPosition).mList.get(childPosition).origin);
					trendsNews.id = groups.get(groupPosition).mList.get(childPosition).id;

					trendsNews.replyCount = groups.get(groupPosition).mList.get(childPosition).reply_count;
					trendsNews.lightCount = groups.get(groupPosition).mList.get(childPosition).light_count;
					trendsNews.detailContent = groups.get(groupPosition).mList.get(childPosition).detail_content;
					// The preview is chosen in order: the video icon for type 3, then the gif icon
					// for type 2 with is_gif, then shown when image_middle is non-empty, otherwise
					// hidden.
					if (groups.get(groupPosition).mList.get(childPosition).message_type == 3) {
						// Clearing the drawable lets the icon set as background show through.
						trendsNews.previewImg.setImageDrawable(null);
						trendsNews.previewImg.setBackgroundResource(R.drawable.video_icon);
						trendsNews.previewImg.setVisibility(View.VISIBLE);
					} else if (groups.get(groupPosition).mList.get(childPosition).message_type == 2 && groups.get(groupPosition).mList.get(childPosition).is_gif) {

						trendsNews.previewImg.setImageDrawable(null);
						trendsNews.previewImg.setBackgroundResource(R.drawable.gif_icon);
						trendsNews.previewImg.setVisibility(View.VISIBLE);
					} else if (!groups.get(groupPosition).mList.get(childPosition).image_middle.equals("")) {

						trendsNews.previewImg.setVisibility(View.VISIBLE);

					} else {

						trendsNews.previewImg.setVisibility(View.INVISIBLE);
					}
				}

			} else if (groups.get(groupPosition).type.equals("newslist")) { // 新闻列表的样式
				convertView = initNewsList(newsList);
				// Titles are shown after a "-" prefix.
				newsList.title.setText("-" + groups.get(groupPosition).mList.get(childPosition).title);
			}
			// Rows get the gesture listener too, so a fling that starts on a row still reaches the
			// detector.
			convertView.setOnTouchListener(gestureListener);
			return convertView;

		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A null message list counts as no children.
			return groups.get(groupPosition).mList == null ? 0 : groups.get(groupPosition).mList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition).title;
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Every group reports id 0.
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			String title = groups.get(groupPosition).title;
			Group group;
			// Unlike child rows, group headers reuse convertView and take their holder back from
			// the tag.
			if (convertView == null) {
				convertView = (LinearLayout) layoutInflater.inflate(R.layout.topic_group, null);
				group = new Group();
				group.txtTitle = (TextView) convertView.findViewById(R.id.message_title);
				convertView.setTag(group);
			} else {
				group = (Group) convertView.getTag();
			}
			group.txtTitle.setText(title);
			convertView.setOnTouchListener(gestureListener);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true lets every child row fire onChildClick.
			return true;
		}

	}

	/**
	 * 这个Activity中实现类手势监听方法的编写
	 * 
	 */

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// The speed threshold scales with screen width: 300 px/s at a width of 480 and 675
			// px/s at 1080. The fling must also be mostly horizontal, e.g. vx 800 with vy 200
			// passes because 800 > 600.
			if (velocityX >= 300 * (HuPuApp.WINDOWS_WIDTH / 480f) && Math.abs(velocityX) > Math.abs(3 * velocityY)) {
				MobclickAgent.onEvent(TopicActivity.this, "pageSwipeRight"); // 向右手势的时候增加用户滑动
				TopicActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			// A leftward fling opens ReplyActivity through the launch intent, the same way as the
			// reply button.
			if (velocityX <= -300 * (HuPuApp.WINDOWS_WIDTH / 480f) && Math.abs(velocityX) > Math.abs(3 * velocityY)) {
				MobclickAgent.onEvent(TopicActivity.this, "pageSwipeLeft");
				// As with the reply button, the push entity's topic comes first, then the topic_id
				// string and "id".
				intent.setClass(TopicActivity.this, ReplyActivity.class);
				if (intent.getSerializableExtra("entity") != null) {
					intent.putExtra("topic_id", Integer.toString(topic_id));
				} else if (intent.getStringExtra("topic_id") != null) {
					intent.putExtra("topic_id", intent.getStringExtra("topic_id"));
				} else {
					intent.putExtra("id", intent.getStringExtra("id"));
				}
				intent.putExtra("lightCount", intent.getIntExtra("lightCount", 0));
				intent.putExtra("replyCount", intent.getIntExtra("replyCount", 0));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

			// The base implementation returns false, so the handled fling is not reported as
			// consumed.
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Reporting a confirmed single tap as handled.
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
	 * 手势类的监听事件
	 */
	private void initGesture() {
		// The touch listener forwards each event to the detector; when the detector returns true,
		// the touched view skips its own handling of that event.
		gesture = new GestureDetector(this, new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gesture.onTouchEvent(event);
			}
		};

	}

	/**
	 * 当Activity中的启动模式是singletop的时候原有的activity不会消失，跳转到onNewIntent方法里边
	 * 
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Only an intent carrying a push entity reloads the topic; any other new intent is ignored
		// and the stored intent is kept.
		super.onNewIntent(intent);
		if (intent.getSerializableExtra("entity") != null) {
			// The parameters are cleared so no stale topic_id from the previous request remains.
			mParams.clear();
			mParams.put("app", "voice");
			mParams.put("c", "topic");
			mParams.put("a", "get");
			// The new intent replaces the launch intent, so the reply and back paths follow the
			// new entity as topic_id does.
			this.intent = intent;
			topic_id = ((PubEntity) intent.getSerializableExtra("entity")).msgId;
			mParams.put("topic_id", Integer.toString(((PubEntity) intent.getSerializableExtra("entity")).msgId));
			sendRequest(HuPuRes.REQ_METHOD_GET_TOPIC, mParams, new HupuHttpHandler(this), true);

		}
	}
}
