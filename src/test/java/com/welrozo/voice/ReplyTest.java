/*
 * Drives ReplyActivity under Robolectric against the news server that server() makes sure is
 * running, and checks its list both through the views and through direct HTTP calls to the same
 * API. replies() taps the comment button of an already open detail screen, builds the
 * ReplyActivity it started and waits for the first rows. api() builds its URL from
 * HuPuRes.BASE_URL, so the test and the app talk to one server and see one set of data. That lets
 * a test read a count, make the app act, and read the count again.
 */
package com.welrozo.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welrozo.voice.activity.FullContent;
import com.welrozo.voice.activity.ReplyActivity;
import com.welrozo.voice.activity.TrendsContent;
import com.welrozo.voice.adapter.SectionedBaseAdapter;
import com.welrozo.voice.common.HuPuRes;
import com.welrozo.voice.common.SharedPreferencesMgr;
import com.welrozo.voice.data.ReplyEntity;
import com.welrozo.voice.data.ReplyList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Replies in pinned sections, paging through loadMore, and lighting a reply. */
@RunWith(RobolectricTestRunner.class)
public class ReplyTest {
	@BeforeClass
	public static void server() {
		StandIns.news();
	}

	/** A news API reply of the stand-in, read as the WebView or another device would. */
	private static JSONObject api(String query) throws Exception {
		// The app=voice parameter always comes first and query is appended as it is, so callers
		// must URL-encode values themselves, as repliesPageThroughLoadMore does for the comment
		// text.
		HttpURLConnection c = (HttpURLConnection) new URL(HuPuRes.BASE_URL + "?app=voice&" + query).openConnection();
		try (InputStream in = c.getInputStream()) {
			// The whole body is read and decoded as UTF-8 before parsing; a body that is not a
			// JSON object throws and fails the test.
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	private static ReplyActivity replies(android.app.Activity detail) {
		detail.findViewById(R.id.head_lay_comment).performClick();
		ReplyActivity replies = DetailScreensTest.open(ReplyActivity.class, shadowOf(detail).getNextStartedActivity());
		ListView list = (ListView) replies.findViewById(R.id.replyListview);
		// The adapter also counts header and footer views, so the wait ends only when it holds
		// more than those, that is, once at least one section or reply row has arrived.
		TestUtil.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return replies;
	}

	@Test
	public void hotAndNewRepliesInSectionsThenLightOne() throws Exception {
		// The detail opened here is the one the checks below treat as message 101, whose hot
		// replies lights() reads back.
		ReplyActivity replies = replies(DetailScreensTest.open(FullContent.class, DetailScreensTest.tap(DetailScreensTest.topic(), 1, 0)));
		ListView list = (ListView) replies.findViewById(R.id.replyListview);
		ListAdapter flat = list.getAdapter();
		// 0 refresh header, 1 the article's title, 2 "hot" header, its 2 rows, 5 "new" header, its rows
		assertEquals(2, list.getHeaderViewsCount());
		// Because the list has header views, getAdapter() returns a HeaderViewListAdapter; section
		// queries need the SectionedBaseAdapter it wraps.
		SectionedBaseAdapter sections = (SectionedBaseAdapter) ((android.widget.HeaderViewListAdapter) flat).getWrappedAdapter();
		TestUtil.await(() -> sections.getSectionCount() == 2);
		// Positions in the wrapped adapter leave out the 2 headers: 0 is the hot header, 1 and 2
		// its rows, and 3 the new header. Flat position 3 below is therefore inner 1, the first
		// hot reply.
		assertTrue(sections.isSectionHeader(0) && sections.isSectionHeader(3));
		assertEquals("这场踢得真精彩！", ((ReplyEntity) flat.getItem(3)).content);
		// Inner position 4, the first row after the new header, is section 1, index 0 within it.
		assertEquals(1, sections.getSectionForPosition(4));
		assertEquals(0, sections.getPositionInSectionForPosition(4));

		// Stored before the tap so the light request goes out with a user token.
		SharedPreferencesMgr.setString("userTokey", "token-1002");
		// The count is read from the server before lighting, so the +1 check holds whatever
		// earlier runs left there; -1 would mean the text is not among the hot replies.
		int before = lights("101", "这场踢得真精彩！");
		// getChildAt takes an index among the visible children, so flat position 3 is shifted by
		// the first visible position.
		View row = list.getChildAt(3 - list.getFirstVisiblePosition());
		list.performItemClick(row, 3, 0);
		// pw is the popup opened by the item click; its buttons act on the row tapped last.
		replies.pw.getContentView().findViewById(R.id.to_light).performClick();
		TestUtil.await(() -> "点亮成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, lights("101", "这场踢得真精彩！"));
		// another row tapped while the popup shows: its buttons act on that row
		list.performItemClick(list.getChildAt(4 - list.getFirstVisiblePosition()), 4, 0);
		replies.pw.getContentView().findViewById(R.id.to_share).performClick();
		// The started intent carries the share intent in EXTRA_INTENT, as a chooser does, so the
		// text is read from the inner intent.
		Intent share = shadowOf(replies).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("主教练排兵布阵很关键。"));
	}

	private static int lights(String message, String content) throws Exception {
		// Only the hot list is searched, by exact content, and the first match wins if two replies
		// share a text.
		JSONArray hot = api("c=comment&a=gethot&messageid=" + message).getJSONArray("data");
		for (int i = 0; i < hot.length(); i++)
			if (hot.getJSONObject(i).getString("content").equals(content))
				return hot.getJSONObject(i).getInt("light_count");
		return -1;
	}

	@Test
	public void hotRepliesLaidOutBeforeTheNewestAskForNoPage() throws Exception {
		// Built directly, without a detail screen, so the test decides which of the two reply
		// lists arrives first.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class).putExtra("id", "101").putExtra("replyCount", 3);
		ReplyActivity replies = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
		// With the newest list empty, the hot reply fed in below is the only data the list gets.
		replies.newReplyList = new ReplyList(); // the newest page not there yet
		ReplyList hot = new ReplyList();
		hot.paser(new JSONObject("{\"data\": [{\"content\": \"好球\"}]}"));
		// Called on the test thread with the hot-replies request id, as if that request had just
		// returned.
		replies.onReqResponse(hot, HuPuRes.REQ_METHOD_GET_ALL_LIGHT);
		ListView list = (ListView) replies.findViewById(R.id.replyListview);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// A fixed 480x800 layout gives the list room for every row. The last adapter item is the
		// footer, and GONE shows that no further page was asked for.
		assertEquals(View.GONE, list.getAdapter().getView(list.getCount() - 1, null, list).getVisibility());
	}

	@Test
	public void repliesPageThroughLoadMore() throws Exception {
		// message 109 gets more replies than one page of 20 (from another reader)
		int have = api("c=comment&a=getnew&messageid=109&limit=100").getJSONArray("data").length();
		// Tops message 109 up to 23 replies, so with pages of 20 there is always a second page.
		// Replies from earlier runs stay, hence total is the larger value: have 5 adds 18 for a
		// total of 23, while have 30 adds none and total is 30.
		for (int i = have; i < 23; i++)
			api("c=comment&a=add&messageid=109&token=token-1002&comment=" + URLEncoder.encode("第" + i + "楼", "UTF-8"));
		int total = Math.max(have, 23);

		ReplyActivity replies = replies(DetailScreensTest.open(TrendsContent.class, DetailScreensTest.tap(DetailScreensTest.topic(), 0, 1)));
		ListView list = (ListView) replies.findViewById(R.id.replyListview);
		// 0 refresh header, 1 "new" header, 20 rows, the footer
		assertEquals(1 + 1 + 20 + 1, list.getAdapter().getCount());
		View foot = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// Selecting the last position brings the footer into view, which is what the layout below
		// reacts to.
		list.setSelection(list.getAdapter().getCount() - 1);
		// laid out right away: the end shows with the footer, and the next page is on its way
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		assertEquals(View.VISIBLE, foot.getVisibility());
		// Waits until every reply is listed; with total 23 that is 1 + 1 + 23 + 1 = 26 items.
		TestUtil.await(() -> list.getAdapter().getCount() == 1 + 1 + total + 1);
		list.setSelection(list.getAdapter().getCount() - 1);
		// idle() runs the layout and scroll work posted after the reselection; with no page left,
		// the footer ends up hidden.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, foot.getVisibility());
	}
}
