/*
 * Settings panel fragment that shows the signed-in user's name and avatar and toggles the
 * no_map_setting flag. It also runs update checks, opens feedback and about screens, logs out, and
 * shows or clears the external cache. All of it reads and writes state through
 * SharedPreferencesMgr. Views are looked up in onCreateView, while listeners, mcontext and the
 * initial state are set in onActivityCreated, so clicks work only after both have run. Cache size
 * is measured on background threads, which post the byte count to mHandler so txt_del is updated
 * outside the worker thread.
 */
package com.welrozo.voice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrozo.voice.R;
import com.welrozo.voice.common.FinalBitmap;
import com.welrozo.voice.common.HuPuRes;
import com.welrozo.voice.common.SharedPreferencesMgr;
import com.welrozo.voice.utile.FileUtils;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.text.NumberFormat;

public class RightFragment extends Fragment {
	ImageView userHead;
	ImageView head_img_bg;
	ImageButton updateButton;
	ImageButton notificationButton;
	ImageButton cacheDelBtn;
	ImageButton aboutButton;
	ImageView nomap_view;
	ImageButton nomapButton;
	ImageButton logoutButton;
	TextView userNameText;
	TextView txt_del;
	ImageView img_exit;
	/**
	 * Application context set in onActivityCreated; both cache threads use it to locate the
	 * external directory.
	 */
	Context mcontext;
	/**
	 * Reused for each screen this fragment starts.
	 */
	Intent intent;
	

