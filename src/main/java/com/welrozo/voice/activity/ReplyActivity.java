/*
 * Shows the comments on one message or topic as a pinned list with a "hot" section above a "new"
 * section. It lets the user post a reply, light a reply, answer a reply's author or share a reply.
 * onCreate reads the intent extras, builds the list and sends the hot and new requests through
 * sendRequest, each filling the shared mParams map first. Results arrive in onReqResponse, which
 * fills hotReplyList and newReplyList; ReplayListAdapter2 reads those two lists directly. Tapping
 * a row shows a PopupWindow placed from touchY, which the gesture detector's onDown records, and a
 * left-to-right fling closes the screen.
 */
package com.welrozo.voice.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrozo.voice.HuPuApp;
import com.welrozo.voice.R;
import com.welrozo.voice.adapter.BaseListAdapter;
import com.welrozo.voice.adapter.SectionedBaseAdapter;
import com.welrozo.voice.common.HuPuRes;
import com.welrozo.voice.common.SharedPreferencesMgr;
import com.welrozo.voice.data.BaseEntity;
import com.welrozo.voice.data.ReplyEntity;
import com.welrozo.voice.data.ReplyList;
import com.welrozo.voice.handler.HupuHttpHandler;
import com.welrozo.voice.utile.TimeUtile;
import com.welrozo.voice.view.NewVoicePinnedListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

/**
 * Screen state is kept in package-private fields so the anonymous listeners and the inner adapter
 * classes can read and write it directly.
 */
@SuppressLint("NewApi")
public class ReplyActivity extends HupuBaseActivity {
	public ReplyActivity() {
	}

	/**
	 * The single row-action popup. While it is showing, the next row tap reuses its content view
	 * instead of inflating a new one. It is dismissed when the input box gains focus, on back, on
	 * the back button and on a closing fling.
	 */
	public PopupWindow pw = null;
	ReplayListAdapter2 mListAdapter;
	InputMethodManager inputMethodManager;
	/**
	 * Its list starts empty and is reset to a new empty list on each fresh load of new replies;
	 * this list is what setData receives.
	 */
	ReplyList replyList;
	ReplyList hotReplyList;
	LayoutInflater inflater;
	LinearLayout footView;
	/**
	 * On a fresh load this is replaced by the response object, and later pages are appended to it.
	 * A reply the user posts is inserted locally at index 0.
	 */
	public ReplyList newReplyList;
	EditText commitContent;
	Intent intent;
	LinearLayout hotReplyLayout;
	NewVoicePinnedListView replyListView;
	/**
	 * Vertical offset handed to pw.update, computed from touchY in the row click handler.
	 */
	int popupY = 0;
	TextView AnimationTextview;
	private Animation myAnimation_Translate;
	/**
	 * Number of hot rows, used to turn a list position back into an index into hotReplyList or
	 * newReplyList.
	 */
	int hotReplyListSize = 0;
	boolean isLoadMore = true;
	/**
	 * When true, the next new-replies response replaces newReplyList instead of extending it. Each
	 * such response sets it false, and pull-to-refresh sets it true again.
	 */
	boolean isOnLoad = true;
	private int lastVisiblePosition = 0;
	private int lastVisiblePositionY = 0;
	TextView lightAnimationTextView;
	TextView commentAuthor;
	TextView replyContent;
	TextView beforeTime;
	ScrollView noComment;
	View title_top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, so this call has
		// to stay above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		setContentView(R.layout.reply_list_layout);
		noComment = (ScrollView) findViewById(R.id.no_comment_layout);
		replyList = new ReplyList();
		hotReplyList = new ReplyList();
		newReplyList = new ReplyList();
		replyList.mList = new LinkedList<ReplyEntity>();
		intent = getIntent();
		inflater = getLayoutInflater();
		// Inflated without a parent, then added as the list footer and hidden until needed.
		footView = (LinearLayout) inflater.inflate(R.layout.foot, null);

