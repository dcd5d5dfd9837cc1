/*
 * Displays one video post whose details all arrive as extras on the launching Intent: publisher,
 * text, thumbnail, publish date, origin, and reply and light counts. The same Intent object is
 * later retargeted and passed to startActivity for the reply list, the web player and the sliding
 * screen, so every extra it holds travels onward. Taps on the text or image, or a confirmed single
 * tap on any view with the gesture listener, open the video URL. Horizontal flings either close
 * the screen or open replies. A typed reply is posted through sendRequest with the inherited
 * mParams, and onReqResponse clears the reply box afterwards.
 */
package com.welrozo.voice.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrozo.voice.HuPuApp;
import com.welrozo.voice.R;
import com.welrozo.voice.common.FinalBitmap;
import com.welrozo.voice.common.HuPuRes;
import com.welrozo.voice.common.SharedPreferencesMgr;
import com.welrozo.voice.data.BaseEntity;
import com.welrozo.voice.handler.HupuHttpHandler;
import com.umeng.analytics.MobclickAgent;

public class VideoContent extends HupuBaseActivity{
	TextView comment_content,commentAuthor,replyContent,trendsText,light_content;
	RelativeLayout imageLayout,trendslLayout;
	/**
	 * Launch Intent, kept so that click and gesture handlers can read its extras and then reuse
	 * it, with a new target class, to start the next screen.
	 */
	Intent intent;
	/**
	 * Image loader rooted at the cache path from HuPuRes; it loads both the avatar and the video
	 * thumbnail.
	 */
	FinalBitmap fb;;
	ScrollView mScrollView;
	ImageView headImg,trendsImage;
	LayoutInflater inflater;
	private GestureDetector gesture;
	TextView beforeTime;
	InputMethodManager inputMethodManager;
	EditText commitContent;
	/**
	 * One touch listener shared by the scroll view, the trends layout and the thumbnail, so each
	 * of them feeds the same GestureDetector.
	 */
	private View.OnTouchListener gestureListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.void_content_layout);
		intent = getIntent();
		fb = FinalBitmap.create(this,HuPuRes.getCahePath(this));
		mScrollView = (ScrollView) findViewById(R.id.trends_scroll);
		// Focus starts on the scroll view, and clearFocus further down keeps the reply box from
		// holding it when the screen opens.
		mScrollView.requestFocus();
		trendslLayout = (RelativeLayout) findViewById(R.id.trends_layout);
		imageLayout = (RelativeLayout) findViewById(R.id.image_layout);
		comment_content = (TextView) findViewById(R.id.comment_content);
		trendsText = (TextView) findViewById(R.id.trends_text);
		light_content = (TextView) findViewById(R.id.light_content);
		trendsImage = (ImageView) findViewById(R.id.trends_img);
		
		((TextView) findViewById(R.id.before_time)).setText(intent.getStringExtra("publishDate"));
		
		((TextView) findViewById(R.id.origin_from)).setText(intent.getStringExtra("origin"));
		
		fb.display((ImageView) findViewById(R.id.head_img), intent.getStringExtra("headImg"));
		
		((TextView) findViewById(R.id.avatar_name)).setText(intent.getStringExtra("avatarName"));
		
		((TextView) findViewById(R.id.publisher_description)).setText(intent.getStringExtra("publisherDescription"));
		// A "video_image" extra is required here, since a null would throw on equals; the value
		// "noImg" skips loading and leaves the layout's default image.
		if(!intent.getStringExtra("video_image").equals("noImg")){
			fb.display(trendsImage, intent.getStringExtra("video_image"));
		}
		// A missing "replyCount" extra falls back to 0 and shows "0".
		comment_content.setText(String.valueOf(intent.getIntExtra("replyCount", 0)));
		// A light count of zero or less, or a missing one, hides both the number and its icon
		// instead of showing 0.
		if(intent.getIntExtra("lightCount", 0)>0){
			light_content.setText(String.valueOf(intent.getIntExtra("lightCount", 0)));
		}else{
			light_content.setVisibility(View.GONE);
			((ImageView) findViewById(R.id.light_view)).setVisibility(View.GONE);
		}
		commitContent = (EditText) findViewById(R.id.reply_text_content);
		commitContent.clearFocus();
		// The hint is blanked while the box has focus and restored when focus leaves it.
		commitContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					commitContent.setHint("");
				}else{
					commitContent.setHint(R.string.reply_hint_text);
				}
			}
		});
		ImageView commitReply = (ImageView) findViewById(R.id.commit_reply);
		trendsText.setText(intent.getStringExtra("content"));
		LinearLayout replyLinearLayout = (LinearLayout) findViewById(R.id.head_lay_comment);
		// Each of these seven ids has a matching case in treatClickEvent below.
		setOnClickListener(R.id.head_lay_comment);
		setOnClickListener(R.id.btn_break);
		setOnClickListener(R.id.trends_text);
		setOnClickListener(R.id.trends_img);
		setOnClickListener(R.id.commit_reply);
		setOnClickListener(R.id.to_reply);
		setOnClickListener(R.id.to_share);
		// Must run before the setOnTouchListener calls; otherwise gestureListener would still be
		// null when attached.
		initGesture();
		mScrollView.setOnTouchListener(gestureListener);
		trendslLayout.setOnTouchListener(gestureListener);
		trendsImage.setOnTouchListener(gestureListener);
	}
	@Override
	public void onReqResponse(Object obj, int methodId) {
		super.onReqResponse(obj, methodId);
		switch (methodId) {
		case HuPuRes.REQ_METHOD_COMMIT_REPLY:
			// The only branch is default, so every status gets the same handling: toast the server
			// message, empty the box, hide the keyboard and drop focus.
			switch (((BaseEntity)obj).status) {
			default:
				showToast(((BaseEntity)obj).msg.toString());
				commitContent.setText("");
				commitContent.setHint(R.string.reply_hint_text);
				inputMethodManager.hideSoftInputFromWindow(commitContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				commitContent.clearFocus();
				break;
			}
			break;
		default:
			break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With an "entity" extra, the back key relaunches SlidingActivity with this same Intent as
		// a new task before finishing; without one it only finishes. The slide-right animation
		// runs either way.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(intent.getSerializableExtra("entity") != null){
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(this, SlidingActivity.class);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		// The event is still passed to super after the handling above.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking; paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void treatClickEvent(int resId) {
		switch (resId) {
		case R.id.head_lay_comment:
			MobclickAgent.onEvent(this, "pageTapComment");
			intent.setClass(this, ReplyActivity.class);
			Log.w("DSM","messageid====="+intent.getStringExtra("id"));
			// These putExtra calls write back values read from this same Intent, so existing
			// extras keep their values. A missing count is stored as 0, and a missing string is
			// stored as null.
			intent.putExtra("id", intent.getStringExtra("id"));
			intent.putExtra("lightCount", intent.getIntExtra("lightCount", 0));
			intent.putExtra("replyCount", intent.getIntExtra("replyCount", 0));
			intent.putExtra("title", intent.getStringExtra("title"));
			intent.putExtra("publishDate", intent.getStringExtra("publishDate"));
			intent.putExtra("origin", intent.getStringExtra("origin"));
			startActivity(intent);
			commitContent.clearFocus();
			// The keyboard is hidden after the reply screen has been started.
			inputMethodManager.hideSoftInputFromWindow(commitContent.getWindowToken(), 0);
			break;
		case R.id.btn_break:
			MobclickAgent.onEvent(this, "pageTapBack");
			// Same routing as the back key, except this path does not set FLAG_ACTIVITY_NEW_TASK.
			if(intent.getSerializableExtra("entity") != null){
				intent.setClass(this, SlidingActivity.class);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			inputMethodManager.hideSoftInputFromWindow(commitContent.getWindowToken(), 0);
			break;
		case R.id.trends_text:
			// A "video_url" extra is required, since a null would throw; an empty string shows a
			// toast instead of opening WebActivity.
			if(!intent.getStringExtra("video_url").equals("")) {
				intent.setClass(this, WebActivity.class);
				intent.putExtra("webUrl", intent.getStringExtra("video_url"));
				startActivity(intent);
			}
			else {
				showToast(getString(R.string.video_empty));
			}
			break;
		case R.id.trends_img:
			if(!intent.getStringExtra("video_url").equals("")) {
				intent.setClass(this, WebActivity.class);
				intent.putExtra("webUrl", intent.getStringExtra("video_url"));
				startActivity(intent);
			}
			else {
				showToast(getString(R.string.video_empty));
			}
			break;
		case R.id.to_share:
			// Builds a plain-text share message from the avatar name, the post content and the
			// video URL, then lets the user pick a target app.
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain"); // 纯文本
			shareIntent.putExtra(Intent.EXTRA_TEXT, "#虎扑新声#分享来自 " + intent.getStringExtra("avatarName")  + " 的视频：\"" + intent.getStringExtra("content") + "\" 视频地址：" + intent.getStringExtra("video_url"));
			startActivity(Intent.createChooser(shareIntent, "分享到"));
			break;
		case R.id.to_reply:
			MobclickAgent.onEvent(this, "pageTapComment");
			// Unlike head_lay_comment, this path writes back only the id and the two counts, not
			// title, publishDate or origin.
			intent.setClass(this, ReplyActivity.class);
			Log.w("DSM","messageid====="+intent.getStringExtra("id"));
			intent.putExtra("id", intent.getStringExtra("id"));
			intent.putExtra("lightCount", intent.getIntExtra("lightCount", 0));
			intent.putExtra("replyCount", intent.getIntExtra("replyCount", 0));
			startActivity(intent);
			break;
		case R.id.commit_reply:
			// Only non-empty text is sent; whitespace-only text counts as non-empty.
			if(!commitContent.getText().toString().equals(""))
			{
				//快速讨论专题
				if(intent.getStringExtra("topic_id") != null) {
					mParams.put("topic_id", intent.getStringExtra("topic_id") );
				}
				else {
					mParams.put("messageid",intent.getStringExtra("id"));
				}
				mParams.put("comment",commitContent.getText().toString());
				mParams.put("token", SharedPreferencesMgr.getString("userTokey", ""));
				// With no stored "userTokey" the user is sent to LoginWebActivity instead of
				// posting, and the parameters put above stay in mParams.
				if (SharedPreferencesMgr.getString("userTokey", "").equals("")) {
					showToast(getString(R.string.no_login));
					Intent intent;
					intent = new Intent(this, LoginWebActivity.class);
					startActivity(intent);
				}
				else {
					sendRequest(HuPuRes.REQ_METHOD_COMMIT_REPLY,
							mParams, new HupuHttpHandler(this), false);

					// Called only on the send path, after sendRequest has taken mParams.
					initParameter();
				}
			}
			else
			{
				// When the box is empty, a missing login is reported before the empty-content
				// message.
				if (SharedPreferencesMgr.getString("userTokey", "").equals("")) {
					showToast(getString(R.string.no_login));
					Intent intent;
					intent = new Intent(this, LoginWebActivity.class);
					startActivity(intent);
				}
				else {
					showToast("评论内容不能为空!");
				}
			}
			break;
		}
	}
	private void initGesture() {
		gesture = new GestureDetector(this, new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector's result becomes the view's touch result, so views with this
				// listener only see what MyGestureDetector consumes.
				return gesture.onTouchEvent(event);
			}
		};
	}
	@SuppressLint("NewApi")
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// The speed threshold scales 300 px/s from a 480-wide screen; with WINDOWS_WIDTH 720
			// it becomes 300 × 1.5 = 450. The horizontal speed must also exceed three times the
			// vertical speed. A right fling closes the screen.
			if (velocityX >= (300 * (HuPuApp.WINDOWS_WIDTH / 480.0F))
					&& Math.abs(velocityX) > Math.abs(velocityY * 3)) {
				MobclickAgent.onEvent(VideoContent.this, "pageSwipeRight");
				VideoContent.this.finish();
				VideoContent.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			// A left fling opens ReplyActivity with the slide-left animation and keeps this screen
			// alive underneath.
			if (velocityX <= -(300 * (HuPuApp.WINDOWS_WIDTH / 480.0F))
					&& Math.abs(velocityX) > Math.abs(velocityY * 3)) {
				MobclickAgent.onEvent(VideoContent.this, "pageSwipeLeft");
				intent.setClass(VideoContent.this, ReplyActivity.class);
				Log.w("DSM","messageid====="+intent.getStringExtra("id"));
				intent.putExtra("id", intent.getStringExtra("id"));
				intent.putExtra("lightCount", intent.getIntExtra("lightCount", 0));
				startActivity(intent);
				VideoContent.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			// Every fling, even one that meets neither threshold, drops focus from the reply box
			// and hides the keyboard.
			commitContent.clearFocus();
			inputMethodManager.hideSoftInputFromWindow(commitContent.getWindowToken(), 0);
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Fires only once the detector has ruled out a double tap, and opens the same video
			// URL as the text and image clicks.
			if(!intent.getStringExtra("video_url").equals("")) {
				intent.setClass(VideoContent.this, WebActivity.class);
				intent.putExtra("webUrl", intent.getStringExtra("video_url"));
				startActivity(intent);
			}
			else {
				showToast(getString(R.string.video_empty));
			}
			return true;
		}
		/**
		 * This override and the others below only defer to the SimpleOnGestureListener defaults.
		 */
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
			commitContent.clearFocus();
			inputMethodManager.hideSoftInputFromWindow(commitContent.getWindowToken(), 0);
			return true;
		}
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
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
}