	/**
	 * Created without an explicit Looper, so it handles messages on the thread that constructs the
	 * fragment; the worker threads depend on it to update txt_del.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HuPuRes.READ_ALL_FILE:
				// msg.obj carries the cache size in bytes
				try {
					// Converts bytes to megabytes with at most one fraction digit, for example
					// 1572864 bytes gives 1.5, shown as "1.5MB".
					NumberFormat numFor = NumberFormat.getNumberInstance();
					numFor.setMaximumFractionDigits(1); 
					String txt = numFor.format(Float.valueOf(msg.obj.toString())/ 1024 / 1024);
					// An empty cache formats as "0", which is padded to "0.0" so the label keeps
					// one decimal place.
					txt_del.setText((txt.equals("0") ? "0.0" : txt) +"MB");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the returned view becomes the fragment's root.
		View view = inflater.inflate(R.layout.set_layout, null);
		updateButton = (ImageButton) view.findViewById(R.id.btn_update);
		notificationButton = (ImageButton) view.findViewById(R.id.btn_notification);
		nomapButton = (ImageButton) view.findViewById(R.id.btn_nomap);
		aboutButton = (ImageButton) view.findViewById(R.id.btn_about);
		logoutButton = (ImageButton) view.findViewById(R.id.btn_exit);
		nomap_view = (ImageView) view.findViewById(R.id.nomap_view);
		userHead=(ImageView)view.findViewById(R.id.head_img); 
		head_img_bg=(ImageView)view.findViewById(R.id.head_img_bg); 
		cacheDelBtn=(ImageButton)view.findViewById(R.id.btn_del); 
		userNameText=(TextView)view.findViewById(R.id.user_name); 
		txt_del=(TextView)view.findViewById(R.id.txt_del);
		img_exit=(ImageView)view.findViewById(R.id.img_exit);
		
		// With no stored userName, the logout button and its icon are hidden.
		if(SharedPreferencesMgr.getString("userName", "").equals("")){
			img_exit.setVisibility(View.GONE);
			logoutButton.setVisibility(View.GONE);
		}
		
		
		return view;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.user_name:
				// Tapping the name opens the login screen only while nobody is signed in.
				if(SharedPreferencesMgr.getString("userName", "").equals("")){
					intent = new Intent((SlidingActivity)getActivity(), LoginWebActivity.class);
					startActivity(intent);
				}
				break;
				
			case R.id.btn_nomap:
				// no_map_setting is a 0/1 flag; each tap flips it and swaps the indicator between
				// the up drawable (0) and the down drawable (1).
				if (SharedPreferencesMgr.getInt("no_map_setting", 0)==0){
					nomap_view.setBackgroundResource(R.drawable.choose_selector_down);
					SharedPreferencesMgr.setInt("no_map_setting", 1);
				}else{
					nomap_view.setBackgroundResource(R.drawable.choose_selector_up);
					SharedPreferencesMgr.setInt("no_map_setting", 0);
				}
				break;
				
			// The indicator itself toggles the same flag as its button.
			case R.id.nomap_view:
				if (SharedPreferencesMgr.getInt("no_map_setting", 0)==0){
					nomap_view.setBackgroundResource(R.drawable.choose_selector_down);
					SharedPreferencesMgr.setInt("no_map_setting", 1);
				}else{
					nomap_view.setBackgroundResource(R.drawable.choose_selector_up);
					SharedPreferencesMgr.setInt("no_map_setting", 0);
				}
				break;
			case R.id.btn_update:
				// Starts an update check with the automatic dialog off and updates allowed without
				// Wi-Fi. The listener then shows the dialog itself or a toast, depending on the
				// returned status.
				UmengUpdateAgent.update(getActivity());
				UmengUpdateAgent.setUpdateAutoPopup(false);

				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						// Status values other than 0, 1 and 3 produce no feedback.
						switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
							break;
						case 1: // has no update
							Toast.makeText(getActivity(), "没有更新",
									Toast.LENGTH_SHORT).show();
							break;
						case 3: // time out
							Toast.makeText(getActivity(), "超时", Toast.LENGTH_SHORT)
									.show();
							break;
						}
					}
				});
				break;
			case R.id.btn_notification:
				UMFeedbackService.openUmengFeedbackSDK(getActivity());
				break;
			case R.id.btn_del:
				// Deletion and the measurement after it run off the UI thread, then the remaining
				// size is sent to mHandler to refresh the label.
				Thread thread=new Thread(){
		            @Override
		            public void run(){
		            	try {
		            		FileUtils fu = new FileUtils();
				        	fu.deleteFolderFile(HuPuRes.getExternalDir(mcontext).getAbsolutePath(), false);
				        	// Measured after deleting, so the label shows what is left in the
				        	// directory.
				        	long size = new FileUtils().getFileSize(HuPuRes.getExternalDir(mcontext));
				        	Message msg = new Message();
		                    msg.what = HuPuRes.READ_ALL_FILE;
		                    msg.obj = size;
		                    mHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
		            }
		        };
		        thread.start();
		        break;
			case R.id.btn_about:
				intent = new Intent((SlidingActivity)getActivity(), AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_exit:
				// Logout clears the four stored session values and restores the default name and
				// avatar.
				SharedPreferencesMgr.setString("userTokey", "");
				SharedPreferencesMgr.setString("userId", "");
				SharedPreferencesMgr.setString("userName", "");
				SharedPreferencesMgr.setString("headerImg", "");
				userNameText.setText("登录账户");
				userHead.setImageResource(R.drawable.head_img);
				// userName was just cleared, so the logout controls are hidden at once, matching
				// the check in onCreateView.
				if(SharedPreferencesMgr.getString("userName","").equals("")){
					img_exit.setVisibility(View.GONE);
					logoutButton.setVisibility(View.GONE);
				}
				
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Stored before any listener is attached, so a cache-clearing thread started by a click
		// always finds a context.
		mcontext = getActivity().getApplicationContext();
		updateButton.setOnClickListener(clickListener);
		notificationButton.setOnClickListener(clickListener);
		aboutButton.setOnClickListener(clickListener);
		nomapButton.setOnClickListener(clickListener);
		nomap_view.setOnClickListener(clickListener);
		cacheDelBtn.setOnClickListener(clickListener); 
		userNameText.setOnClickListener(clickListener);
		logoutButton.setOnClickListener(clickListener);
		// Icon loader used only for the avatar below, backed by the path from HuPuRes.getCahePath.
		FinalBitmap fb = FinalBitmap.getIconFinalbitmap(getActivity().getApplicationContext(),HuPuRes.getCahePath(getActivity().getApplicationContext()));
		// The indicator starts in the stored no_map_setting state: 0 shows up, 1 shows down.
		if (SharedPreferencesMgr.getInt("no_map_setting", 0)==0){
			nomap_view.setBackgroundResource(R.drawable.choose_selector_up);
		}else{
			nomap_view.setBackgroundResource(R.drawable.choose_selector_down);
		}
		// Default label, replaced below by the stored name when one exists.
		userNameText.setText("登录账户");
		Log.i("ZYN","SharedPreferencesMgr.getString "+SharedPreferencesMgr.getString("headerImg", ""));
		if(!SharedPreferencesMgr.getString("userName","").equals("")){
			userNameText.setText(SharedPreferencesMgr.getString("userName", "登录账户"));
			fb.configLoadingImage(R.drawable.head_img);
			// The avatar loads from the stored headerImg value, with head_img shown while it
			// loads.
			fb.display(userHead,SharedPreferencesMgr.getString("headerImg", "") );
		}
		// New feedback replies are announced in the notification bar.
		UMFeedbackService.enableNewReplyNotification(getActivity(), NotificationType.NotificationBar);
		// Measures the cache once at setup, off the UI thread, so the label is filled without
		// blocking the screen.
		Thread thread=new Thread(){
            @Override
            public void run(){
            	try {
            		FileUtils fu = new FileUtils();
		        	long size = fu.getFileSize(HuPuRes.getExternalDir(mcontext));
		        	Message msg = new Message();
                    msg.what = HuPuRes.READ_ALL_FILE;
                    msg.obj = size;
                    mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        };
        thread.start();
	}
}
