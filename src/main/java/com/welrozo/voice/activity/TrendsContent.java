/*
 * Shows one news item or comment in detail from the extras on the launching Intent, and lets the
 * user reply, share, open the attached image, or move on to the reply list. onCreate fills the
 * views and registers click ids that the base class routes to treatClickEvent, and it attaches one
 * gesture listener to the scroll view and the content views. The same Intent object is reused for
 * navigation: each branch calls setClass on it and starts it again, so every original extra
 * carries over to SlidingActivity, ReplyActivity or the image viewers. A submitted comment goes
 * out through sendRequest and comes back in onReqResponse, which resets the input box.
 */
package com.welrozo.voice.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * 
 * 新闻、评论公用的详情页
 *
 */
public class TrendsContent extends HupuBaseActivity {
	TextView beforeTime;
	TextView commentAuthor;
	TextView replyContent;
	TextView light_content;
	TextView trendsText;
	EditText commitContent;
	ImageView trendsImage, headImg;
	RelativeLayout trendslLayout;
	RelativeLayout imageLayout;
	Intent intent;
	FinalBitmap fb;
	LayoutInflater inflater;
	ScrollView mScrollView;
	InputMethodManager inputMethodManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is added, so this runs ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fetched once and reused wherever the keyboard is hidden: after a reply response, on the
		// back button, on a fling and on any touch down.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trends_content_layout);
		intent = getIntent();
		fb = FinalBitmap.create(this, HuPuRes.getCahePath(this));
		mScrollView = (ScrollView)findViewById(R.id.trends_scroll);
		trendslLayout = (RelativeLayout) findViewById(R.id.trends_layout);
		imageLayout = (RelativeLayout) findViewById(R.id.image_layout);
		trendsText = (TextView) findViewById(R.id.trends_text);
		trendsImage = (ImageView) findViewById(R.id.trends_img);
		replyContent = (TextView) findViewById(R.id.comment_content);
		light_content = (TextView) findViewById(R.id.light_content);
		commitContent = (EditText) findViewById(R.id.reply_text_content);
		// Focus is dropped so the keyboard does not open on arrival; the listener hides the hint
		// while typing and puts it back when focus leaves.
		commitContent.clearFocus();
		commitContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					commitContent.setHint("");
				} else {
					commitContent.setHint(R.string.reply_hint_text);
				}
			}
		});
		
		// Missing counts read as 0.
		replyContent.setText(String.valueOf(intent.getIntExtra("replyCount", 0)));
		// A light count of zero hides both the number and its icon rather than showing "0".
		if (intent.getIntExtra("lightCount", 0) > 0) {
			light_content.setText(String.valueOf(intent.getIntExtra("lightCount", 0)));
		} else {
			light_content.setVisibility(View.GONE);
			((ImageView)findViewById(R.id.light_view)).setVisibility(View.GONE);
		}
		LinearLayout layout = (LinearLayout) findViewById(R.id.head_lay_comment);
		// The header strip opens ReplyActivity, the same as the reply button.
		setOnClickListener(R.id.head_lay_comment);
		((TextView)findViewById(R.id.before_time)).setText(intent.getStringExtra("publishDate"));
		((TextView)findViewById(R.id.origin_from)).setText(intent.getStringExtra("origin"));
		fb.display((ImageView)findViewById(R.id.head_img), intent.getStringExtra("headImg"));
		((TextView)findViewById(R.id.avatar_name)).setText(intent.getStringExtra("avatarName"));	
		((TextView)findViewById(R.id.publisher_description)).setText(intent.getStringExtra("publisherDescription"));
		// The literal "noImg" marks an item without a picture; any other value is handed to
		// FinalBitmap as the image address.
		if (intent.getStringExtra("imageUrl").equals("noImg")) {
			trendsImage.setVisibility(View.GONE);
		} else {
			fb.display(trendsImage, intent.getStringExtra("imageUrl"));
		}
		trendsText.setText(intent.getStringExtra("content"));
		// Each registered id comes back through treatClickEvent with that id.
		setOnClickListener(R.id.btn_break);
		setOnClickListener(R.id.trends_text);
		setOnClickListener(R.id.trends_img);
		setOnClickListener(R.id.commit_reply);
		setOnClickListener(R.id.to_reply);
		setOnClickListener(R.id.to_share);
		// gestureListener stays null until initGesture runs, so this call has to come before the
		// setOnTouchListener calls below or no gestures would be detected.
		initGesture();
		// The same listener sits on five views, so a swipe works wherever the touch starts.
		mScrollView.setOnTouchListener(gestureListener);
		trendslLayout.setOnTouchListener(gestureListener);
		imageLayout.setOnTouchListener(gestureListener);
		trendsImage.setOnTouchListener(gestureListener);
		trendsText.setOnTouchListener(gestureListener);
	}
	
	@Override
	public void onReqResponse(Object resp, int methodId) {
		super.onReqResponse(resp, methodId);
		// 24: 提交评论的请求
		if (HuPuRes.REQ_METHOD_COMMIT_REPLY == methodId) {
			BaseEntity entity = (BaseEntity)resp;
			// Every status takes the default branch, so the server's message is shown and the box
			// is reset whatever the outcome.
			switch (entity.status) {
			default:
				showToast(entity.msg.toString());
				commitContent.setText("");
				this.commitContent.setHint(R.string.reply_hint_text);
				inputMethodManager.hideSoftInputFromWindow(
                        commitContent
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
				commitContent.clearFocus();
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With an "entity" extra present, back restarts SlidingActivity using this same intent and
		// a new-task flag instead of only finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (intent.getSerializableExtra("entity") != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(TrendsContent.this, SlidingActivity.class);
				startActivity(intent);
                finish();
			} else {
				finish();
			}
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		// The event is still passed to the superclass after finishing, so the default back
		// handling also runs.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can time each visit to the page.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void treatClickEvent(int id) {
		switch (id) {
		// Matches the back-key logic and also logs a tap event and hides the keyboard.
		case R.id.btn_break:
			MobclickAgent.onEvent(this, "pageTapBack");
			if (intent.getSerializableExtra("entity") != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(TrendsContent.this, SlidingActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			inputMethodManager.hideSoftInputFromWindow(commitContent.getWindowToken(), 0);
			break;
		case R.id.to_share:
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			// The shared text is a fixed prefix, the author's name and the item content in quotes,
			// offered through the system chooser.
			shareIntent.putExtra(Intent.EXTRA_TEXT, "#虎扑新声#分享来自 " + intent.getStringExtra("avatarName") + " 的新闻：\"" + intent.getStringExtra("content") + "\"");
			startActivity(Intent.createChooser(shareIntent, "分享到"));
			break;
		case R.id.to_reply:
			MobclickAgent.onEvent(this, "pageTapComment");
			intent.setClass(TrendsContent.this, ReplyActivity.class);
			// The values are read from and written back to the same intent, so the only effect is
			// that absent counts become explicit 0 extras; for example, no "replyCount" extra
			// turns into replyCount = 0.
			intent.putExtra("id", intent.getStringExtra("id"));
			intent.putExtra("lightCount", intent.getIntExtra("lightCount", 0));
			intent.putExtra("replyCount", intent.getIntExtra("replyCount", 0));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.head_lay_comment:
			MobclickAgent.onEvent(this, "pageTapComment");	
			intent.setClass(TrendsContent.this, ReplyActivity.class);
			intent.putExtra("id", intent.getStringExtra("id"));
			intent.putExtra("lightCount", intent.getIntExtra("lightCount", 0));
			intent.putExtra("replyCount", intent.getIntExtra("replyCount", 0));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.commit_reply:
			// Non-empty text fills the request parameters first and only then checks login; empty
			// text either sends the user to log in or warns that the comment is empty.
			if (!commitContent.getText().toString().equals("")) {
				mParams.put("messageid", intent.getStringExtra("id"));
				mParams.put("comment", commitContent.getText().toString());
				// An empty stored token means the user is not logged in.
				mParams.put("token", SharedPreferencesMgr.getString("userTokey", ""));
				if (SharedPreferencesMgr.getString("userTokey", "").equals("")) {
					showToast(getString(R.string.no_login));
					// A local Intent shadows the field, so the detail intent keeps its extras for
					// later navigation.
					Intent intent = new Intent(this, LoginWebActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					sendRequest(HuPuRes.REQ_METHOD_COMMIT_REPLY, mParams, new HupuHttpHandler(this), false);
					initParameter();
				}
			} else {
				if (SharedPreferencesMgr.getString("userTokey", "").equals("")) {
					showToast(getString(R.string.no_login));
					Intent intent = new Intent(this, LoginWebActivity.class);
					startActivity(intent);
				} else {
					showToast("评论内容不能为空!");
				}
			}
			break;
		case R.id.trends_img:
			// The image opens only when its address is neither "noImg" nor empty; the "isGif"
			// extra picks which viewer gets it.
			if (!intent.getStringExtra("imageUrl").equals("noImg") && !intent.getStringExtra("imageUrl").equals("")) {
				if (intent.getBooleanExtra("isGif", false)) {
					intent.setClass(TrendsContent.this, GifViewActivity.class);
				} else {
					intent.setClass(TrendsContent.this, ImageViewActivity.class);
				}
				intent.putExtra("imageUrl", intent.getStringExtra("imageUrl"));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.trends_text:
			if (!intent.getStringExtra("imageUrl").equals("noImg") && !intent.getStringExtra("imageUrl").equals("")) {
				if (intent.getBooleanExtra("isGif", false)) {
					intent.setClass(TrendsContent.this, GifViewActivity.class);
				} else {
					intent.setClass(TrendsContent.this, ImageViewActivity.class);
				}
				intent.putExtra("imageUrl", intent.getStringExtra("imageUrl"));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		}
	}
	
	/**
	 * Base fling speed in pixels per second for a 480-pixel-wide screen; onFling scales it by the
	 * real width, so on a 1080-wide screen the threshold is 300 × 2.25 = 675.
	 */
	final private float FlingVelocity = 300;			//用于区分甩的动作是否有效

	private GestureDetector gesture;

	private View.OnTouchListener gestureListener;
	
	private void initGesture() {
		gesture = new GestureDetector(this, new MyGestureDetector());
		
		// OnTouchListener gestureListener用来取代OnTouchEvent()
		// 如果没有setOnTouchListener()，onTouch()就不能运作
		gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gesture.onTouchEvent(event);
			}
		};
	}
	
	@SuppressLint("NewApi")
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * 甩动事件：向右甩返回，向左甩进入评论页
		 * e1：第1个ACTION_DOWN Motion Event,e2：最后一个ACTION_MOVE Motion Event,velocityX：X轴上的移动速度,velocityY:Y轴上的移动速度
		 */
		@Override
		public boolean onFling(MotionEvent e1,MotionEvent e2,float velocityX, float velocityY) {
			// A right swipe needs enough speed and horizontal speed more than three times the
			// vertical: at 600 px/s threshold, vx = 800 with vy = 200 passes (800 > 600) but vy =
			// 300 fails (800 < 900). It only finishes, without the SlidingActivity restart the
			// back key may do.
			if (velocityX >= FlingVelocity * (HuPuApp.WINDOWS_WIDTH / 480f)
					&& Math.abs(velocityX) > Math.abs(velocityY * 3)) {
				MobclickAgent.onEvent(TrendsContent.this, "pageSwipeRight");	
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			// A left swipe opens ReplyActivity with the id and light count; unlike the click path
			// it does not put replyCount back.
			if (velocityX <= -FlingVelocity * (HuPuApp.WINDOWS_WIDTH / 480f)
					&& Math.abs(velocityX) > Math.abs(velocityY * 3)) {
				MobclickAgent.onEvent(TrendsContent.this, "pageSwipeLeft");	
				intent.setClass(TrendsContent.this, ReplyActivity.class);
				intent.putExtra("id", intent.getStringExtra("id"));
				intent.putExtra("lightCount", intent.getIntExtra("lightCount", 0));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			// Every fling, even one under the threshold, drops focus and hides the keyboard.
			commitContent.clearFocus();
			inputMethodManager.hideSoftInputFromWindow(commitContent.getWindowToken(), 0);
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		/**
		 * 轻击屏幕事件：有图片时打开图片
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Confirmed only once the double-tap timeout has passed, so a double tap never opens
			// the image; the rule is the same as for clicking the image or text.
			if (!intent.getStringExtra("imageUrl").equals("noImg") && !intent.getStringExtra("imageUrl").equals("")) {
				if (intent.getBooleanExtra("isGif", false)) {
					intent.setClass(TrendsContent.this, GifViewActivity.class);
				} else {
					intent.setClass(TrendsContent.this, ImageViewActivity.class);
				}
				intent.putExtra("imageUrl", intent.getStringExtra("imageUrl"));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			return true;
		}

		/**
		 * 双击屏幕事件
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// This and the remaining pass-through overrides keep the defaults of
			// SimpleOnGestureListener, which return false or do nothing.
			return super.onDoubleTap(e);
		}

		/**
		 * 双击手势中的事件
		 */
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}

		/**
		 * down事件
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			// Any touch on the content dismisses the keyboard.
			commitContent.clearFocus();
			inputMethodManager.hideSoftInputFromWindow(commitContent.getWindowToken(), 0);
			// Returning true on down is what lets GestureDetector keep getting the rest of the
			// gesture, so flings and taps are still seen.
			return true;
		}

		/**
		 * 长按屏幕事件
		 */
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		/**
		 * 滚动事件
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		/**
		 * 短按屏幕事件
		 */
		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		/**
		 * 单击抬起事件
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}

	}
}
