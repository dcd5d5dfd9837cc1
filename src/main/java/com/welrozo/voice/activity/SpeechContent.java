/*
 * Shows one news item passed in by intent extras (text, date, source, author, reply and light
 * counts) and lets the reader reply, share or open the reply list. Taps registered through
 * setOnClickListener arrive in treatClickEvent. A submitted comment goes out through sendRequest,
 * and its answer comes back in onReqResponse, which resets the input box. One GestureDetector,
 * shared by the scroll view and its inner layout, turns a rightward fling into closing the page
 * and a leftward fling into opening the replies. The launch intent is kept in a field and
 * retargeted to ReplyActivity, so the extras it arrived with travel on.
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
import com.welrozo.voice.common.HuPuRes;
import com.welrozo.voice.common.SharedPreferencesMgr;
import com.welrozo.voice.data.BaseEntity;
import com.welrozo.voice.handler.HupuHttpHandler;
import com.umeng.analytics.MobclickAgent;

/**
 * 这是虎扑新闻的详情页面
 * 主要是展现新闻的详情页面
 */
public class SpeechContent extends HupuBaseActivity {
	/**
	 * Launch intent; its extras fill the page, and it is later retargeted and reused to start
	 * ReplyActivity.
	 */
	Intent intent;
	TextView beforeTime,comment_content,news_content,replyContent,commentAuthor,light_content;
	
	//创建评论的图片
	RelativeLayout imageLayout;
	
