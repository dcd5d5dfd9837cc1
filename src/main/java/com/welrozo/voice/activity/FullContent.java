/*
 * Shows one news article: onCreate builds an HTML page from the launching Intent's extras (title,
 * date, origin, image URL, body) and loads it into a WebView, holding back network images until
 * the page has finished. When loading ends and lightCount is positive, a GET_ALL_LIGHT request
 * goes out through the inherited sendRequest. onReqResponse then inflates one row per returned
 * reply into the hot-reply list, and it also handles the result of a reply sent from the bottom
 * text box. The received Intent is retargeted with setClass and reused to open ReplyActivity or
 * SlidingActivity. Flings caught by a GestureDetector on the scroll view and the WebView close the
 * page or open the replies.
 */
package com.welrozo.voice.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrozo.voice.HuPuApp;
import com.welrozo.voice.R;
import com.welrozo.voice.common.HuPuRes;
import com.welrozo.voice.common.SharedPreferencesMgr;
import com.welrozo.voice.data.BaseEntity;
import com.welrozo.voice.data.ReplyEntity;
import com.welrozo.voice.data.ReplyList;
import com.welrozo.voice.handler.HupuHttpHandler;
import com.welrozo.voice.utile.TimeUtile;
import com.umeng.analytics.MobclickAgent;

