/*
 * Builds the home screen list: a ViewPager of focus items sits in the list's header, headline rows
 * fill the list, and a footer shows while the next page loads. This class only asks
 * SlidingActivity to send requests, from request and from the scroll listener; setFocusDate and
 * setDate then show whatever focus_data and top_data hold when they are called. HuPuApp.IS_REFRESH
 * is set before each request, since it decides whether the reply replaces or extends the lists. A
 * tap on a row or on a focus page goes through openItem, which picks the detail screen from the
 * item's topic and message_type.
 */
package com.welrozo.voice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.welrozo.voice.data.FocusNewsEntity;
import com.welrozo.voice.data.NewsEntity;
import com.welrozo.voice.data.NewsList;
import com.welrozo.voice.data.TopNewsEntity;
import com.welrozo.voice.utile.TimeUtile;
import com.welrozo.voice.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

/**
 * The home tab: the focus items (21) in a pager above the headline list (22). SlidingActivity sends
 * both requests and binds the replies through setFocusDate and setDate.
 */
public class HomeListFragment extends Fragment {

	/** Read by SlidingActivity before this fragment is shown, so it exists from construction. */
	public NewsList top_data = new NewsList(NewsList.TYPE_TOP_NEWS);
	public NewsList focus_data;
	public MyListView listView;
	/**
	 * Static, so every instance shares it and it outlives the view. Reaching the bottom asks for
	 * more only while it is true, and clears it while asking, so a second idle event cannot send a
	 * second request.
	 */
	public static boolean isloarMore = true;
	HomeListAdapter mListAdapter;
	ViewPager focusPager;
	TextView focusTitle;
	/**
	 * Three dots for the focus pager; showFocus hides the ones past the number of items, and items
	 * beyond three get no dot.
	 */
	ImageView[] focusSelect = new ImageView[3];
	LinearLayout footView;
	FinalBitmap fb;
	/**
	 * Turns publish_date into the text that TimeUtile.gettime takes; openItem and the adapter both
	 * use it, from main-thread callbacks.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public HomeListFragment() {
		// Gives top_data a list at once, so the size checks in onCreateView and the scroll
		// listener never meet null.
		top_data.mList = new LinkedList<NewsEntity>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.home_list_layout, null);
		View focusView = inflater.inflate(R.layout.focus_layout, null);
		focusPager = (ViewPager) focusView.findViewById(R.id.focus_pager);
		focusTitle = (TextView) focusView.findViewById(R.id.focus_title);
		focusSelect[0] = (ImageView) focusView.findViewById(R.id.focus_select01);
		focusSelect[1] = (ImageView) focusView.findViewById(R.id.focus_select02);
		focusSelect[2] = (ImageView) focusView.findViewById(R.id.focus_select03);
		footView = (LinearLayout) inflater.inflate(R.layout.foot, null);
		// create returns one shared loader, so these placeholders also apply to every other user
		// of that instance until someone configures it again.
		fb = FinalBitmap.create(getActivity(), HuPuRes.getCahePath(getActivity()));
		fb.configLoadingImage(R.drawable.top_img_bg);
		fb.configLoadfailImage(R.drawable.top_img_bg);
		mListAdapter = new HomeListAdapter(getActivity());
		listView = (MyListView) mView.findViewById(R.id.homeListview);
		// The header and footer are added before setAdapter, which older Android versions require.
		listView.addHeaderView(focusView);
		listView.addFooterView(footView);
		// Kept hidden until a next-page request shows it; setDate hides it again when the rows
		// arrive.
		footView.setVisibility(View.GONE);
		listView.setAdapter(mListAdapter);
		mView.findViewById(R.id.showLeft).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((SlidingActivity) getActivity()).showLeft();
			}
		});
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				MobclickAgent.onEvent(getActivity(), "listSwipeDown");
				// Empties both lists in sendRequest(22), so the reply is taken as a whole new page.
				HuPuApp.IS_REFRESH = true;
				request();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				MyListView.firstItemIndex = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// At rest on the last row: ask for the page after the rows already shown.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
						&& isloarMore && top_data.mList.size() > 0) {
					isloarMore = false;
					MobclickAgent.onEvent(getActivity(), "listSwipeUp");
					footView.setVisibility(View.VISIBLE);
					((TextView) footView.findViewById(R.id.head_tipsTextView)).setText("正在加载");
					((ImageView) footView.findViewById(R.id.head_arrowImageView)).setVisibility(View.INVISIBLE);
					((ProgressBar) footView.findViewById(R.id.foot_progressBar)).setVisibility(View.VISIBLE);
					// Left false so the lists already loaded are not emptied and the reply adds to
					// them.
					HuPuApp.IS_REFRESH = false;
					((SlidingActivity) getActivity()).sendRequest(HuPuRes.REQ_METHOD_GET_TOP, "", "20", "", String.valueOf(top_data.mList.size()), false);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The refresh header and the focus header come before the rows.
				int index = pos - listView.getHeaderViewsCount();
				// The bounds drop taps on the headers, where index is negative, and on the footer,
				// where index equals the row count. Example: with two headers and 20 rows,
				// position 2 opens row 0 and position 22 (the footer) is ignored.
				if (index >= 0 && index < mListAdapter.getCount()) {
					openItem((NewsEntity) mListAdapter.getItem(index));
				}
			}
		});
		// Opening with no headlines (first start, or back from a tag list) asks for them; otherwise
		// what was loaded is shown again.
		if (top_data.mList.size() == 0) {
			// A first load is not a refresh, so nothing is emptied before the reply.
			HuPuApp.IS_REFRESH = false;
			request();
		} else {
			// Re-binds the data kept from the last visit, because the views inflated above are new
			// and empty.
			setFocusDate();
			setDate();
		}
		return mView;
	}

	/** Asks for the focus items and the first page of headlines. */
	private void request() {
		((SlidingActivity) getActivity()).sendRequest(HuPuRes.REQ_METHOD_GET_FOCUS, "", "", "", "", false);
		((SlidingActivity) getActivity()).sendRequest(HuPuRes.REQ_METHOD_GET_TOP, "", "20", "", "", false);
	}

