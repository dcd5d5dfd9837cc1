/*
 * Shows a pull-to-refresh list of feed items inside the host SlidingActivity. On creation it fills
 * the adapter from JSON cached in SharedPreferences under "constom_data", or asks the activity for
 * a fresh page when that cache holds no items. Pull-down refresh, the right header button and
 * reaching the list footer all call the activity's sendRequest with a page size of "20"; the
 * fragment never fetches data itself. ScrollListener records item counts in onScroll and uses them
 * in onScrollStateChanged to decide when to show the loading footer and request more. Tapping a
 * row opens one of three detail screens, chosen by the item's message_type.
 */
package com.welrozo.voice.fragment;

import android.app.Activity;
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
import com.welrozo.voice.activity.FullContent;
import com.welrozo.voice.activity.SlidingActivity;
import com.welrozo.voice.activity.TrendsContent;
import com.welrozo.voice.activity.VideoContent;
import com.welrozo.voice.adapter.ConstomListAdapter;
import com.welrozo.voice.common.HuPuRes;
import com.welrozo.voice.common.SharedPreferencesMgr;
import com.welrozo.voice.data.BaseEntity;
import com.welrozo.voice.data.JsonPaserFactory;
import com.welrozo.voice.data.NewsList;
import com.welrozo.voice.utile.TimeUtile;
import com.welrozo.voice.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConstomFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	public static   boolean isloarMore = true;
	public static final int subCode = 0x1;

	ImageButton showLeft; 
	ImageButton showRight;
	NewsList tag_data;
	public ConstomListAdapter adapter;
	public MyListView listView;
	
	boolean isHere = false;
	TextView voiceTitle;  
	public LinearLayout footView; 
	public LinearLayout lay_sub; 
    /**
     * Created in onCreateView; onItemClick uses it to turn publish dates into text before passing
     * them to TimeUtile.gettime.
     */
    private SimpleDateFormat format;
      
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity); 
	} 
 
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		  format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		// Inflated with no parent so it can be attached below as the list footer.
		footView = (LinearLayout)inflater.inflate(R.layout.foot, null);
		View mView = inflater.inflate(R.layout.cons_layout, null);
		showLeft = (ImageButton) mView.findViewById(R.id.showLeft);
		showRight =(ImageButton) mView.findViewById(R.id.showRight);
		showLeft.setVisibility(View.GONE); 
		voiceTitle = (TextView)mView.findViewById(R.id.voice_title);
		
		adapter = new ConstomListAdapter(getActivity()); 
		
		listView = (MyListView) mView.findViewById(R.id.homeListview);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The one-second sleep runs off the UI thread. The request is then sent from
				// onPostExecute on the UI thread, only if the fragment is still attached when the
				// delay ends.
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
						if(getActivity() == null){
							return;
						}
						MobclickAgent.onEvent(((SlidingActivity)getActivity()), "listSwipeDown");
						HuPuApp.IS_REFRESH = true;
						((SlidingActivity)getActivity()).sendRequest( HuPuRes.REQ_METHOD_GET_CONSTOM , "", "20","","", false );
					}

				}.execute();
			}
		});
		listView.setAdapter(adapter);
		// headView is a static field of MyListView, so this colour is set through the class rather
		// than this list instance.
		MyListView.headView.setBackgroundResource(R.color.head_bac);
		lay_sub = (LinearLayout)mView.findViewById(R.id.lay_sub);
		// Reads the last saved list and parses it the same way as a REQ_METHOD_GET_CONSTOM
		// response.
		BaseEntity entity = JsonPaserFactory.paserObj(SharedPreferencesMgr.getString("constom_data", ""), HuPuRes.REQ_METHOD_GET_CONSTOM);
		// Only a status of 200 with at least one item fills the adapter from the cache. Any other
		// result, including an empty list, asks the activity for REQ_METHOD_GET_CONSTOM_REFUR.
		// That is a different method from the REQ_METHOD_GET_CONSTOM used by pull-down refresh and
		// load-more.
		if(entity.status == 200 && ((NewsList)entity).mList.size()>0){
			adapter.setData(((NewsList)entity).mList);
		}else{
			((SlidingActivity)getActivity()).sendRequest(HuPuRes.REQ_METHOD_GET_CONSTOM_REFUR , "", "20", "", "", false);
		}
		lay_sub.setVisibility(View.VISIBLE);
		listView.addFooterView(footView);
		// The footer starts hidden; ScrollListener shows it when the user reaches the last
		// position.
		footView.setVisibility(View.GONE);
		listView.setOnScrollListener(new ScrollListener());
		listView.setOnItemClickListener(this);
		
		return mView;
	}
   
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		showRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Jumps back to the first row and redraws the shared header before asking the
				// activity for a fresh page.
				listView.setSelection(0);
				MyListView.headView.invalidate();
				((SlidingActivity)getActivity()).sendRequest(HuPuRes.REQ_METHOD_GET_CONSTOM_REFUR , "", "20","", "", false );
			}
		});
	}
	
 

	 
	/**
	 * onScrollStateChanged gets no item counts, so this listener keeps the latest ones from
	 * onScroll and checks them when scrolling stops.
	 */
	private class ScrollListener implements AbsListView.OnScrollListener{ 
        /**
         * Last scroll state, so onScroll reveals the footer only while the user is dragging.
         */
        int statue = 0;
        int total = 0;
        int visibleItemCount = 0; 

		@Override
		public void onScrollStateChanged(AbsListView view,int scrollState) { 
			statue = scrollState;
			if (scrollState == SCROLL_STATE_IDLE) {
				// True only when the last position is on screen. For example, with total 22 the
				// last visible position must be 21.
				if (view.getLastVisiblePosition() == total - 1) {
					if (total == 0) { 
						footView.setVisibility(View.GONE);
					} else if (total > 0 && visibleItemCount < total ) {
						if(visibleItemCount==total){
							return;
						}
						// Switches the footer to its loading state (tip text, arrow hidden,
						// spinner shown) before requesting the next page.
						footView.setVisibility(View.VISIBLE); 
						((TextView)footView.findViewById(R.id.head_tipsTextView)).setText("正在加载");
						((ImageView)footView.findViewById(R.id.head_arrowImageView)).setVisibility(View.INVISIBLE);
						((ProgressBar)footView.findViewById(R.id.foot_progressBar)).setVisibility(View.VISIBLE); 
						((SlidingActivity)getActivity()).sendRequest(HuPuRes.REQ_METHOD_GET_CONSTOM , "", "20","", "", false);
					}
				} else {
                // Scrolling stopped short of the last position but the footer is still showing. If
                // its tip reads "加载更多", the load starts here the same way, with the arrow hidden,
                // the spinner shown and the next page requested.
                if(footView.getVisibility()==View.VISIBLE){
               String tips = ((TextView)footView.findViewById(R.id.head_tipsTextView)).getText().toString();
                if(tips.equals("加载更多")){
  	              MobclickAgent.onEvent(((SlidingActivity)getActivity()), "listSwipeUp");
                  ((ImageView)footView.findViewById(R.id.head_arrowImageView)).setVisibility(View.INVISIBLE);
                  ((ProgressBar)footView.findViewById(R.id.foot_progressBar)).setVisibility(View.VISIBLE);            		
                ((TextView)footView.findViewById(R.id.head_tipsTextView)).setText("正在加载");
                ((ProgressBar)footView.findViewById(R.id.foot_progressBar)).setVisibility(View.VISIBLE);
                ((SlidingActivity)getActivity()).sendRequest(HuPuRes.REQ_METHOD_GET_CONSTOM, "", "20", "", "", false); 
                }
                
                } 
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Saves the counts for onScrollStateChanged.
			total = totalItemCount;   
			this.visibleItemCount = visibleItemCount;
			// While dragging onto the last position, the footer is only made visible. The request
			// waits until the scroll goes idle.
			if (statue == SCROLL_STATE_TOUCH_SCROLL && view.getLastVisiblePosition() == total - 1) {
				if (totalItemCount == 0) {
					footView.setVisibility(View.GONE);
				} else if (total > 0 && visibleItemCount < totalItemCount) {
					if(visibleItemCount==totalItemCount){
						return;
					}
					footView.setVisibility(View.VISIBLE); 
				}
			}
		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is offset by one because of the list header; the load-more footer comes after
		// the last row, and a tap on it opens nothing
		if(position-1 >= adapter.getCount()){
			return;
		}
		Intent intent = null;
		// Type 1 opens FullContent and type 3 opens VideoContent. Every other type, including 4,
		// falls through to TrendsContent.
		if(adapter.getData().get(position-1).message_type == 1){
			MobclickAgent.onEvent(((SlidingActivity)getActivity()), "listTapNews");
			intent = new Intent((SlidingActivity)getActivity(),FullContent.class);
			intent.putExtra("imageUrl",adapter.getData().get(position-1).image_thumb);
			intent.putExtra("detailContent",adapter.getData().get(position-1).detail_content);
			intent.putExtra("title", adapter.getData().get(position-1).title);
			
		}else
			if(adapter.getData().get(position-1).message_type == 3){
				
				MobclickAgent.onEvent(((SlidingActivity)getActivity()), "listTapMessage");
				intent = new Intent((SlidingActivity)getActivity(),VideoContent.class);
				intent.putExtra("video_image",adapter.getData().get(position-1).video_image);
				// An empty video_image is replaced by the marker "noImg", overwriting the extra
				// put just above.
				if(!adapter.getData().get(position-1).video_image.equals("")){
					intent.putExtra("video_image",adapter.getData().get(position-1).video_image);
				}else{
					intent.putExtra("video_image", "noImg");
				}
				
				intent.putExtra("content",adapter.getData().get(position-1).content);
				intent.putExtra("video_url",adapter.getData().get(position-1).video_url);
				intent.putExtra("headImg",adapter.getData().get(position-1).publisher_avatar_url);
				intent.putExtra("avatarName",adapter.getData().get(position-1).publisher_name);
				intent.putExtra("publisherDescription", adapter.getData().get(position-1).publisher_description);
				intent.putExtra("id",adapter.getData().get(position-1).id);
			}else
				
				
			{
				MobclickAgent.onEvent(((SlidingActivity)getActivity()), "listTapMessage");
				intent = new Intent((SlidingActivity)getActivity(),TrendsContent.class);
				intent.putExtra("imageUrl",adapter.getData().get(position-1).image_middle);
				intent.putExtra("content",adapter.getData().get(position-1).content);
				intent.putExtra("isGif", adapter.getData().get(position-1).is_gif);
				intent.putExtra("image_thumb",adapter.getData().get(position-1).image_thumb);
				// As with video, an empty image_middle is sent as "noImg" in place of the value
				// put earlier.
				if(!adapter.getData().get(position-1).image_middle.equals("")){
					intent.putExtra("imageUrl",adapter.getData().get(position-1).image_middle);
				}else{
					intent.putExtra("imageUrl", "noImg");
				}
				// Type 4 items take the header image and name from the public_user fields. Other
				// types use the publisher fields.
				if(adapter.getData().get(position-1).message_type == 4){
					intent.putExtra("headImg",adapter.getData().get(position-1).public_user_image);
					intent.putExtra("avatarName",adapter.getData().get(position-1).public_user);
				}else{
					intent.putExtra("headImg",adapter.getData().get(position-1).publisher_avatar_url);
					intent.putExtra("avatarName",adapter.getData().get(position-1).publisher_name);
				}
				
				intent.putExtra("publisherDescription", adapter.getData().get(position-1).publisher_description);
			}
		  
		// Shared extras for all three screens. An empty title falls back to the item's content.
		intent.putExtra("title",adapter.getData().get(position-1).title.equals("")? adapter.getData().get(position-1).content : adapter.getData().get(position-1).title );
		intent.putExtra("id",adapter.getData().get(position-1).id);
		intent.putExtra("replyCount",adapter.getData().get(position-1).reply_count);
		intent.putExtra("lightCount",adapter.getData().get(position-1).light_count);
		intent.putExtra("origin",adapter.getData().get(position-1).origin);
		// publish_date is multiplied by 1000L to get milliseconds as a long, so a seconds value
		// such as 1400000000 does not overflow int (which tops out at 2147483647).
		intent.putExtra("publishDate",TimeUtile.gettime(format.format(new Date(adapter.getData().get(position-1).publish_date * 1000L))));
		// overridePendingTransition must follow startActivity directly for the slide animation to
		// apply to this transition.
		startActivity(intent);
		((SlidingActivity)getActivity()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		
	}
}