public class FullContent extends HupuBaseActivity {
	WebView contentWebView;
    ScrollView mScrollView;
	/**
	 * replyContent first points at the header's reply-count view, but onReqResponse reassigns it
	 * to each inflated row's text view; after that commentAuthor, beforeTime and replyContent hold
	 * only the last row's views.
	 */
	TextView commentAuthor,beforeTime,replyContent,light_content;
	InputMethodManager inputMethodManager;
	LinearLayout hotReplyLayout;
	LayoutInflater inflater;
	/**
	 * The Intent that started this activity; treatClickEvent and the fling handler change its
	 * target class and add extras to it, so those changes persist for every later read in this
	 * activity.
	 */
	Intent intent;
	EditText commitContent;
	String html;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			// requestWindowFeature has to come before setContentView, which Android enforces by
			// throwing once content has been set.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			inputMethodManager =(InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.news_full_web_page);
			mScrollView =(ScrollView) findViewById(R.id.web_scroll);
			commitContent = (EditText) findViewById(R.id.reply_text_content);
			// Clears the placeholder while the box has focus and restores it when focus leaves.
			commitContent.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						commitContent.setHint("");
					}else{
						commitContent.setHint(R.string.reply_hint_text);
					}
					
				}
			});
			// The dialog stays up until onPageFinished removes it.
			showDialog(DIALOG_PROGRESS);
			intent = getIntent();
			replyContent = (TextView) findViewById(R.id.comment_content);
			light_content = (TextView) findViewById(R.id.light_content);
			// A missing extra defaults to 0, so the count then reads "0".
			replyContent.setText(String.valueOf(intent.getIntExtra("replyCount", 0)));
			// With no positive lightCount, the highlight count and its decorative images are
			// hidden, and onPageFinished skips the hot-reply request as well.
			if(intent.getIntExtra("lightCount", 0)>0){
				light_content.setText(String.valueOf(intent.getIntExtra("lightCount", 0)));
			}else{
				light_content.setVisibility(View.GONE);
				((ImageView)findViewById(R.id.img_redline)).setVisibility(View.GONE);
				((ImageView)findViewById(R.id.img_greyline)).setVisibility(View.GONE);
				((ImageView)findViewById(R.id.img_whiteline)).setVisibility(View.GONE);
				((ImageView)findViewById(R.id.light_view)).setVisibility(View.GONE);
			}
			
			LinearLayout layout = (LinearLayout)findViewById(R.id.head_lay_comment);
			// treatClickEvent below has a case for each id registered this way.
			setOnClickListener(R.id.head_lay_comment);
			contentWebView =(WebView) findViewById(R.id.content_webview);
			contentWebView.requestFocus();
			hotReplyLayout = (LinearLayout) findViewById(R.id.hot_comment_parent);
			inflater = this.getLayoutInflater();
			((LinearLayout) findViewById(R.id.hot_layout)).setVisibility(View.GONE);
	        // Title, date, origin and image URL go through htmlText, so characters such as < and &
	        // show as text, while detailContent is inserted as is and renders as markup. The
	        // figure holds a local asset image followed by the remote one; when no_map_setting is
	        // nonzero both use the asset and no remote picture is requested.
	        html ="<html xmlns=\"http://www.w3.org/1999/xhtml\"></script>"
	        		+"<head>"
		        	+"    <meta http-equiv=\"Content-Type\" content=\"textml; charset=utf-8\"/>"
		        	+"   <title>tilte</title></head>"
		        	+"<body>"
		        	+"    <style type=\"text/css\">"
		        	+"       body,dl,dt,dt,ul,ol,li,h1,h2,h3,p{padding:0;margin:0}ol,ul{list-style:none}.article-main{font:16px/1.5 'Adobe \\9ed1\\4f53 Std',\\9ed1\\4f53,\"Arial\",sans-serif;color:#000;background-color:#fafafa}.article-main a{color:#005eac}.article-main .hd{padding:10px 20px;border-bottom:1px solid #f6f6f6}.article-main .hd h1{margin:0 0 5px;font-size:20px;font-weight:700;color:#000}.article-main .meta{font-size:12px}.article-main .meta span{margin:0 5px 0 3px;font-size:12px;line-height:12px;color:#999}.article-main .bd{padding:26px;border-top:1px solid #fff}.article-main .bd p{margin:0 0 .2em;text-indent:2em}.article-main .figure{position:relative;width:"
		        	+ "128px;height:85px;float:right;margin:0 0 0 16px;overflow:hidden}"
		        	+"  .article-main .figure img{position:absolute;top:0;left:0;width:"
		        	+"128px;height:85px;}"
		        	+"    </style>"
		        	+"<div class=\"article-main\"><div class=\"hd\"><h1>" +
		        			htmlText(intent.getStringExtra("title")) +
		        			"</h1>" +
		        			"                <div class=\"meta\"><span class=\"data\">" +
		        			htmlText(intent.getStringExtra("publishDate"))+
		        			"</span>来自<span class=\"from\">" +
		        			htmlText(intent.getStringExtra("origin"))+
		        			"</span></div></div><div class=\"bd\"><div id=\"picWrap\" class=\"figure\">"
		        	+    "<img class=\"pic2\" id=\"img\" src='"+ "file:///android_asset/128_85.png"+"'"+"\" alt=\""+htmlText(intent.getStringExtra("title"))+"\">"
		        	+    "<img class=\"pic1\" id=\"imgUrl\" src='"+ (SharedPreferencesMgr.getInt("no_map_setting", 0) == 0 ? htmlText(intent.getStringExtra("imageUrl")) : "file:///android_asset/128_85.png")+"'"+"\" alt=\"图片加载失败"+htmlText(intent.getStringExtra("title"))+"\">"
		        	+"</div>"
		        	+ intent.getStringExtra("detailContent")
		        	+"</div>"
		        	+"</body></html>";
	        // Network images are blocked while the text first renders and are released in
	        // onPageFinished, so the text appears before pictures download.
	        contentWebView.getSettings().setBlockNetworkImage(true);
	        contentWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	        contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	        contentWebView.getSettings().setJavaScriptEnabled(true);
	        contentWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	        contentWebView.setWebViewClient(new WebViewClient(){
	        	@Override
	        	public void onPageFinished(WebView view, String url) {
	        		// Unblocking here lets the figure's remote image load once the text is laid
	        		// out.
	        		contentWebView.getSettings().setBlockNetworkImage(false);
	        		super.onPageFinished(view, url);
	        		// mParams is the inherited parameter map; it gets app, c, a and messageid here
	        		// before the hot-reply request is sent.
	        		if(intent.getIntExtra("lightCount", 0)>0){
	        			mParams.put("app", "voice");
	        			mParams.put("c", "comment");
	        			mParams.put("a", "gethot");
		        		mParams.put("messageid",intent.getStringExtra("id"));
		        		sendRequest(HuPuRes.REQ_METHOD_GET_ALL_LIGHT,mParams,new HupuHttpHandler(FullContent.this),true);
	        		}
	        		// Runs whether or not a request went out, so the dialog never waits on the
	        		// hot-reply response.
	        		removeDialog(DIALOG_PROGRESS);
	        	}
	        	@Override
	        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        		Log.i("FullContent","shouldOverrideUrlLoading onPageStarted"+url);
	        		super.onPageStarted(view, url, favicon);
	        	}
	        	@Override
	        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        		Log.i("FullContent","shouldOverrideUrlLoading  "+url);
	        		startWebActivity(url);
	        		return true;
	        	}
	        });
	        setOnClickListener(R.id.btn_break);
	        setOnClickListener(R.id.commit_reply);
	        setOnClickListener(R.id.to_reply);
	        setOnClickListener(R.id.to_share);
	        //初始化手势识别监听器
			initGesture();
			mScrollView.setOnTouchListener(gestureListener);
			contentWebView.setOnTouchListener(gestureListener);
	        
	}

	/**
	 * String.valueOf turns a null extra into the text "null" before escaping, so a missing origin
	 * shows that word rather than throwing; a title of a<b becomes a&lt;b.
	 */
	private static String htmlText(String s){
		return TextUtils.htmlEncode(String.valueOf(s));
	}

	public void startWebActivity(String url){
		// A fresh Intent is used here, so the received Intent, shadowed by this local, is left
		// unchanged.
		Intent intent = new Intent(this,WebActivity.class);
		intent.putExtra("webUrl", url);
		this.startActivity(intent);
	}
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is stopped and destroyed after super.onDestroy, which releases it when the
		// activity goes away.
		contentWebView.stopLoading();
		contentWebView.destroy();
	}
    
    @Override
    public void onReqResponse(Object responeObj, int responseId) {
    	super.onReqResponse(responeObj, responseId);
    	if(HuPuRes.REQ_METHOD_GET_ALL_LIGHT == responseId){
    		// The cast relies on the handler delivering a ReplyList for this response id.
    		ReplyList  mReplyList = (ReplyList)responeObj;
    		// A null list leaves the section hidden and its progress bar showing; an empty list
    		// shows the section with no rows and hides the bar.
    		if(mReplyList.mList!=null){
    			((LinearLayout) findViewById(R.id.hot_layout)).setVisibility(View.VISIBLE);
    			for (ReplyEntity replyEntity : mReplyList.mList) {
					// Each reply gets its own row, inflated without a parent; addView attaches it
					// to hotReplyLayout.
					View mView = inflater.inflate(R.layout.hot_reply_item,null);
					commentAuthor = (TextView) mView.findViewById(R.id.comment_author);
					beforeTime = (TextView) mView.findViewById(R.id.before_time);
					replyContent = (TextView) mView.findViewById(R.id.reply_content);
					commentAuthor.setText(replyEntity.user_name);
					beforeTime.setText(TimeUtile.gettime(replyEntity.created_at));
					replyContent.setText(replyEntity.content);
					hotReplyLayout.addView(mView);
				}
    			((ProgressBar) findViewById(R.id.hot_progressBar)).setVisibility(View.GONE);
    		}
    	}else if (HuPuRes.REQ_METHOD_COMMIT_REPLY == responseId) {
    		// The switch has only a default branch, so every status, success or not, shows the
    		// server's msg as a toast.
    		switch (((BaseEntity)responeObj).status) {
    		default:
    			showToast(((BaseEntity)responeObj).msg.toString());
    			break;
    		}
    		// After any reply result, the box is emptied, its hint restored, the keyboard hidden
    		// and focus dropped.
    		commitContent.setText("");
			commitContent.setHint(R.string.reply_hint_text);
			inputMethodManager.hideSoftInputFromWindow(commitContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    		commitContent.clearFocus();
    	}
    }
    
	@Override
	public void treatClickEvent(int id) {
		switch (id) {
        case R.id.head_lay_comment:
        	MobclickAgent.onEvent(FullContent.this, "pageTapComment");
			// The received Intent is retargeted rather than copied, so ReplyActivity also gets
			// every original extra, including detailContent and imageUrl; the re-put id, counts
			// and text extras write back values it already carries.
			intent.setClass(this, ReplyActivity.class);
			intent.putExtra("id",intent.getStringExtra("id"));
			intent.putExtra("lightCount", intent.getIntExtra("lightCount", 0));
			intent.putExtra("replyCount", intent.getIntExtra("replyCount", 0));
			intent.putExtra("title", intent.getStringExtra("title"));
			intent.putExtra("publishDate", intent.getStringExtra("publishDate"));
			intent.putExtra("origin", intent.getStringExtra("origin"));
			intent.putExtra("message_type", 1);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			commitContent.clearFocus();
			inputMethodManager.hideSoftInputFromWindow(commitContent.getWindowToken(),0);
			break;
		case R.id.btn_break:
			MobclickAgent.onEvent(FullContent.this, "pageTapBack");
			// With a Serializable entity extra, back opens SlidingActivity in a new task with the
			// same Intent before finishing; otherwise it only finishes.
			if(intent.getSerializableExtra("entity")!=null){
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(this, SlidingActivity.class);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			inputMethodManager.hideSoftInputFromWindow(commitContent.getWindowToken(),0);
			break;
		case R.id.commit_reply:
			// For non-empty text the params are filled first, then the stored token is checked;
			// with no token the user goes to LoginWebActivity and break leaves the switch before
			// sendRequest.
			if(!commitContent.getText().toString().equals("")){
				mParams.put("messageid",intent.getStringExtra("id"));
        		mParams.put("comment",commitContent.getText().toString());
        		mParams.put("token", SharedPreferencesMgr.getString("userTokey", ""));
        		if(SharedPreferencesMgr.getString("userTokey", "").equals("")){
        			showToast(getString(R.string.no_login));
        			Intent intent = new Intent(this,LoginWebActivity.class);
        			startActivity(intent);
        			break;
        		}
        		sendRequest(HuPuRes.REQ_METHOD_COMMIT_REPLY,mParams, new HupuHttpHandler(this),false);  
    			initParameter();
			}else{
				if(SharedPreferencesMgr.getString("userTokey", "").equals("")){
					showToast(getString(R.string.no_login));
					Intent intent = new Intent(this,LoginWebActivity.class);
					startActivity(intent);
					break;
				}
				showToast("评论内容不能为空!");
			}
			break;
		// This path re-puts only id and the counts, but since the same Intent still carries title,
		// publishDate and origin, those extras reach ReplyActivity too; unlike head_lay_comment it
		// leaves the reply box focused.
		case R.id.to_reply:
			MobclickAgent.onEvent(FullContent.this, "pageTapComment");
			intent.setClass(this, ReplyActivity.class);
			intent.putExtra("id",intent.getStringExtra("id"));
			intent.putExtra("lightCount", intent.getIntExtra("lightCount", 0));
			intent.putExtra("replyCount", intent.getIntExtra("replyCount", 0));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.to_share:
			// Sharing builds a new ACTION_SEND intent shown through a chooser, and only the title
			// from the received Intent goes into the text.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, "我在#示例应用#发现一条有趣的新闻：《"+intent.getStringExtra("title")+"》 app下载地址：http://download.example/app?r=sns");
			startActivity(Intent.createChooser(shareIntent, "分享到"));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same routing as btn_break, except that the entity branch here does not call finish;
		// super.onKeyDown still receives the key in both branches.
		if(keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() ==KeyEvent.ACTION_DOWN){
			if(intent.getSerializableExtra("entity")!=null){
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(this, SlidingActivity.class);
				startActivity(intent);
			}else{
				finish();
			}
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * downX carries the X of the last press from ACTION_DOWN to ACTION_UP, where upX is read.
	 */
	private float downX,upX;
	
	
	@Override
    public boolean onTouchEvent(MotionEvent event){
       if(event.getAction()==MotionEvent.ACTION_DOWN){
           downX = event.getX();
       }
       if(event.getAction() ==MotionEvent.ACTION_UP){
       upX = event.getX();
       // A horizontal travel of at least 150 px counts as a swipe. For example, a press at 50 and
       // a release at 260 travel 210 rightward and close the page, while a press at 300 and a
       // release at 100 only reset both values.
       if(Math.abs(downX-upX)>=150){
           if(downX > upX){
              downX=0; upX=0;
           }else{
              downX=0;
              upX=0;
              finish();
              overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
           }
       }
       
       }
       return super.onTouchEvent(event);
	}
	
	private GestureDetector gesture;
	private OnTouchListener gestureListener;
	private void initGesture() {
		// 创建手势识别监听器的实例
		gesture = new GestureDetector(this, new MyGestureDetector());
		gestureListener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// An event the detector reports as handled stops here; otherwise the ScrollView or
				// WebView receives it as usual.
				if (gesture.onTouchEvent(event))
					return true;
				return false;
			}
		};
	}

	class MyGestureDetector extends SimpleOnGestureListener {

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The speed threshold scales with screen width: 300 px/s at 480 px wide, so 675 px/s
			// at 1080 px. The horizontal speed must also exceed three times the vertical, which
			// keeps steep diagonal flings from counting.
			if (velocityX >= (300f * (HuPuApp.WINDOWS_WIDTH / 480f))
					&& Math.abs(velocityX) > Math.abs(3 * velocityY)) {
				MobclickAgent.onEvent(FullContent.this, "pageSwipeRight");
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}

			if (velocityX <= -(300f * (HuPuApp.WINDOWS_WIDTH / 480f))
					&& Math.abs(velocityX) > Math.abs(3 * velocityY)) {
				MobclickAgent.onEvent(FullContent.this, "pageSwipeLeft");
				// A left fling reuses the received Intent, like to_reply, so all original extras
				// travel to ReplyActivity.
				intent.setClass(FullContent.this, ReplyActivity.class);
				intent.putExtra("id", intent.getStringExtra("id"));
				intent.putExtra("lightCount", intent.getIntExtra("lightCount", 0));
				intent.putExtra("message_type", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			 }
			// Runs after every fling, matched or not: the reply box loses focus, the keyboard
			// hides and focus returns to the WebView.
			commitContent.clearFocus();
			inputMethodManager.hideSoftInputFromWindow(commitContent.getWindowToken(), 0);
			contentWebView.requestFocus();	
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		// 双击的第二下Touch down时触发
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		// 双击的第二下Touch down和up都会触发，可用e.getAction()区分。
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}

		// 这个跟之前的事件一样，Touch down时触发
		@Override
		public boolean onDown(MotionEvent e) {
			// Every touch-down on the article dismisses the keyboard in the same way, before the
			// rest of the gesture is recognised.
			commitContent.clearFocus();
			inputMethodManager.hideSoftInputFromWindow(commitContent.getWindowToken(), 0);
			contentWebView.requestFocus();
			return super.onDown(e);
		}

		// 长按时触发
		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		// 滑动时触发，可通过distanceY判断上下拉动
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		// Touch了还没有滑动时触发
		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		// 一次单独的轻击抬起操作，也就是轻击一下屏幕，立刻抬起来，才会有这个触发
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);

		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

	}

}