	/**
	 * Hands the adapter the list object itself, so rows added to top_data.mList later show on the
	 * next notify; hiding the footer ends the loading state.
	 */
	public void setDate() {
		mListAdapter.setData(top_data.mList);
		mListAdapter.notifyDataSetChanged();
		footView.setVisibility(View.GONE);
	}

	public void setFocusDate() {
		// Until the focus reply is in, an empty list gives a pager with no pages and a blank
		// title.
		final LinkedList<NewsEntity> items = (focus_data == null || focus_data.mList == null) ? new LinkedList<NewsEntity>() : focus_data.mList;
		// A new adapter on every call replaces all pages, so repeated calls never mix old and new
		// items.
		focusPager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return items.size();
			}

			public Object instantiateItem(ViewGroup container, int position) {
				final NewsEntity entity = items.get(position);
				ImageView img = new ImageView(container.getContext());
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				img.setImageResource(R.drawable.focus_img_bg);
				// A non-zero "no_map_setting" keeps the grey background and downloads nothing;
				// display checks the same flag as well.
				if (SharedPreferencesMgr.getInt("no_map_setting", 0) == 0) {
					// Focus items show their focus_cover; any other entity falls back to
					// image_thumb.
					fb.display(img, entity instanceof FocusNewsEntity ? ((FocusNewsEntity) entity).focus_cover : entity.image_thumb);
				}
				img.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openItem(entity);
					}
				});
				// The view itself is the page key, which is why isViewFromObject compares by
				// identity.
				container.addView(img);
				return img;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		focusPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				showFocus(items, position);
			}
		});
		// onPageSelected does not fire for the page shown first, so page 0's title and dot are set
		// here.
		showFocus(items, 0);
	}

	/** Shows the title of the focus item at position and marks its dot. */
	private void showFocus(LinkedList<NewsEntity> items, int position) {
		// Any position past the list, such as 0 with no items, clears the title.
		if (position < items.size()) {
			NewsEntity entity = items.get(position);
			// A focus item with an empty focus_title shows the entity's own title instead.
			focusTitle.setText(entity instanceof FocusNewsEntity && !((FocusNewsEntity) entity).focus_title.equals("") ? ((FocusNewsEntity) entity).focus_title : entity.title);
		} else {
			focusTitle.setText("");
		}
		for (int i = 0; i < focusSelect.length; i++) {
			// Example: with 2 items at position 1, dots 0 and 1 show, dot 2 is gone, and only dot
			// 1 gets the selected image.
			focusSelect[i].setVisibility(i < items.size() ? View.VISIBLE : View.GONE);
			focusSelect[i].setImageResource(i == position ? R.drawable.focus_select : R.drawable.focus_no_select);
		}
	}

	/** The topic of a focus or headline item, or "" when it is a single message. */
	static String topicId(NewsEntity entity) {
		// Only TopNewsEntity and FocusNewsEntity carry a topic; a null topic_id is treated the
		// same as none.
		String topicId = null;
		if (entity instanceof TopNewsEntity) {
			topicId = ((TopNewsEntity) entity).topic_id;
		} else if (entity instanceof FocusNewsEntity) {
			topicId = ((FocusNewsEntity) entity).topic_id;
		}
		return topicId == null ? "" : topicId;
	}

	/**
	 * Opens a topic in TopicActivity, and a message in its detail screen as ListFragment does; both
	 * get the counts, origin and date that the screens hand on to ReplyActivity.
	 */
	void openItem(NewsEntity entity) {
		SlidingActivity activity = (SlidingActivity) getActivity();
		Intent intent;
		// The topic test comes first, so an item with a topic opens TopicActivity whatever its
		// message_type.
		if (!topicId(entity).equals("")) {
			MobclickAgent.onEvent(activity, "listTapNews");
			intent = new Intent(activity, TopicActivity.class);
			intent.putExtra("topic_id", topicId(entity));
		} else if (entity.message_type == 1) {
			MobclickAgent.onEvent(activity, "listTapNews");
			intent = new Intent(activity, FullContent.class);
			intent.putExtra("imageUrl", entity.image_thumb);
			intent.putExtra("detailContent", entity.detail_content);
			intent.putExtra("title", entity.title);
		} else if (entity.message_type == 3) {
			MobclickAgent.onEvent(activity, "listTapMessage");
			intent = new Intent(activity, VideoContent.class);
			// An empty cover is sent as "noImg" rather than "".
			intent.putExtra("video_image", entity.video_image.equals("") ? "noImg" : entity.video_image);
			intent.putExtra("content", entity.content);
			intent.putExtra("video_url", entity.video_url);
			intent.putExtra("headImg", entity.publisher_avatar_url);
			intent.putExtra("avatarName", entity.publisher_name);
			intent.putExtra("publisherDescription", entity.publisher_description);
		} else {
			MobclickAgent.onEvent(activity, "listTapMessage");
			intent = new Intent(activity, TrendsContent.class);
			intent.putExtra("imageUrl", entity.image_middle.equals("") ? "noImg" : entity.image_middle);
			intent.putExtra("content", entity.content);
			intent.putExtra("isGif", entity.is_gif);
			intent.putExtra("image_thumb", entity.image_thumb);
			// Type 4 items carry their author in public_user and public_user_image instead of the
			// publisher fields.
			intent.putExtra("headImg", entity.message_type == 4 ? entity.public_user_image : entity.publisher_avatar_url);
			intent.putExtra("avatarName", entity.message_type == 4 ? entity.public_user : entity.publisher_name);
			intent.putExtra("publisherDescription", entity.publisher_description);
		}
		intent.putExtra("id", entity.id);
		intent.putExtra("replyCount", entity.reply_count);
		intent.putExtra("lightCount", entity.light_count);
		intent.putExtra("origin", entity.origin);
		// publish_date is in seconds; multiplying by 1000L keeps the product a long, since
		// 1,400,000,000 × 1000 would overflow an int.
		intent.putExtra("publishDate", TimeUtile.gettime(format.format(new Date(entity.publish_date * 1000L))));
		startActivity(intent);
		// The slide-in animation is set on the activity right after startActivity.
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Headline rows: articles and topics in home_page_list (a topic shows its cover, title and intro
	 * and the topic mark), other messages in news_trends_image.
	 */
	class HomeListAdapter extends BaseListAdapter<NewsEntity> {

		public HomeListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int pos, View content, ViewGroup parent) {
			NewsEntity entity = (NewsEntity) getItem(pos);
			boolean isTopic = !topicId(entity).equals("");
			// Topics and type 1 articles use home_page_list; all other messages use
			// news_trends_image.
			int layout = (isTopic || entity.message_type == 1) ? R.layout.home_page_list : R.layout.news_trends_image;
			// Both layouts share one view type, so a recycled row is reused only when its tag
			// holds the same layout id; otherwise a fresh row is inflated.
			if (content == null || !Integer.valueOf(layout).equals(content.getTag())) {
				content = mInflater.inflate(layout, null, false);
				content.setTag(layout);
			}
			boolean showImage = SharedPreferencesMgr.getInt("no_map_setting", 0) == 0;
			((TextView) content.findViewById(R.id.before_time)).setText(TimeUtile.gettime(format.format(new Date(entity.publish_date * 1000L))));
			((TextView) content.findViewById(R.id.origin_from)).setText(entity.origin);
			ImageView icon = (ImageView) content.findViewById(R.id.row_icon);
			if (layout == R.layout.home_page_list) {
				// top is read only when isTopic is true.
				TopNewsEntity top = isTopic ? (TopNewsEntity) entity : null;
				((TextView) content.findViewById(R.id.news_title)).setText(isTopic ? top.top_title : entity.title);
				((TextView) content.findViewById(R.id.news_content)).setText(isTopic ? top.top_intro : entity.content);
				content.findViewById(R.id.topic_view).setVisibility(isTopic ? View.VISIBLE : View.GONE);
				showCount(content, R.id.light_content, R.id.light_view, entity.light_count);
				showCount(content, R.id.comment_content, R.id.comment_view, entity.reply_count);
				// A recycled row may still show the previous row's picture, so the placeholder
				// goes first and stays when images are off.
				icon.setImageResource(R.drawable.top_img_bg);
				if (showImage) {
					fb.display(icon, isTopic ? top.top_cover : entity.image_thumb);
				}
			} else {
				((TextView) content.findViewById(R.id.news_title)).setText(entity.content);
				ImageView avatar = (ImageView) content.findViewById(R.id.avatar_img);
				if (showImage) {
					fb.display(avatar, entity.message_type == 4 ? entity.public_user_image : entity.publisher_avatar_url);
				}
				((TextView) content.findViewById(R.id.avatar_name)).setText(entity.message_type == 4 ? entity.public_user : entity.publisher_name);
				((TextView) content.findViewById(R.id.avatar_from)).setText(entity.publisher_description);
				// Clears the foreground image so only the badge set as background shows.
				icon.setImageDrawable(null);
				if (entity.message_type == 3) {
					icon.setBackgroundResource(R.drawable.video_icon);
				} else if (entity.is_gif) {
					icon.setBackgroundResource(R.drawable.gif_icon);
				} else {
					icon.setBackgroundResource(R.drawable.have_picture);
				}
				// The badge shows for videos, GIFs and messages with a middle image; INVISIBLE
				// rather than GONE keeps the row's layout the same.
				icon.setVisibility(entity.message_type == 3 || entity.is_gif || (entity.image_middle != null && !entity.image_middle.equals("")) ? View.VISIBLE : View.INVISIBLE);
			}
			return content;
		}

		/** A count and its icon show only when the count is not 0. */
		private void showCount(View content, int textId, int iconId, int count) {
			((TextView) content.findViewById(textId)).setText(Integer.toString(count));
			content.findViewById(textId).setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
			content.findViewById(iconId).setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
