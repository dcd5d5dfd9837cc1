/*
 * Shows a three-page swipeable guide, then leaves it for SlidingActivity. onCreate builds the
 * pager and calls setGuideView, which inflates the same page layout three times with different
 * images and puts each page into the shared mViews list. The inner adapter serves pages straight
 * from that list. Leaving the guide, by the last page's button or by the back key, starts
 * SlidingActivity, restores the normal window flags, finishes with a slide animation and saves the
 * app's version code under "vercode".
 */
package com.welrozo.voice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welrozo.voice.R;
import com.welrozo.voice.common.SharedPreferencesMgr;
import com.welrozo.voice.view.HupuViewPager;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends HupuBaseActivity{
	private List<View> mViews;
	private HupuViewPager mViewPager;
	private MyPagerAdapter myAdapter;
	RelativeLayout viewPagerLayout ;
	LayoutInflater inflater;
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = getLayoutInflater();
		// The list must exist before setGuideView fills it and before the adapter reads its size.
		mViews = new ArrayList();
		setContentView(R.layout.guide_layout);
		mViewPager = (HupuViewPager)findViewById(R.id.guide_pager);
		myAdapter =  new MyPagerAdapter();
		viewPagerLayout = (RelativeLayout) inflater.inflate(R.layout.guide_viewpager_layout,null);
        setGuideView();
	}
	
	private  void setGuideView(){
		// viewPagerLayout is reused to point at each new page, so after the third inflation it
		// refers to the last page, where the listener below is attached.
		viewPagerLayout = (RelativeLayout) inflater.inflate(R.layout.guide_viewpager_layout,null);
		((ImageView)viewPagerLayout.findViewById(R.id.guide_img)).setImageResource(R.drawable.guide_img01);
		((ImageView)viewPagerLayout.findViewById(R.id.guide_button)).setBackgroundResource(R.drawable.guide_point01);
		((ImageView)viewPagerLayout.findViewById(R.id.guide_button)).setEnabled(false);
		mViews.add(viewPagerLayout);
		viewPagerLayout = (RelativeLayout) inflater.inflate(R.layout.guide_viewpager_layout,null);
		((ImageView)viewPagerLayout.findViewById(R.id.guide_img)).setImageResource(R.drawable.guide_img02);
		((ImageView)viewPagerLayout.findViewById(R.id.guide_button)).setBackgroundResource(R.drawable.guide_point02);
		((ImageView)viewPagerLayout.findViewById(R.id.guide_button)).setEnabled(false);
		mViews.add(viewPagerLayout);
		viewPagerLayout = (RelativeLayout) inflater.inflate(R.layout.guide_viewpager_layout,null);
		((ImageView)viewPagerLayout.findViewById(R.id.guide_img)).setImageResource(R.drawable.guide_img03);
		((ImageView)viewPagerLayout.findViewById(R.id.guide_button)).setBackgroundResource(R.drawable.guide_go);
		((ImageView)viewPagerLayout.findViewById(R.id.guide_button)).setEnabled(true);
		mViews.add(viewPagerLayout);
		// The adapter is set only after all three pages are in mViews, so getCount reports 3 from
		// the start.
		mViewPager.setAdapter(myAdapter) ;
		mViewPager.setCurrentItem(0);
		// only the last page's button leaves the guide
		((ImageView)viewPagerLayout.findViewById(R.id.guide_button)).setOnClickListener(new View.OnClickListener(){
					public void onClick(View arg0){
						Intent intent = new Intent(GuideActivity.this,SlidingActivity.class);
						GuideActivity.this.startActivity(intent);
						WindowManager.LayoutParams params = GuideActivity.this.getWindow().getAttributes();
						// ANDing with the complement clears only the fullscreen bit and keeps the
						// other window flags.
						params.flags &= (~ WindowManager.LayoutParams.FLAG_FULLSCREEN);
						GuideActivity.this.getWindow().setAttributes(params);
						GuideActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);  
						GuideActivity.this.finish();
						GuideActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						// Runs after finish() is requested; the stored value is the app's current
						// version code.
						SharedPreferencesMgr.setInt("vercode",mApp.getVerCode());
					}
			
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // Only the key-down half of a back press triggers the exit, so the key-up event does
		    // not start SlidingActivity a second time.
		    if (keyCode == KeyEvent.KEYCODE_BACK
		            && event.getAction() == KeyEvent.ACTION_DOWN){
		    	 Intent intent = new Intent(GuideActivity.this,SlidingActivity.class);
		    	 startActivity(intent);
		    	 WindowManager.LayoutParams params = getWindow().getAttributes();
		    	 params.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
					getWindow().setAttributes(params);
		    	 getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		    	 GuideActivity.this.finish();
		    	 GuideActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					SharedPreferencesMgr.setInt("vercode",mApp.getVerCode());
		    }
		// The key event is still passed to the base class after the exit steps.
		return super.onKeyDown(keyCode, event);
	}
	
	private class MyPagerAdapter extends PagerAdapter{

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		
		@Override
		public Object instantiateItem(View container, int position)
		{
		    Log.d("k", "instantiateItem");
		    ((ViewPager) container).addView(mViews.get(position), 0);
		    return mViews.get(position);
		}


		@Override
		public boolean isViewFromObject(View view, Object object)
		{
		    Log.d("k", "isViewFromObject");
		    return (view == object);
		}
	 }
}
