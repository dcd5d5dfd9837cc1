package com.welrozo.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrozo.voice.activity.FullContent;
import com.welrozo.voice.activity.ImageViewActivity;
import com.welrozo.voice.activity.LoginWebActivity;
import com.welrozo.voice.activity.PushFullContent;
import com.welrozo.voice.activity.ReplyActivity;
import com.welrozo.voice.activity.SlidingActivity;
import com.welrozo.voice.activity.SpeechContent;
import com.welrozo.voice.activity.TopicActivity;
import com.welrozo.voice.activity.TrendsContent;
import com.welrozo.voice.activity.VideoContent;
import com.welrozo.voice.activity.WebActivity;
import com.welrozo.voice.common.SharedPreferencesMgr;
import com.welrozo.voice.push.PubEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The topic screen, and from its list the article, picture, video and speech screens. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
	@BeforeClass
	public static void server() {
		StandIns.news();
	}

	/** The topic screen as the home list opens it (a "topic_id" extra), its groups loaded. */
	static TopicActivity topic() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class).putExtra("topic_id", "501");
		TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
		ExpandableListView list = (ExpandableListView) topic.findViewById(R.id.topic_list);
		// The list's adapter is set only once the topic's groups have arrived, so a non-null
		// adapter means the list is loaded.
		TestUtil.await(() -> list.getExpandableListAdapter() != null);
		return topic;
	}

	/** Taps the topic list's row of the message (group, child) and gives the screen it starts. */
	static Intent tap(TopicActivity topic, int group, int child) {
		ExpandableListView list = (ExpandableListView) topic.findViewById(R.id.topic_list);
		// The (group, child) pair is packed, then turned into the list's flat position before
		// being clicked. The view passed is null and the id is 0.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		// This is null when the tap started no screen.
		return shadowOf(topic).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checking the class first means a tap that started the wrong screen fails here, instead
		// of building some other activity from the intent.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The intent a push notification opens the screen with: the pushed message's or topic's id. */
	static Intent pushed(Class<?> screen, int id) {
		PubEntity entity = new PubEntity();
		// Only msgId is set. It is the message id for PushFullContent and the topic id when the
		// intent goes to TopicActivity.
		entity.msgId = id;
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("entity", entity);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void topicShowsGroupedMessagesEachOpeningItsScreen() {
		TopicActivity topic = topic();
		assertEquals("足球周末专题", text(topic, R.id.topic_title));
		ExpandableListView list = (ExpandableListView) topic.findViewById(R.id.topic_list);
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		// One row per group and one class per child: group 1 has six children, group 0 and group 2
		// have two each.
		Class<?>[][] screens = { { TrendsContent.class, TrendsContent.class },
				{ FullContent.class, SpeechContent.class, SpeechContent.class, VideoContent.class, TrendsContent.class, TrendsContent.class },
				{ FullContent.class, FullContent.class } };
		for (int g = 0; g < screens.length; g++) {
			assertEquals(screens[g].length, list.getExpandableListAdapter().getChildrenCount(g));
			for (int c = 0; c < screens[g].length; c++)
				assertEquals(screens[g][c].getName(), tap(topic, g, c).getComponent().getClassName());
		}
		topic.findViewById(R.id.head_lay_comment).performClick();
		Intent replies = shadowOf(topic).getNextStartedActivity();
		assertEquals(ReplyActivity.class.getName(), replies.getComponent().getClassName());
		assertEquals("501", replies.getStringExtra("topic_id"));
		// a timeline row laid out last leaves the date of the next row tapped whole
		list.getExpandableListAdapter().getChildView(0, 1, true, null, list);
		assertTrue(tap(topic, 1, 0).getStringExtra("publishDate").endsWith("前"));
	}

	@Test
	public void topicShareAndRepliesBeforeItsReplyArrives() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class).putExtra("topic_id", "501");
		// Only create() is run, with no start or resume, so share and replies are tapped before
		// the topic's data can have arrived. Replies must still carry the id taken from the extra.
		TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, intent).create().get();
		topic.findViewById(R.id.to_share).performClick();
		topic.findViewById(R.id.head_lay_comment).performClick();
		assertEquals("501", shadowOf(topic).getNextStartedActivity().getStringExtra("topic_id"));
	}

	@Test
	public void pushedTopicOnTheOpenTopicScreenTakesItsReplies() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class).putExtra("topic_id", "501");
		ActivityController<TopicActivity> controller = Robolectric.buildActivity(TopicActivity.class, intent).setup();
		TopicActivity topic = controller.get();
		ExpandableListView list = (ExpandableListView) topic.findViewById(R.id.topic_list);
		TestUtil.await(() -> list.getExpandableListAdapter() != null);
		// The push for topic 502 is delivered to the same TopicActivity through newIntent. From
		// then on, replies must use 502 rather than the 501 the screen was built with.
		controller.newIntent(pushed(TopicActivity.class, 502));
		topic.findViewById(R.id.head_lay_comment).performClick();
		assertEquals("502", shadowOf(topic).getNextStartedActivity().getStringExtra("topic_id"));
		// swiping left opens the replies too
		long t = SystemClock.uptimeMillis();
		// A horizontal drag at a fixed y of 300, from x = 400 through 250 to 100 over 20 ms: 300
		// px to the left.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals("502", shadowOf(topic).getNextStartedActivity().getStringExtra("topic_id"));
	}

	private static Intent started(Activity a) {
		// PushFullContent starts its target screen some time after setup, not during it, so the
		// test waits until an intent is queued.
		TestUtil.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void secondPushOpensItsMessageWhoseBackButtonLeavesForTheMainScreen() {
		ActivityController<PushFullContent> push = Robolectric.buildActivity(PushFullContent.class, pushed(PushFullContent.class, 104)).setup();
		assertEquals(104, ((PubEntity) started(push.get()).getSerializableExtra("entity")).msgId);
		// The second push reaches the already open PushFullContent through newIntent, and must
		// start a screen for message 109.
		push.newIntent(pushed(PushFullContent.class, 109));
		Intent second = started(push.get());
		assertEquals(109, ((PubEntity) second.getSerializableExtra("entity")).msgId);
		TrendsContent trends = open(TrendsContent.class, second);
		trends.findViewById(R.id.btn_break).performClick();
		assertEquals(SlidingActivity.class.getName(), shadowOf(trends).getNextStartedActivity().getComponent().getClassName());
		// The back button both starts the main screen and finishes the message screen.
		assertTrue(trends.isFinishing());
	}

	@Test
	public void articleShowsItsHtmlAndHotReplies() {
		Intent intent = tap(topic(), 1, 0);
		FullContent article = open(FullContent.class, intent);
		WebView web = (WebView) article.findViewById(R.id.content_webview);
		// The article's HTML is read from the last loadDataWithBaseURL call, since Robolectric's
		// WebView renders nothing.
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The expected parts include the publishDate extra from the tap, so the date shown comes
		// from the intent, not from the fetched article.
		for (String part : new String[] { "<h1>英超第十轮：红队主场三比一取胜</h1>", intent.getStringExtra("publishDate"),
				"示例体育", "src='http://img.voice.example/red.png'", "<p>红队主场三比一击败蓝队。</p>" })
			assertTrue(part, html.contains(part));

		// Robolectric never finishes loading a page, so onPageFinished is called by hand. The hot
		// replies are shown only after it runs.
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
		LinearLayout hot = (LinearLayout) article.findViewById(R.id.hot_comment_parent);
		TestUtil.await(() -> article.findViewById(R.id.hot_layout).getVisibility() == View.VISIBLE);
		assertEquals(2, hot.getChildCount());
		View first = hot.getChildAt(0);
		assertEquals("这场踢得真精彩！", ((TextView) first.findViewById(R.id.reply_content)).getText().toString());
		assertEquals("测试用户", ((TextView) first.findViewById(R.id.comment_author)).getText().toString());

		// A link followed inside the article must open WebActivity with exactly that URL.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.voice.example/report/101");
		WebActivity page = open(WebActivity.class, shadowOf(article).getNextStartedActivity());
		assertEquals("http://www.voice.example/report/101", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/**
	 * Opens the article at group 2, child 1, types the text and taps send. The login state is
	 * whatever the calling test stored beforehand.
	 */
	private static FullContent comment(String text) {
		FullContent article = open(FullContent.class, tap(topic(), 2, 1));
		((EditText) article.findViewById(R.id.reply_text_content)).setText(text);
		article.findViewById(R.id.commit_reply).performClick();
		return article;
	}

	@Test
	public void commentWithoutLoginOpensLogin() {
		FullContent article = comment("说得好");
		// No userTokey is stored, so sending shows the not-logged-in toast and starts the login
		// screen.
		assertEquals(article.getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginWebActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyCommentIsRefused() {
		// A stored userTokey is what counts as logged in here.
		SharedPreferencesMgr.setString("userTokey", "token-1001");
		FullContent article = comment("");
		assertEquals("评论内容不能为空!", ShadowToast.getTextOfLatestToast());
		// An empty comment is refused with a toast and starts no screen, not even the login
		// screen.
		assertNull(shadowOf(article).getNextStartedActivity());
	}

	@Test
	public void loggedInCommentReachesServer() {
		SharedPreferencesMgr.setString("userTokey", "token-1001");
		FullContent article = comment("转会消息很及时");
		TestUtil.await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the server accepts the comment, the input box is cleared.
		assertEquals("", text(article, R.id.reply_text_content));
	}

	@Test
	public void pictureOpensFullScreenAndTapOutsideCloses() {
		TrendsContent trends = open(TrendsContent.class, tap(topic(), 0, 0));
		assertEquals("训练场上的新援，状态看起来不错。", text(trends, R.id.trends_text));
		assertEquals("球迷小王", text(trends, R.id.avatar_name));
		trends.findViewById(R.id.trends_img).performClick();
		Intent intent = shadowOf(trends).getNextStartedActivity();
		assertEquals("http://img.voice.example/green.png", intent.getStringExtra("imageUrl"));
		ImageViewActivity viewer = open(ImageViewActivity.class, intent);
		ImageView image = (ImageView) viewer.findViewById(R.id.common_imageview);
		TestUtil.await(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
		// A single ACTION_DOWN anywhere on the picture, here at (1, 1), closes the viewer.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void videoPlayOpensTheVideoPage() {
		VideoContent video = open(VideoContent.class, tap(topic(), 1, 3));
		assertEquals("西甲本周最佳进球集锦", text(video, R.id.trends_text));
		video.findViewById(R.id.trends_img).performClick();
		WebActivity page = open(WebActivity.class, shadowOf(video).getNextStartedActivity());
		// The play tap opens WebActivity on the video's page URL rather than playing anything
		// itself.
		assertEquals("http://video.voice.example/play/106", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void speechShowsWhoSaidWhat() {
		SpeechContent speech = open(SpeechContent.class, tap(topic(), 1, 1));
		assertEquals("我们会在下一场比赛中证明自己。", text(speech, R.id.news_content));
		assertEquals("--中超主帅", text(speech, R.id.avatar_name));
		assertEquals("赛后发布会", text(speech, R.id.origin_from));
	}
}
