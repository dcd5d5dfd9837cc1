/*
 * Binds a list of NewsEntity items to list rows, keeping each row's child views in a FullNews
 * holder stored as the view tag. getView reads one item per position and fills the holder with
 * counts, title, an optional thumbnail, a type icon, an avatar with publisher text, and a publish
 * time. While SlidingActivity.message_id is non-zero, position 0 gets its own layout, is inflated
 * fresh on every call and skips the type icon. One FinalBitmap loader, created in the constructor
 * on the HuPuRes cache directory, serves every row, so its placeholder settings apply to all
 * display calls.
 */
package com.welrozo.voice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrozo.voice.R;
import com.welrozo.voice.activity.SlidingActivity;
import com.welrozo.voice.common.FinalBitmap;
import com.welrozo.voice.common.HuPuRes;
import com.welrozo.voice.common.SharedPreferencesMgr;
import com.welrozo.voice.data.NewsEntity;
import com.welrozo.voice.utile.TimeUtile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class ConstomListAdapter extends BaseListAdapter<NewsEntity>{
	private Context context;
	/**
	 * setData stores the caller's list itself rather than a copy, and getData hands back that same
	 * object.
	 */
	LinkedList<NewsEntity> newsList=new LinkedList<NewsEntity>();
	private String leagueName;
    private FinalBitmap fb;
    /**
     * Produces the year-month-day hours:minutes:seconds text that is then passed to
     * TimeUtile.gettime.
     */
    private SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
	public ConstomListAdapter(Context context) {
		super(context);
	        // The loading and failure placeholders both start as full_img_bg; getView changes only
	        // the loading one, and only around thumbnail loads.
	        fb = FinalBitmap.create(context, HuPuRes.getCahePath(context));
	        fb.configLoadingImage(R.drawable.full_img_bg);
	        fb.configLoadfailImage(R.drawable.full_img_bg);
	}
	@Override
	public void setData(LinkedList<NewsEntity> list) {
		newsList=list;
		notifyDataSetChanged();
	}
	public LinkedList<NewsEntity> getData() {
		return newsList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list asks for no views instead of failing.
		return newsList==null?0:newsList.size();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final NewsEntity news=newsList.get(position);
		FullNews fullNews = null;
		// the first row uses its own untagged layout while a message is selected
		if(convertView!=null && convertView.getTag()!=null && !(position==0 && SlidingActivity.message_id!=0)){
			Object obj=convertView.getTag();
			if(obj instanceof FullNews){
				fullNews = (FullNews) obj;
			}
		}else{
			// Reached for a null or untagged convertView, and for the first row while a message is
			// selected, so that row gets its own layout even when a recycled tagged row is
			// offered.
			fullNews=new FullNews();
			if(position==0 && SlidingActivity.message_id!=0){
				view= initFirstFullNews(fullNews);
			}else{
				view = initFullNews(fullNews);
			}
		}
		fullNews.light_content.setText(Integer.toString(news.light_count));
		fullNews.comment.setText(Integer.toString(news.reply_count));
		if(!news.image_thumb.equals("")){
			fullNews.topicView.setVisibility(View.VISIBLE);
	        // Sets the shared loader's placeholder to top_img_bg for this display call only; the
	        // full_img_bg set in the constructor is put back after it.
	        fb.configLoadingImage(R.drawable.top_img_bg);
			fb.display(fullNews.topicView,news.image_thumb);
	        fb.configLoadingImage(R.drawable.full_img_bg);
		}else{
			fullNews.topicView.setVisibility(View.GONE);
		}
		fullNews.title.setText(news.content);
		// Only ordinary rows get a type icon; the first row in message mode keeps whatever its
		// layout defines.
		if(!(position==0 && SlidingActivity.message_id!=0)){
			// Clears any foreground image so that only the background icon set below shows. For
			// example, type 2 with is_gif false and a non-empty image_thumb shows have_picture,
			// the same type with an empty image_thumb hides the icon, and types outside 1 to 3
			// hide it too.
			fullNews.previewImg.setImageDrawable(null);
			if(news.message_type == 1){
				fullNews.previewImg.setVisibility(View.VISIBLE);
				fullNews.previewImg.setBackgroundResource(R.drawable.word_btn);
			}else if(news.message_type == 2){
				if(news.is_gif){
					fullNews.previewImg.setVisibility(View.VISIBLE);
					fullNews.previewImg.setBackgroundResource(R.drawable.gif_icon);
				}else{
					if(!news.image_thumb.equals("")){
						fullNews.previewImg.setVisibility(View.VISIBLE);
						fullNews.previewImg.setBackgroundResource(R.drawable.have_picture);
					}else{
						fullNews.previewImg.setVisibility(View.GONE);
					}
				}
			}else if(news.message_type == 3){
				fullNews.previewImg.setVisibility(View.VISIBLE);
				fullNews.previewImg.setBackgroundResource(R.drawable.video_icon);
			}else{
				fullNews.previewImg.setVisibility(View.GONE);
			}
		}
		// Type 4 shows the public_user fields, and every other type shows the publisher fields.
		// With the no-image setting a recycled row shows the default head, not its last avatar.
		fullNews.avatar_img.setImageResource(R.drawable.head_img);
		if(news.message_type==4){
			// A non-zero no_map_setting skips the network avatar and leaves the head_img set just
			// above. The default of 0 loads the avatar.
			if(SharedPreferencesMgr.getInt(HuPuRes.No_Map_Setting, 0)==0){
				fb.display(fullNews.avatar_img,news.public_user_image);
			}
			fullNews.origin_name.setText(news.public_user);
		}else{
			if(SharedPreferencesMgr.getInt(HuPuRes.No_Map_Setting, 0)==0){
				fb.display(fullNews.avatar_img,news.publisher_avatar_url);
			}
			fullNews.origin_name.setText(news.publisher_name);
		}
		// The 1000L literal makes the multiplication long, so a seconds value such as 3000000
		// yields 3000000000 ms without wrapping, even when publish_date is an int.
		fullNews.publishDate.setText(TimeUtile.gettime(format.format(new Date(news.publish_date*1000L))));
		fullNews.origin_from.setText(news.publisher_description);
		// INVISIBLE rather than GONE keeps each icon's space in the layout, so the row does not
		// shift when a count is zero.
		if(news.light_count == 0){
			fullNews.light_content.setVisibility(View.INVISIBLE);
			fullNews.light_view.setVisibility(View.INVISIBLE);
		}else{
			fullNews.light_content.setVisibility(View.VISIBLE);
			fullNews.light_view.setVisibility(View.VISIBLE);
		}
		// comment and comment_content are found by the same id, so hiding comment_content also
		// hides the reply count text set above.
		if(news.reply_count == 0){
			fullNews.comment_content.setVisibility(View.INVISIBLE);
			fullNews.comment_view.setVisibility(View.INVISIBLE);
		}else{
			fullNews.comment_content.setVisibility(View.VISIBLE);
			fullNews.comment_view.setVisibility(View.VISIBLE);
		}
		
		return view;	
	}
	/**
	 * Holds one row's child views. An init method fills it once, and getView then reaches it
	 * through the view tag for recycled rows.
	 */
	class FullNews{
		TextView title;
		TextView comment;
		TextView publishDate;
		ImageView avatar_img;
		TextView origin_name;
		TextView origin_from;
		ImageView topicView;
		ImageView previewImg;
		TextView light_content;
		TextView comment_content;
		ImageView light_view;
		ImageView comment_view;
    }
	private View initFullNews(FullNews fullNews){
		// Inflated without a parent; the tag set below is what lets getView reuse this row.
		View view=mInflater.inflate(R.layout.cons_sen_child_layout, null, false);
		fullNews.title=(TextView) view.findViewById(R.id.news_title);
		fullNews.topicView=(ImageView) view.findViewById(R.id.topic_view);
		fullNews.comment=(TextView) view.findViewById(R.id.comment_content);
		fullNews.publishDate=(TextView) view.findViewById(R.id.before_time);
		fullNews.avatar_img=(ImageView) view.findViewById(R.id.avatar_img);
		fullNews.origin_name=(TextView) view.findViewById(R.id.avatar_name);
		fullNews.origin_from=(TextView) view.findViewById(R.id.avatar_from);
		fullNews.previewImg=(ImageView) view.findViewById(R.id.row_icon);
		fullNews.light_content=(TextView) view.findViewById(R.id.light_content);
		fullNews.comment_content=(TextView) view.findViewById(R.id.comment_content);
		fullNews.light_view=(ImageView) view.findViewById(R.id.light_view);
		fullNews.comment_view=(ImageView) view.findViewById(R.id.comment_view);
		view.setTag(fullNews);
		return view;
	}
	private View initFirstFullNews(FullNews fullNews){
		// Uses cons_child_layout and sets no tag, which keeps this view out of reuse in getView.
		View view=mInflater.inflate(R.layout.cons_child_layout, null, false);
		fullNews.title=(TextView) view.findViewById(R.id.news_title);
		fullNews.topicView=(ImageView) view.findViewById(R.id.topic_view);
		fullNews.comment=(TextView) view.findViewById(R.id.comment_content);
		fullNews.publishDate=(TextView) view.findViewById(R.id.before_time);
		fullNews.avatar_img=(ImageView) view.findViewById(R.id.avatar_img);
		fullNews.origin_name=(TextView) view.findViewById(R.id.avatar_name);
		fullNews.origin_from=(TextView) view.findViewById(R.id.avatar_from);
		fullNews.previewImg=(ImageView) view.findViewById(R.id.row_icon);
		fullNews.light_content=(TextView) view.findViewById(R.id.light_content);
		fullNews.comment_content=(TextView) view.findViewById(R.id.comment_content);
		fullNews.light_view=(ImageView) view.findViewById(R.id.light_view);
		fullNews.comment_view=(ImageView) view.findViewById(R.id.comment_view);
		return view;
	}
}