		commitContent = (EditText) findViewById(R.id.reply_text_content);
		commitContent.clearFocus();
		// 输入框焦点改变时，调整输入法界面
		commitContent
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View arg0, boolean hasFocus) {
						// With no replies the list is hidden, so the window pans to keep the box
						// visible; otherwise it resizes so the list shrinks above the keyboard.
						if (hasFocus) {
							if (intent.getIntExtra("replyCount", 0) == 0) {
								getWindow().setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
							} else {
								getWindow().setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
							}
							// The hint is cleared while typing and restored when focus leaves, and
							// any open row popup is closed so it does not sit over the keyboard.
							commitContent.setHint("");
							if (pw != null && pw.isShowing()) {
								pw.dismiss();
							}
						} else {
							commitContent.setHint(R.string.reply_hint_text);
						}
					}
				});

		hotReplyLayout = (LinearLayout) inflater.inflate(
				R.layout.hot_reply_layout, null);
		replyListView = (NewVoicePinnedListView) findViewById(R.id.replyListview);
		// For message_type 1 a header with the title, publishDate and origin extras is added, kept
		// invisible until the first new-replies response. setTitle(true) marks the list as having
		// this header; the click handler checks isHasTitle to count one more header row.
		if (intent.getIntExtra("message_type", 0) == 1) {
			title_top = LayoutInflater.from(ReplyActivity.this).inflate(
					R.layout.reply_title_top, null);
			TextView title = (TextView) title_top.findViewById(R.id.reply_title);
			title.setText(intent.getStringExtra("title"));
			TextView before_time = (TextView) title_top
					.findViewById(R.id.before_time);
			before_time.setText(intent.getStringExtra("publishDate"));
			TextView origin_from = (TextView) title_top
					.findViewById(R.id.origin_from);
			origin_from.setText(intent.getStringExtra("origin"));
			title_top.setVisibility(View.INVISIBLE);
			replyListView.addHeaderView(title_top);

			replyListView.setTitle(true);
		}
		mListAdapter = new ReplayListAdapter2();
		replyListView.setAdapter(mListAdapter);
		replyListView.addFooterView(footView);
		footView.setVisibility(View.GONE);
		// 请求热帖列表
		if (intent.getIntExtra("replyCount", 0) > 0) {
			mParams.put("app", "voice");
			mParams.put("c", "comment");
			mParams.put("a", "gethot");
			if (intent.getStringExtra("topic_id") != null) {
				mParams.put("topic_id", intent.getStringExtra("topic_id"));

			} else
				mParams.put("messageid", intent.getStringExtra("id"));
			sendRequest(HuPuRes.REQ_METHOD_GET_ALL_LIGHT, mParams,
					new HupuHttpHandler(ReplyActivity.this), false);
			initParameter();
		} else {
			noComment.setVisibility(View.VISIBLE);
			replyListView.setVisibility(View.GONE);
		}
		// 请求最新回复列表
		mParams.put("app", "voice");
		mParams.put("c", "comment");
		mParams.put("a", "getnew");
		if (intent.getStringExtra("topic_id") != null) {
			mParams.put("topic_id", intent.getStringExtra("topic_id"));

		} else
			mParams.put("messageid", intent.getStringExtra("id"));
		// The first page starts at offset 0 with 20 items; loadMore later uses the current list
		// size as the offset.
		mParams.put("offset", "0");
		mParams.put("limit", "20");
		sendRequest(HuPuRes.REQ_METHOD_GET_ALL_REPLIES, mParams,
				new HupuHttpHandler(ReplyActivity.this), false);
		initParameter();
		replyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				// Number of list positions before the first hot reply: 2 without the title header,
				// 3 with it.
				int headerViewsCount;
				if (replyListView.isHasTitle()) {
					headerViewsCount = 3;
				} else {
					headerViewsCount = 2;
				}

				// Positions 1, the new-section header and, with a title, position 2 are not
				// replies and open no popup. Example without title and 3 hot rows: positions 2 to
				// 4 are hot[0..2] and 5 is skipped. Position 6 maps to new index 6-2-0-(3+1)=0.
				if ((position != 1)
						&& !(hotReplyListSize > 0 && position == (hotReplyListSize + headerViewsCount))
						&& !(replyListView.isHasTitle() && position == 2)) {
					// A visible popup's own view is reused, so its buttons are bound to this row
					// below.
					final View popubView = pw != null && pw.isShowing() ? pw.getContentView() : LayoutInflater.from(
							ReplyActivity.this).inflate(R.layout.popub_layout,
							null);
					// Popup size and offset are scaled from a 480-pixel-wide design. Example:
					// width 720 gives a factor of 1.5, so pwH=117 and pwW=390. With touchY 600 and
					// height 1280, popupY=600-640+117-15=62.
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					final int envWidth = wm.getDefaultDisplay().getWidth();
					final int envHeight = wm.getDefaultDisplay().getHeight();
					// A popup is created and shown only when none is showing; otherwise the
					// existing one is just moved and resized by update below.
					if (pw == null || !pw.isShowing()) {
						pw = new PopupWindow(popubView);
						pw.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 0, 0);
					}
					final int pwH = (int) (78 * (envWidth / 480.0f));
					int pwW = (int) (260 * (envWidth / 480.0f));
					popupY = (int) (touchY - envHeight / 2 + pwH - 10
							* (envWidth / 480.0f));

					pw.update(0, popupY, pwW, pwH);
					ImageButton toLight = (ImageButton) popubView
							.findViewById(R.id.to_light);
					ImageButton toReply = (ImageButton) popubView
							.findViewById(R.id.to_reply);
					ImageButton toShare = (ImageButton) popubView
							.findViewById(R.id.to_share);
					// Position of the first hot row, equal to headerViewsCount; hot index is
					// position minus this value.
					int startSize;
					if (replyListView.isHasTitle()) {
						startSize = 3;
					} else {
						startSize = 2;
					}
					toLight.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Taken from this popup's view so the COMMIT_LIGHT response can
							// animate it later.
							AnimationTextview = (TextView) popubView
									.findViewById(R.id.animation_textview);
							if (intent.getStringExtra("topic_id") != null) {
								mParams.put("topic_id",
										intent.getStringExtra("topic_id"));
							} else {
								mParams.put("messageid",
										intent.getStringExtra("id"));
							}
							// Same position-to-index mapping as for the other popup buttons:
							// positions below hotReplyListSize+startSize are hot rows, the rest
							// are new rows.
							if (hotReplyListSize > 0
									&& (position < (hotReplyListSize + startSize))) {
								mParams.put("reply_id",
										hotReplyList.mList.get(position
												- startSize).id);
							} else {
								mParams.put(
										"reply_id",
										newReplyList.mList.get(
												position
														- 2
														- (headerViewsCount == 3 ? 1
																: 0)
														- (hotReplyListSize > 0 ? (hotReplyListSize + 1)
																: 0)).id);

							}
							mParams.put("token", SharedPreferencesMgr
									.getString("userTokey", ""));
							// Without a stored token the user is sent to the login screen instead
							// of sending the light request.
							if (SharedPreferencesMgr.getString("userTokey", "")
									.equals("")) {
								showToast(getString(R.string.no_light));
								Intent intent = new Intent(ReplyActivity.this,
										LoginWebActivity.class);
								ReplyActivity.this.startActivity(intent);

							} else {
								sendRequest(
										HuPuRes.REQ_METHOD_COMMIT_LIGHT,
										mParams,
										new HupuHttpHandler(ReplyActivity.this),
										false);
								initParameter();
							}
						}
					});
					toReply.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (hotReplyListSize > 0
									&& position < (hotReplyListSize + startSize)) {
								// Prefills "@name " for the chosen reply's author, then focuses
								// the box, shows the keyboard and moves the caret to the end, so
								// typing continues after the mention.
								commitContent.setText("@"
										+ hotReplyList.mList.get(
												position - startSize).user_name
										+ " ");
							} else {
								commitContent
										.setText("@"
												+ newReplyList.mList.get(
														position
																- 2
																- (headerViewsCount == 3 ? 1
																		: 0)
																- (hotReplyListSize > 0 ? (hotReplyListSize + 1)
																		: 0)).user_name + " ");
							}
							pw.dismiss();
							commitContent.requestFocus();
							inputMethodManager.showSoftInput(commitContent,
									InputMethodManager.SHOW_IMPLICIT);
							Editable etext = commitContent.getEditableText();
							Selection.setSelection(etext, etext.length());
						}
					});
					toShare.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Shares plain text through the system chooser, built from the stored
							// user name and the chosen reply's author and content.
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							if (hotReplyListSize > 0
									&& position < (hotReplyListSize + startSize)) {
								intent.putExtra(
										Intent.EXTRA_TEXT,
										"#虎扑新声#"
												+ SharedPreferencesMgr
														.getString("userName",
																"")
												+ "  分享了 @"
												+ hotReplyList.mList.get(
														position - startSize).user_name
												+ " 的评论\""
												+ hotReplyList.mList.get(
														position - startSize).content
												+ "\"");
							} else {
								intent.putExtra(
										Intent.EXTRA_TEXT,
										"#虎扑新声#"
												+ SharedPreferencesMgr
														.getString("userName",
																"")
												+ "  分享了 @"
												+ newReplyList.mList.get(
														position
																- 2
																- (headerViewsCount == 3 ? 1
																		: 0)
																- (hotReplyListSize > 0 ? (hotReplyListSize + 1)
																		: 0)).user_name
												+ " 的评论\""
												+ newReplyList.mList.get(
														position
																- 2
																- (headerViewsCount == 3 ? 1
																		: 0)
																- (hotReplyListSize > 0 ? (hotReplyListSize + 1)
																		: 0)).content
												+ "\"");
							}
							startActivity(Intent.createChooser(intent, "分享到"));
						}
					});

				}
			}

		});

		replyListView
				.setonRefreshListener(new NewVoicePinnedListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// doInBackground only waits one second off the UI thread. onPostExecute
						// then runs on the UI thread, ends the refresh indicator and refetches.
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								// Short delay before reloading.
								try {
									Thread.sleep(1000);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								replyListView.onRefreshComplete();
								// On refresh the hot list is refetched only when the lightCount
								// extra is positive, unlike onCreate, which checks replyCount.
								if (intent.getIntExtra("lightCount", 0) > 0) {
									mParams.put("app", "voice");
									mParams.put("c", "comment");
									mParams.put("a", "gethot");
									if (intent.getStringExtra("topic_id") != null) {
										mParams.put("topic_id",
												intent.getStringExtra("topic_id"));

									} else
										mParams.put("messageid",
												intent.getStringExtra("id"));
									sendRequest(
											HuPuRes.REQ_METHOD_GET_ALL_LIGHT,
											mParams, new HupuHttpHandler(
													ReplyActivity.this), false);
									initParameter();
								}
								mParams.put("app", "voice");
								mParams.put("c", "comment");
								mParams.put("a", "getnew");
								if (intent.getStringExtra("topic_id") != null) {
									mParams.put("topic_id",
											intent.getStringExtra("topic_id"));

								} else
									mParams.put("messageid",
											intent.getStringExtra("id"));
								mParams.put("offset", "0");
								mParams.put("limit", "20");
								sendRequest(HuPuRes.REQ_METHOD_GET_ALL_REPLIES,
										mParams, new HupuHttpHandler(
												ReplyActivity.this), false);
								initParameter();
								// Makes the coming new-replies response replace newReplyList
								// rather than append to it.
								isOnLoad = true;
							}
						}.execute();
					}

				});
		// Clicks on these two ids are handled in treatClickEvent.
		this.setOnClickListener(R.id.btn_break);
		this.setOnClickListener(R.id.commit_reply);
		// gestureListener is null until initGesture runs, so this call must precede the two
		// setOnTouchListener calls.
		initGesture();
		// The same listener is put on the list and on the empty view, so fling-to-close and touchY
		// work in both states.
		replyListView.setOnTouchListener(gestureListener);
		noComment.setOnTouchListener(gestureListener);
	}

	@Override
	public void treatClickEvent(int resId) {
		switch (resId) {
		case R.id.btn_break:
			// finish() comes before the transition override and before the keyboard is hidden. As
			// with the back key, a visible popup is dismissed first.
			if (pw != null && pw.isShowing()) {
				pw.dismiss();
			}
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			commitContent.clearFocus();
			inputMethodManager.hideSoftInputFromWindow(
					commitContent.getWindowToken(), 0);
			break;
		case R.id.commit_reply:
			// Posting needs non-empty text and a stored token. On success the reply is added
			// locally at the head of newReplyList with the current time, before the server
			// answers.
			if (!commitContent.getText().toString().equals("")) {
				if (intent.getStringExtra("topic_id") != null) {
					mParams.put("topic_id", intent.getStringExtra("topic_id"));

				} else
					mParams.put("messageid", intent.getStringExtra("id"));
				mParams.put("comment", commitContent.getText().toString());
				mParams.put("token",
						SharedPreferencesMgr.getString("userTokey", ""));
				if (SharedPreferencesMgr.getString("userTokey", "").equals("")) {
					showToast(getString(R.string.no_login));
					Intent intent = new Intent(ReplyActivity.this,
							LoginWebActivity.class);
					ReplyActivity.this.startActivity(intent);
				} else {
					sendRequest(HuPuRes.REQ_METHOD_COMMIT_REPLY, mParams,
							new HupuHttpHandler(ReplyActivity.this), false);
					initParameter();
					ReplyEntity replyEntity = new ReplyEntity();
					replyEntity.content = commitContent.getText().toString();
					// Falls back to a fixed display name when no user name is stored; created_at
					// is formatted "yyyy-MM-dd HH:mm:ss".
					replyEntity.user_name = SharedPreferencesMgr.getString(
							"userName", "登录账户");
					replyEntity.user_id = SharedPreferencesMgr.getString(
							"userId", "");
					Date date = new Date();
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					replyEntity.created_at = format.format(date);
					newReplyList.mList.add(0, replyEntity);
					// setData calls notifyDataSetChanged, so the list redraws with the locally
					// inserted reply.
					mListAdapter.setData(replyList.mList);

				}
			} else {
				// With an empty box, a logged-out user is sent to login first; a logged-in user
				// gets the empty-content toast.
				if (SharedPreferencesMgr.getString("userTokey", "").equals("")) {
					showToast(getString(R.string.no_login));
					Intent intent = new Intent(ReplyActivity.this,
							LoginWebActivity.class);
					ReplyActivity.this.startActivity(intent);
				} else {
					showToast("评论内容不能为空!");
				}
			}
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent's onResume here and onPause below bracket each visible period of the
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key down dismisses the popup, finishes with the slide-right transition and still
		// passes the event on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (pw != null && pw.isShowing()) {
				pw.dismiss();
			}
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onReqResponse(Object object, int method) {
		// method identifies which request answered; a null object is ignored. Any exception while
		// handling a response finishes the screen.
		super.onReqResponse(object, method);
		try {
			if (object != null) {
				if (HuPuRes.REQ_METHOD_GET_ALL_LIGHT == method) {
					// The hot list is rebuilt as a fresh copy on every response, so a refresh
					// replaces the old hot rows rather than duplicating them.
					hotReplyList.mList = new LinkedList<ReplyEntity>();
					for (ReplyEntity entity : ((ReplyList) object).mList) {
						hotReplyList.mList.add(entity);
					}
					hotReplyListSize = hotReplyList.mList.size();
					mListAdapter.notifyDataSetChanged();
				} else if (HuPuRes.REQ_METHOD_GET_ALL_REPLIES == method) {
					if (isOnLoad) {
						replyList.mList = new LinkedList<ReplyEntity>();
						newReplyList = ((ReplyList) object);
					} else {
						for (ReplyEntity entity : ((ReplyList) object).mList) {
							newReplyList.mList.add(entity);
						}
					}
					// An empty new list after a response swaps the list for the empty view.
					if (newReplyList.mList.size() <= 0) {
						noComment.setVisibility(View.VISIBLE);
						replyListView.setVisibility(View.GONE);
						noComment.requestFocus();
					}

					// The title header added in onCreate becomes visible only once new replies
					// have arrived.
					if (intent.getIntExtra("message_type", 0) == 1) {
						title_top.setVisibility(View.VISIBLE);
					}
					isOnLoad = false;
					mListAdapter.setData(replyList.mList);
				} else if (HuPuRes.REQ_METHOD_COMMIT_REPLY == method) {
					// Status 200 brings the list back in place of the empty view, which covers the
					// first reply posted on an empty thread. The server's msg is toasted and the
					// box is reset for every status.
					switch (((BaseEntity) object).status) {
					case 200:
						noComment.setVisibility(View.GONE);
						replyListView.setVisibility(View.VISIBLE);
						replyListView.requestFocus();
						break;
					default:
						break;

					}
					showToast(((BaseEntity) object).msg.toString());
					commitContent.setText("");
					commitContent.setHint(R.string.reply_hint_text);
					commitContent.clearFocus();
					inputMethodManager.hideSoftInputFromWindow(
							commitContent.getWindowToken(), 0);
				} else if (HuPuRes.REQ_METHOD_COMMIT_LIGHT == method) {
					switch (((BaseEntity) object).status) {
					case 200:
						// On status 200 the popup's text view slides up 200 pixels over 2500 ms;
						// animationListener hides it again at the end.
						AnimationTextview.setVisibility(View.VISIBLE);
						myAnimation_Translate = new TranslateAnimation(0, 0, 0,
								-200);
						myAnimation_Translate.setDuration(2500);
						myAnimation_Translate
								.setAnimationListener(animationListener);

						AnimationTextview.setAnimation(myAnimation_Translate);
						myAnimation_Translate.start();
						break;
					default:
						break;

					}
					showToast(((BaseEntity) object).msg.toString());
				}
			}
		} catch (Exception e) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	/**
	 * Hiding the view when the slide ends leaves it invisible, ready for the next light.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			AnimationTextview.setVisibility(View.INVISIBLE);
		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationStart(Animation animation) {

		}
	};

	@Override
	public void onErrResponse(Throwable error, String content) {
		super.onErrResponse(error, content);
	}

	class ReplyListAdapter extends BaseListAdapter<ReplyEntity> {

		public ReplyListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ReplyEntity item = (ReplyEntity) getItem(pos);
			Reply contentView;

			if (convertView == null) {
				contentView = new Reply();
				convertView = initTitileReply(contentView, pos);
			} else
				contentView = (Reply) convertView.getTag();
			contentView.userName.setText(item.user_name);
			contentView.content.setText(item.content);
			contentView.publishDate.setText(TimeUtile
					.getReplytime(item.created_at));
			if (pos == (0) || pos == hotReplyListSize) {
				contentView.replyTitle.setText((pos == 0)
						&& (intent.getIntExtra("lightCount", 0) > 0) ? getString(R.string.hot_comment)
						: getString(R.string.new_comment));
				convertView.findViewById(R.id.reply_title_layout).setVisibility(
						View.VISIBLE);
			} else {
				convertView.findViewById(R.id.reply_title_layout).setVisibility(
						View.GONE);
			}
			return convertView;
		}

		private View initReply(Reply contentView) {

			View convertView = mInflater.inflate(R.layout.hot_reply_item, null,
					false);
			contentView.userName = (TextView) convertView
					.findViewById(R.id.comment_author);
			contentView.content = (TextView) convertView
					.findViewById(R.id.reply_content);
			contentView.publishDate = (TextView) convertView
					.findViewById(R.id.before_time);
			convertView.setTag(contentView);
			return convertView;
		}

		private View initTitileReply(Reply contentView, int pos) {

			View convertView = mInflater.inflate(R.layout.reply_title_item,
					null, false);

			contentView.replyTitle = (TextView) convertView
					.findViewById(R.id.reply_title);

			contentView.userName = (TextView) convertView
					.findViewById(R.id.comment_author);
			contentView.content = (TextView) convertView
					.findViewById(R.id.reply_content);
			contentView.publishDate = (TextView) convertView
					.findViewById(R.id.before_time);
			convertView.setTag(contentView);
			return convertView;
		}

		class Reply {
			TextView replyTitle;
			TextView userName;
			TextView content;
			TextView publishDate;
			ImageView titileImageView;
		}
	}

	/**
	 * Sectioned adapter over hotReplyList and newReplyList. Section 0 is hot when the hot list is
	 * non-empty and new otherwise, giving 0 to 2 sections. The other methods depend on hasHot as
	 * last set by getSectionCount.
	 */
	class ReplayListAdapter2 extends SectionedBaseAdapter {
		LinkedList<ReplyEntity> mList;
		boolean hasHot;
		int size;

		/**
		 * The passed list is stored, but rows are read from hotReplyList and newReplyList; the
		 * call mainly triggers notifyDataSetChanged.
		 */
		public void setData(LinkedList<ReplyEntity> list) {
			this.mList = list;
			notifyDataSetChanged();
		}

		@Override
		public ReplyEntity getItem(int section, int position) {
			// Example with 3 hot and 20 new replies: section 0 position 2 is hot[2], and section 1
			// position 0 is new[0]. With no hot replies, section 0 reads new.
			if (section == 0 && hasHot) {
				return hotReplyList.mList.get(position);
			} else {
				Log.i("ZYN", "section =" + section + ";position=" + position
						+ "newReplyList.mList" + newReplyList.mList.size());
				return newReplyList.mList.get(position);
			}
		}

		@Override
		public long getItemId(int section, int position) {
			return 0;
		}

		@Override
		public int getSectionCount() {
			// Recomputed on each call: 3 hot and 20 new give 2 sections with hasHot true; 0 hot
			// and 5 new give 1 section; both empty give 0.
			size = 0;
			hasHot = false;
			if (hotReplyList.mList != null && hotReplyList.mList.size() > 0) {
				size++;
				hasHot = true;
			}
			if (newReplyList.mList != null && newReplyList.mList.size() > 0) {
				size++;
			}
			Log.i("section size", "size =" + size + "hotReplyList.mList");
			return size;
		}

		@Override
		public int getCountForSection(int section) {
			if (section == 0 && hasHot)
				return hotReplyList.mList.size();
			else
				return newReplyList.mList.size();
		}

		class ReplyGroup {
			TextView replyTitle;
			ImageView titileImageView;
		}

		class ReplyChild {
			TextView userName;
			TextView content;
			TextView publishDate;
		}

		@Override
		public View getItemView(int section, int position, View convertView,
				ViewGroup parent) {
			ReplyChild contentView;
			Log.i("ZYN", "section =" + section + ";position=" + position
					+ "newReplyList");
			// Row views are recycled: a new view is inflated only when convertView is null, and
			// its TextViews are kept in the tag so they are not looked up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(ReplyActivity.this).inflate(
						R.layout.reply_title_item_child, null);
				contentView = new ReplyChild();
				contentView.userName = (TextView) convertView
						.findViewById(R.id.comment_author);
				contentView.content = (TextView) convertView
						.findViewById(R.id.reply_content);
				contentView.publishDate = (TextView) convertView
						.findViewById(R.id.before_time);
				convertView.setTag(contentView);
			} else
				contentView = (ReplyChild) convertView.getTag();

			ReplyEntity item = getItem(section, position);
			contentView.userName.setText(item.user_name);
			contentView.content.setText(item.content);
			contentView.publishDate.setText(TimeUtile
					.getReplytime(item.created_at));
			return convertView;
		}

		@Override
		public View getSectionHeaderView(int section, View convertView,
				ViewGroup parent) {
			ReplyGroup contentView;

			if (convertView == null) {
				convertView = LayoutInflater.from(ReplyActivity.this).inflate(
						R.layout.reply_title_item_group, null);
				contentView = new ReplyGroup();

				contentView.replyTitle = (TextView) convertView
						.findViewById(R.id.reply_title);
				convertView.setTag(contentView);
			} else
				contentView = (ReplyGroup) convertView.getTag();
			// The header title follows the same rule as getItem: section 0 with hot replies is
			// hot, any other section is new.
			if (section == 0 && hasHot) {
				contentView.replyTitle.setText(R.string.hot_comment);
			} else {
				contentView.replyTitle.setText(R.string.new_comment);
			}
			return convertView;
		}

	}

	/**
	 * Requests the next page with the current count as offset. Example: 20 loaded gives offset 20
	 * and limit 20. Since isOnLoad is false by then, the response is appended.
	 */
	public void loadMore() {
		mParams.put("app", "voice");
		mParams.put("c", "comment");
		mParams.put("a", "getnew");
		if (intent.getStringExtra("topic_id") != null) {
			mParams.put("topic_id", intent.getStringExtra("topic_id"));

		} else
			mParams.put("messageid", intent.getStringExtra("id"));
		mParams.put("offset", newReplyList.mList.size() + "");
		mParams.put("limit", "20");
		sendRequest(HuPuRes.REQ_METHOD_GET_ALL_REPLIES, mParams,
				new HupuHttpHandler(this), false);
	}

	/**
	 * True while fewer replies are loaded than the replyCount extra; for example, 20 loaded of 45
	 * gives true.
	 */
	public boolean bShowFoot() {
		return newReplyList.mList.size() < intent.getIntExtra("replyCount", 0);
	}

	// 手势判断
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// A right fling closes the screen when its speed reaches 200 px/s scaled by width/480
			// and exceeds three times the vertical speed. At width 720 the threshold is 300 px/s,
			// so 400 with vertical 100 closes, while 400 with vertical 150 does not.
			boolean handled = false;
			// 左->右
			if ((velocityX >= 200 * (HuPuApp.WINDOWS_WIDTH / 480.0f))
					&& Math.abs(velocityX) > Math.abs(3 * velocityY)) {
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
				}
				ReplyActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				handled = true;
			}
			if (!handled) {
				handled = super.onFling(e1, e2, velocityX, velocityY);
			}
			return handled;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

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
			// Every touch-down hides the keyboard and records touchY for the popup position.
			// Returning the base result, false, leaves the down unhandled so the list still
			// scrolls and receives item clicks.
			commitContent.clearFocus();
			inputMethodManager.hideSoftInputFromWindow(
					commitContent.getWindowToken(), 0);
			touchY = (int) e.getY();
			return super.onDown(e);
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

	/**
	 * Y of the last touch-down within the touched view, written by onDown and read when a row is
	 * clicked.
	 */
	int touchY = 0;
	private GestureDetector gesture;
	private View.OnTouchListener gestureListener;

	/**
	 * One detector is shared by both touch listeners; its result is returned from onTouch, so the
	 * view handles any event the detector does not consume.
	 */
	private void initGesture() {
		gesture = new GestureDetector(ReplyActivity.this,
				new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gesture.onTouchEvent(event);
			}
		};
	}
}