	EditText commitContent;
	LinearLayout trendslLayout;
	ImageView headImg;
	//获取输入框控件
	InputMethodManager inputMethodManager;
	// 滑动
	private GestureDetector gesture;
	/**
	 * Forwards every touch event to gesture; it stays null until initGesture runs.
	 */
	private View.OnTouchListener gestureListener;
	ScrollView mScrollView;
	LayoutInflater inflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//获取输入框
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speech_content_layout);
		intent=getIntent();
		mScrollView = (ScrollView)findViewById(R.id.trends_scroll);
		trendslLayout = (LinearLayout)findViewById(R.id.trends_layout);
		imageLayout = (RelativeLayout)findViewById(R.id.image_layout);
		//获取话题的评论本数
		comment_content = (TextView)findViewById(R.id.comment_content);
		news_content = (TextView)findViewById(R.id.news_content);
		light_content = (TextView)findViewById(R.id.light_content);
		
		((TextView)findViewById(R.id.before_time)).setText(intent.getStringExtra("publishDate"));
		((TextView)findViewById(R.id.origin_from)).setText(intent.getStringExtra("origin"));
		((TextView)findViewById(R.id.avatar_name)).setText("--"+intent.getStringExtra("avatarName"));
		// A missing replyCount extra defaults to 0 and is shown as "0".
		comment_content.setText(String.valueOf(intent.getIntExtra("replyCount",0)));
		// The light count and its icon appear only for a positive count; with 0 or no extra, both
		// are hidden.
		if (intent.getIntExtra("lightCount", 0)>0) {
			light_content.setText(String.valueOf(intent.getIntExtra("lightCount", 0)));
		}else {
			light_content.setVisibility(View.GONE);
			((ImageView)findViewById(R.id.light_view)).setVisibility(View.GONE);
		}
		//获取评论内容
		commitContent = (EditText)findViewById(R.id.reply_text_content);
		
		commitContent.clearFocus();
		// While the box has focus its hint is blanked, and the reply hint comes back when focus
		// leaves.
		commitContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					commitContent.setHint("");
				}else {
					commitContent.setHint(R.string.reply_hint_text);
				}
			}
		});
		//获取提交评论的按钮
		ImageView cmommitReply = (ImageView)findViewById(R.id.commit_reply);
		//填充数据
		news_content.setText(intent.getStringExtra("content"));
		// Each id registered here is dispatched to treatClickEvent below.
		setOnClickListener(R.id.btn_break);
		setOnClickListener(R.id.commit_reply);
		setOnClickListener(R.id.to_reply);
		setOnClickListener(R.id.to_share);
		// This must run before the setOnTouchListener calls below, because gestureListener is only
		// assigned inside it.
		initGesture();
		LinearLayout headLayComment = (LinearLayout)findViewById(R.id.head_lay_comment);
		setOnClickListener(R.id.head_lay_comment);
		// The scroll view and its inner layout share one listener, so a fling on either reaches
		// MyGestureDetector.
		mScrollView.setOnTouchListener(gestureListener);
		trendslLayout.setOnTouchListener(gestureListener);
	}
	
	@Override
	public void onReqResponse(Object entity, int requestMethod) {
		super.onReqResponse(entity, requestMethod);
		switch (requestMethod) {
		// 回复一条信息
		case HuPuRes.REQ_METHOD_COMMIT_REPLY:
			// Every status takes the same branch: the server message is toasted, the box is
			// emptied and its hint restored, the keyboard is hidden, and focus moves to the
			// content layout so the box stays blurred.
			switch (((BaseEntity) entity).status) {
			default:
				showToast(((BaseEntity) entity).msg.toString());
				commitContent.setText("");
				commitContent.setHint(R.string.reply_hint_text);
				inputMethodManager.hideSoftInputFromWindow(commitContent.getWindowToken(), 0);
				commitContent.clearFocus();
				trendslLayout.requestFocus();
			}
			break;
		}
	}
	
	/**
	 * 实现按下返回键跳到上一页 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down of Back closes the page, using the slide-right exit animation.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can time each visit.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 根据点击事件做响应
	 */
	@Override
	public void treatClickEvent(int viewId) {
		switch (viewId) {
		case R.id.btn_break:
			MobclickAgent.onEvent(this, "pageTapBack");
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			// The keyboard is hidden as the page closes.
			inputMethodManager.hideSoftInputFromWindow(commitContent.getWindowToken(), 0);
			break;
		case R.id.to_reply:
			MobclickAgent.onEvent(this, "pageTapComment");
			// This retargets the launch intent itself, so every extra it arrived with, content and
			// counts included, also reaches ReplyActivity; the putExtra lines write back the
			// values it already holds.
			this.intent.setClass(this, ReplyActivity.class);
			this.intent.putExtra("id", this.intent.getStringExtra("id"));
			this.intent.putExtra("lightCount", this.intent.getIntExtra("lightCount", 0));
			this.intent.putExtra("replyCount", this.intent.getIntExtra("replyCount", 0));
			startActivity(this.intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// Same path as to_reply: tapping the comment header also opens the reply list.
		case R.id.head_lay_comment:
			MobclickAgent.onEvent(this, "pageTapComment");
			this.intent.setClass(this, ReplyActivity.class);
			this.intent.putExtra("id", this.intent.getStringExtra("id"));
			this.intent.putExtra("lightCount", this.intent.getIntExtra("lightCount", 0));
			this.intent.putExtra("replyCount", this.intent.getIntExtra("replyCount", 0));
			startActivity(this.intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			
			break;
		case R.id.to_share:
			// A plain-text share built from the author name and the news content, offered through
			// the system chooser.
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, "#虎扑新声#分享来自 "+this.intent.getStringExtra("avatarName")+" 的新闻："+"\""+this.intent.getStringExtra("content")+"\"");
			startActivity(Intent.createChooser(shareIntent, "分享到"));
			
			break;
		case R.id.commit_reply:
			// Only an exactly empty box is rejected; text made only of spaces passes and is sent.
			if (commitContent.getText().toString().equals("")) {
				showToast("评论内容不能为空!");
			}else {
				// Parameters are filled before the token check; without a saved userTokey no
				// request is sent, and the login page opens instead.
				mParams.put("messageid", this.intent.getStringExtra("id"));
				mParams.put("comment",commitContent.getText().toString());
				mParams.put("token", SharedPreferencesMgr.getString("userTokey", ""));
				if (SharedPreferencesMgr.getString("userTokey", "").equals("")) {
					showToast(getString(R.string.no_login));
					Intent loginIntent = new Intent(SpeechContent.this,LoginWebActivity.class);
					startActivity(loginIntent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else {
					// With a token the reply is sent, and its answer arrives in onReqResponse;
					// initParameter is called right after the send.
					sendRequest(HuPuRes.REQ_METHOD_COMMIT_REPLY, mParams,new HupuHttpHandler(SpeechContent.this), false);
					initParameter();
				}
			}
			break;
		}
	}
	
	/**
	 * Wires a GestureDetector driven by MyGestureDetector into gestureListener; onTouch returns
	 * whatever the detector returns, which decides whether the view keeps receiving the touch.
	 */
	private void initGesture(){
		gesture = new GestureDetector(this, new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gesture.onTouchEvent(event);
			}
		};
	}
	
	/**
	 * 实现简单的手势效果
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		// 滑动距离及速度
		@SuppressLint("NewApi")
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// The speed threshold scales from 300 px/s at a screen width of 480, so at 720 it is
			// 450. The fling must also be more than three times as fast sideways as vertically: vx
			// 500 with vy 100 qualifies on a 720 screen (500 ≥ 450 and 500 > 300). A rightward
			// fling closes the page.
			if (velocityX >= (300f * (HuPuApp.WINDOWS_WIDTH / 480f))
					&& Math.abs(velocityX) > Math.abs(velocityY * 3)) {
				MobclickAgent.onEvent(SpeechContent.this, "pageSwipeRight");
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			// The mirror test for a leftward fling, which opens ReplyActivity through the same
			// retargeted launch intent.
			if (velocityX <= -(300f * (HuPuApp.WINDOWS_WIDTH / 480f))
					&& Math.abs(velocityX) > Math.abs(velocityY * 3)) {
				MobclickAgent.onEvent(SpeechContent.this, "pageSwipeLeft");
				intent.setClass(SpeechContent.this, ReplyActivity.class);
				intent.putExtra("id", intent.getStringExtra("id"));
				intent.putExtra("lightCount", intent.getIntExtra("lightCount",0));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			// After any fling, qualifying or not, the box loses focus and the keyboard is hidden.
			commitContent.clearFocus();
			inputMethodManager.hideSoftInputFromWindow(commitContent.getWindowToken(), 0); 
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		
		@Override  
		public boolean onSingleTapConfirmed(MotionEvent e) {  
		    // Confirmed single taps are marked as handled and do nothing else.
		    return true;  
		}
		
		// 双击时间
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		// 双击手势
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Every touch-down blurs the reply box and hides the keyboard. Returning true makes
			// onTouch report the down as consumed, so the view keeps feeding the rest of the
			// gesture to this detector and onFling can fire.
			commitContent.clearFocus();
			inputMethodManager.hideSoftInputFromWindow(commitContent.getWindowToken(), 0); 
			return true;
		}

		// 长按手势
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		// 单击按下
		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}
		// 单击手势
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}
	}
}
