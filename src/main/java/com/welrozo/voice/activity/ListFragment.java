/*
 * Shows a paged news list that can be pulled down to refresh, and opens a detail screen for a
 * tapped row; the rows come from the NewsList that the hosting SlidingActivity puts in tag_data.
 * onCreateView builds the views and the pull and tap listeners, then onActivityCreated calls
 * setDate, which loads tag_data.mList into the adapter and installs the scroll listener that asks
 * for the next page. Refresh and load-more both go through SlidingActivity.sendRequest with a page
 * size of "20". The app's IS_CATEGORY flag picks the category request or the tag request. The
 * offset is "" for a refresh and the current row count for a further page. tag_data must be set
 * before setDate runs, since it is read with no null check.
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
import com.welrozo.voice.data.NewsEntity;
import com.welrozo.voice.data.NewsList;
import com.welrozo.voice.utile.TimeUtile;
import com.welrozo.voice.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ListFragment extends Fragment {

	/**
	 * Shared by the list, the tap handler and setDate; list positions run one ahead of adapter
	 * positions, as the tap handler's pos - 1 shows.
	 */
	TagListAdapter mListAdapter ;
	ImageButton showLeft,showRight;
	private SimpleDateFormat format;
	/**
	 * Filled from outside this file; its mList supplies the rows, the footer test and the offset
	 * for the next page.
	 */
	NewsList tag_data;
	TextView voiceTitle;
	boolean isHere = false;
	MyListView listView;
	public static boolean isloarMore = true;
	/**
	 * Load-more footer; it stays GONE until a scroll reaches the end of a list whose row count is
	 * a full page.
	 */
	public LinearLayout footView;
	private int lastVisiblePosition = 0,lastVisiblePositionY = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Turns a publish time in milliseconds into text for TimeUtile.gettime; both the tap
		// handler and the adapter rows use it.
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		footView = (LinearLayout)inflater.inflate(R.layout.foot,null);
		View mView = inflater.inflate(R.layout.list_layout, null);
		showLeft = (ImageButton)mView.findViewById(R.id.showLeft);
		voiceTitle = (TextView)mView.findViewById(R.id.voice_title);
		mListAdapter = new TagListAdapter(getActivity());
		listView = (MyListView)mView.findViewById(R.id.newsListview);
		listView.setAdapter(mListAdapter);
		listView.setAdapter(mListAdapter);
		// The footer is added after the adapter and starts hidden; only the scroll listener makes
		// it visible.
		listView.addFooterView(footView);
		footView.setVisibility(View.GONE);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            public void onRefresh() {    
            	
            	// The task sleeps one second off the UI thread, then onPostExecute sends the
            	// request and closes the pull header on the UI thread. onRefreshComplete is called
            	// right after the request is sent, not when its response arrives.
            	new AsyncTask<Void, Void, Void>() {
					protected Void doInBackground(Void... params) {

							try {
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
						
						
						return null;
					}
					
					protected void onPostExecute(Void result) {
						// Left during the wait: the fragment has no activity to send the request.
						if(getActivity() == null){
							return;
						}
						MobclickAgent.onEvent((SlidingActivity)getActivity(), "listSwipeDown");
						((SlidingActivity)getActivity()).mApp.IS_REFRESH = true;
				if(((SlidingActivity)getActivity()).mApp.IS_CATEGORY){
					((SlidingActivity)getActivity()).sendRequest(HuPuRes.REQ_METHOD_GET_NEWS_BY_CATEGORY, "", "20", ((SlidingActivity)getActivity()).mApp.CATEGORY_ID, "", false);
				}else{
					((SlidingActivity)getActivity()).sendRequest(HuPuRes.REQ_METHOD_GET_NEWS_BY_TAG_ID, "", "20", ((SlidingActivity)getActivity()).mApp.TAG_ID, "", false);
				}
						listView.onRefreshComplete();
					}

				}.execute(new Void[]{});
            	
            }
        });
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The load-more footer comes after the last row: a tap on it opens nothing.
				if(pos - 1 >= mListAdapter.getCount()){
					return;
				}
				Intent intent;
				// message_type 1 opens FullContent, 3 opens VideoContent, and any other value,
				// such as 2 or 4, opens TrendsContent. For example, a type 2 gif row with an empty
				// image_middle sends imageUrl "noImg" and isGif true.
				if(((NewsEntity)mListAdapter.getItem(pos - 1)).message_type==1){
					MobclickAgent.onEvent((SlidingActivity)getActivity(), "listTapNews");
					intent = new Intent((SlidingActivity)getActivity(),FullContent.class);
					intent.putExtra("imageUrl", ((NewsEntity)mListAdapter.getItem(pos - 1)).image_thumb);
					intent.putExtra("detailContent", ((NewsEntity)mListAdapter.getItem(pos - 1)).detail_content);
					intent.putExtra("title", ((NewsEntity)mListAdapter.getItem(pos - 1)).title);
				}else if(((NewsEntity)mListAdapter.getItem(pos - 1)).message_type==3){
					MobclickAgent.onEvent((SlidingActivity)getActivity(), "listTapMessage");
					intent = new Intent((SlidingActivity)getActivity(),VideoContent.class);
					intent.putExtra("video_image", ((NewsEntity)mListAdapter.getItem(pos - 1)).video_image);
					// An empty video_image is replaced by the "noImg" marker, which overwrites the
					// value put just above.
					if(!((NewsEntity)mListAdapter.getItem(pos - 1)).video_image.equals("")){
						intent.putExtra("video_image", ((NewsEntity)mListAdapter.getItem(pos - 1)).video_image);
					}else{
						intent.putExtra("video_image", "noImg");
					}
					intent.putExtra("content", ((NewsEntity)mListAdapter.getItem(pos - 1)).content);
					intent.putExtra("video_url", ((NewsEntity)mListAdapter.getItem(pos - 1)).video_url);
					intent.putExtra("headImg", ((NewsEntity)mListAdapter.getItem(pos - 1)).publisher_avatar_url);
					intent.putExtra("avatarName", ((NewsEntity)mListAdapter.getItem(pos - 1)).publisher_name);
					intent.putExtra("publisherDescription", ((NewsEntity)mListAdapter.getItem(pos - 1)).publisher_description);
					intent.putExtra("id", ((NewsEntity)mListAdapter.getItem(pos -1)).id);
				}else{
					MobclickAgent.onEvent((SlidingActivity)getActivity(), "listTapMessage");
					intent = new Intent((SlidingActivity)getActivity(),TrendsContent.class);
					intent.putExtra("imageUrl", ((NewsEntity)mListAdapter.getItem(pos - 1)).image_middle);
					intent.putExtra("content", ((NewsEntity)mListAdapter.getItem(pos - 1)).content);
					intent.putExtra("isGif", ((NewsEntity)mListAdapter.getItem(pos - 1)).is_gif);
					intent.putExtra("image_thumb", ((NewsEntity)mListAdapter.getItem(pos - 1)).image_thumb);
					if(!((NewsEntity)mListAdapter.getItem(pos - 1)).image_middle.equals("")){
						intent.putExtra("imageUrl", ((NewsEntity)mListAdapter.getItem(pos - 1)).image_middle);
					}else{
						intent.putExtra("imageUrl", "noImg");
					}
					// Type 4 rows take the head image and name from the public_user fields, and
					// all other rows from the publisher fields; getView splits avatars the same
					// way.
					if(((NewsEntity)mListAdapter.getItem(pos - 1)).message_type==4){
						intent.putExtra("headImg", ((NewsEntity)mListAdapter.getItem(pos - 1)).public_user_image);
						intent.putExtra("avatarName", ((NewsEntity)mListAdapter.getItem(pos - 1)).public_user);
					}else{
						intent.putExtra("headImg", ((NewsEntity)mListAdapter.getItem(pos - 1)).publisher_avatar_url);
						intent.putExtra("avatarName", ((NewsEntity)mListAdapter.getItem(pos - 1)).publisher_name);
					}
					intent.putExtra("publisherDescription", ((NewsEntity)mListAdapter.getItem(pos - 1)).publisher_description);
				}
				// These extras are sent to all three detail screens, whichever branch was taken.
				intent.putExtra("id", ((NewsEntity)mListAdapter.getItem(pos - 1)).id);
				intent.putExtra("replyCount", ((NewsEntity)mListAdapter.getItem(pos - 1)).reply_count);
				intent.putExtra("lightCount", ((NewsEntity)mListAdapter.getItem(pos - 1)).light_count);
				intent.putExtra("origin", ((NewsEntity)mListAdapter.getItem(pos - 1)).origin);
				// publish_date counts seconds, and Date needs milliseconds. The 1000L literal
				// makes the product a long, so 1,400,000,000 seconds becomes 1,400,000,000,000 ms
				// instead of overflowing an int.
				intent.putExtra("publishDate" , TimeUtile.gettime(format.format(new Date(((NewsEntity)mListAdapter.getItem(pos - 1)).publish_date*1000L))));
				startActivity(intent);
				((SlidingActivity)getActivity()).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
			
		});
		
		
		return mView;
	}
	
	/**
	 * Binds tag_data into the list. It needs an attached SlidingActivity and a non-null tag_data,
	 * and each call installs a new scroll listener in place of the previous one.
	 */
	public void setDate(){
		voiceTitle.setText(((SlidingActivity)getActivity()).mApp.TITLE);
		mListAdapter.setData(tag_data.mList);
		// When IS_ONESELF is false the adapter is set again, which puts the list back at its top;
		// when it is true only notifyDataSetChanged runs, so the rows refresh and the scroll
		// position is kept.
		if(!((SlidingActivity)getActivity()).mApp.IS_ONESELF){
			listView.setAdapter(mListAdapter);
		}
		
		mListAdapter.notifyDataSetChanged();
		((SlidingActivity)getActivity()).isTop = false;
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){


			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				 // Writes the first visible index into MyListView's static field on every scroll,
				 // so every MyListView instance shares it.
				 MyListView.firstItemIndex=firstVisibleItem;
                
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// reached the bottom of the list: load the next page
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)&&(view.getLastVisiblePosition() == view.getCount()-1)) {
					
					View v = view.getChildAt(view.getChildCount() - 1);
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					int y = location[1];
		
					
					// The footer shows only for a nonzero multiple of the 20-row page. For
					// example, 40 rows show it, and 37 rows hide it because the last page came
					// back short; the request below is sent in both cases.
					if (tag_data.mList.size() > 0){
						if(tag_data.mList.size() % 20 == 0){
							footView.setVisibility(View.VISIBLE);
						}else{
							footView.setVisibility(View.GONE);
						}
					} else{
						footView.setVisibility(View.GONE);
					}
					((TextView)footView.findViewById(R.id.head_tipsTextView)).setText("加载更多"); 
					((ImageView)footView.findViewById(R.id.head_arrowImageView)).setVisibility(View.VISIBLE); 
                    ((ProgressBar)footView.findViewById(R.id.foot_progressBar)).setVisibility(View.INVISIBLE); 
                    
					// The footer changes from its idle arrow text to its loading text and spinner
					// before the request goes out.
					MobclickAgent.onEvent((SlidingActivity)getActivity(), "listSwipeUp");
                    ((TextView)footView.findViewById(R.id.head_tipsTextView)).setText("正在加载"); 
                    ((ImageView)footView.findViewById(R.id.head_arrowImageView)).setVisibility(View.INVISIBLE); 
                    ((ProgressBar)footView.findViewById(R.id.foot_progressBar)).setVisibility(View.VISIBLE); 
                    // The offset is the current row count as a string, so a list of 40 rows asks
                    // for 20 more after those 40.
                    if(((SlidingActivity)getActivity()).mApp.IS_CATEGORY){
	                    ((SlidingActivity)getActivity()).sendRequest(HuPuRes.REQ_METHOD_GET_NEWS_BY_CATEGORY, "", "20",
	                    		((SlidingActivity)getActivity()).mApp.CATEGORY_ID, tag_data.mList.size()+"",
	    						false);
                    }else{
	                    ((SlidingActivity)getActivity()).sendRequest(HuPuRes.REQ_METHOD_GET_NEWS_BY_TAG_ID, "", "20",
	                    		((SlidingActivity)getActivity()).mApp.TAG_ID, tag_data.mList.size()+"",
	    						false);
                    }
						lastVisiblePosition = view.getLastVisiblePosition();
                    
				}
			
				
			}
			
		});
		
	
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// super runs first; by this point the activity is attached, which setDate's cast to
		// SlidingActivity needs.
		super.onActivityCreated(savedInstanceState);
		
		
		setDate();
		
		// The left button opens the SlidingActivity's left menu.
		showLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((SlidingActivity)getActivity()).showLeft();
			}
		});
		
		
	}
	
	
	/**
	 * Builds two kinds of row: a FullNews layout for message_type 1 and a TrendsNews layout for
	 * every other type. Each row keeps its holder in the view tag.
	 */
	class TagListAdapter extends BaseListAdapter<NewsEntity>{
		
		FinalBitmap fb;

		public TagListAdapter(Context context){
			super(context);

			// One FinalBitmap loader per adapter, caching under HuPuRes's cache path; full_img_bg
			// is the default placeholder for loading and for failure.
			fb = FinalBitmap.create(context,HuPuRes.getCahePath(context));
			fb.configLoadingImage(R.drawable.full_img_bg);
			fb.configLoadfailImage(R.drawable.full_img_bg);
			
		}
		
		@Override
		public View getView(int pos, View content, ViewGroup parent) {
			NewsEntity entity = (NewsEntity) getItem(pos);
			FullNews mFullNews = null;
			TrendsNews mTrendsNews = null;
			// A recycled view is reused only when its tag holds the kind of holder this entity
			// needs. Otherwise a new layout is inflated, so a type 1 entity offered a trends row
			// gets a fresh home_page_list row.
			if(content==null){
				if(entity.message_type==1){
					mFullNews = new FullNews();
					content = initFullNews(mFullNews);
				}else{
					mTrendsNews = new TrendsNews();
					content = initTrendsNews(mTrendsNews);
				}
			}else{
				Object object = content.getTag();
				if(entity.message_type==1){
					if(object instanceof TrendsNews){
						mFullNews = new FullNews();
						content = initFullNews(mFullNews);
					}else{
						mFullNews = (FullNews)object;
					}
				}else{
					if(object instanceof FullNews){
						mTrendsNews = new TrendsNews();
						content = initTrendsNews(mTrendsNews);
					}else{
						mTrendsNews = (TrendsNews)object;
					}
				}
			}
			if(entity.message_type==1){
				mFullNews.title.setText(entity.title);
				mFullNews.id = entity.id;
				mFullNews.replyCount = entity.reply_count;
				mFullNews.lightCount = entity.light_count;
				mFullNews.detailContent = entity.detail_content;
				mFullNews.topicView.setVisibility(View.GONE);
				mFullNews.content.setText(entity.content);
				// A count of zero hides its number and icon with INVISIBLE, which keeps their
				// space in the row layout.
				if(entity.light_count == 0){
					mFullNews.light.setVisibility(View.INVISIBLE);
					mFullNews.lighCountView.setVisibility(View.INVISIBLE);
				}else{
					mFullNews.light.setVisibility(View.VISIBLE);
					mFullNews.lighCountView.setVisibility(View.VISIBLE);
				}
				if(entity.reply_count == 0){
					mFullNews.comment.setVisibility(View.INVISIBLE);
					mFullNews.comment_view.setVisibility(View.INVISIBLE);
				}else{
					mFullNews.comment.setVisibility(View.VISIBLE);
					mFullNews.comment_view.setVisibility(View.VISIBLE);
				}
				mFullNews.light.setText(Integer.toString(entity.light_count));
				mFullNews.comment.setText(Integer.toString(entity.reply_count));
	            // A no_map_setting of 0, which is also the default, loads the thumbnail. The
	            // loading image is switched to top_img_bg only for this display call and then put
	            // back, because the loader's config is shared with the other rows.
	            if(SharedPreferencesMgr.getInt("no_map_setting", 0) == 0){
					fb.configLoadingImage(R.drawable.top_img_bg);
					fb.display(mFullNews.previewImg,entity.image_thumb);
					fb.configLoadingImage(R.drawable.full_img_bg);
	            }else{
	            	mFullNews.previewImg.setImageResource(R.drawable.top_img_bg);
					
	            }
				
			}else{
				mTrendsNews.title.setText(entity.content);
				// with the no-image setting a recycled row shows the default head, not its last avatar
				mTrendsNews.avatarImg.setImageResource(R.drawable.head_img);
				if(entity.message_type==4){
		            if(SharedPreferencesMgr.getInt("no_map_setting", 0) == 0){
		            	fb.display( mTrendsNews.avatarImg, entity.public_user_image);
		            }
					mTrendsNews.avatarName.setText(entity.public_user);
				}else{
		            if(SharedPreferencesMgr.getInt("no_map_setting", 0) == 0){
		            	fb.display(mTrendsNews.avatarImg, entity.publisher_avatar_url);
		            }
					mTrendsNews.avatarName.setText(entity.publisher_name);
				}
				mTrendsNews.avatarFrom.setText(entity.publisher_description);
				// Formats the publish time the same way the tap handler does, from seconds to
				// milliseconds to the formatter to TimeUtile.
				mTrendsNews.publishDate.setText(TimeUtile.gettime(format.format(new Date(entity.publish_date*1000L))));
				mTrendsNews.origin.setText(entity.origin);
				mTrendsNews.id = entity.id;
				mTrendsNews.replyCount = entity.reply_count;
				mTrendsNews.lightCount = entity.light_count;
				mTrendsNews.detailContent = entity.detail_content;
				// The preview icon marks a video for type 3 and a gif for type 2 with is_gif;
				// other rows show have_picture, visible only when image_middle is non-empty, and a
				// null image_middle leaves the visibility unchanged.
				if(entity.message_type==3){
					mTrendsNews.previewImg.setImageDrawable(null);
					mTrendsNews.previewImg.setBackgroundResource(R.drawable.video_icon);
					mTrendsNews.previewImg.setVisibility(View.VISIBLE);
				}else if(entity.message_type==2&&entity.is_gif){
					mTrendsNews.previewImg.setImageDrawable(null);
					mTrendsNews.previewImg.setBackgroundResource(R.drawable.gif_icon);
					mTrendsNews.previewImg.setVisibility(View.VISIBLE);
				}else{
					// a row recycled from a video or gif message keeps its icon otherwise
					mTrendsNews.previewImg.setBackgroundResource(R.drawable.have_picture);
					if(entity.image_middle!=null){
						if(!entity.image_middle.equals("")){
							mTrendsNews.previewImg.setVisibility(View.VISIBLE);
						}else{
							mTrendsNews.previewImg.setVisibility(View.INVISIBLE);
						}
					}
				}
				
			}
			return content;
		}
		
		
		/**
		 * Inflates the type 1 row and fills the holder. Setting the tag is what lets getView's
		 * instanceof test recognise the row when it is recycled.
		 */
		private View initFullNews(FullNews mFullNews){
			View content = mInflater.inflate(R.layout.home_page_list, null, false);
			mFullNews.title = (TextView)content.findViewById(R.id.news_title);
			mFullNews.content = (TextView)content.findViewById(R.id.news_content);
			mFullNews.topicView = (ImageView)content.findViewById(R.id.topic_view);
			mFullNews.light = (TextView)content.findViewById(R.id.light_content);
			mFullNews.comment = (TextView)content.findViewById(R.id.comment_content);
			mFullNews.publishDate = (TextView)content.findViewById(R.id.before_time);
			mFullNews.origin = (TextView)content.findViewById(R.id.origin_from);
			mFullNews.previewImg = (ImageView)content.findViewById(R.id.row_icon);
			mFullNews.lighCountView = (ImageView)content.findViewById(R.id.light_view);
			mFullNews.comment_view = (ImageView)content.findViewById(R.id.comment_view);
			content.setTag(mFullNews);
			return content;
		}
		
		
		/**
		 * Inflates the row for every other message type. Its tag is the TrendsNews holder that
		 * getView checks with instanceof.
		 */
		private View initTrendsNews(TrendsNews mTrendsNews){
			View content = mInflater.inflate(R.layout.news_trends_image, null, false);
			mTrendsNews.title = (TextView)content.findViewById(R.id.news_title);
			mTrendsNews.avatarImg = (ImageView)content.findViewById(R.id.avatar_img);
			mTrendsNews.avatarName = (TextView)content.findViewById(R.id.avatar_name);
			mTrendsNews.avatarFrom = (TextView)content.findViewById(R.id.avatar_from);
			mTrendsNews.publishDate = (TextView)content.findViewById(R.id.before_time);
			mTrendsNews.origin = (TextView)content.findViewById(R.id.origin_from);
			mTrendsNews.previewImg = (ImageView)content.findViewById(R.id.row_icon);
			content.setTag(mTrendsNews);
			return content;
		}
		
		/**
		 * Holder for a type 1 row: view references plus the entity's id, counts and detail
		 * content, which getView copies in.
		 */
		class FullNews{
			TextView title;
			TextView content;
			ImageView topicView;
			TextView light;
			TextView comment;
			TextView publishDate;
			TextView origin;
			ImageView previewImg;
			String imageUrl;
			ImageView lighCountView;
			ImageView comment_view;
			String id;
			String detailContent;
			int replyCount;
			int lightCount;
		}
		
		/**
		 * Holder for all other row types, with avatar, source and preview views in place of the
		 * type 1 content and count views.
		 */
		class TrendsNews{
			TextView title;
			ImageView avatarImg;
			TextView avatarName;
			TextView avatarFrom;
			TextView publishDate;
			TextView origin;
			ImageView previewImg;
			String imageUrl;
			String id;
			String detailContent;
			int replyCount;
			int lightCount;
		}
		
	}
	
}
