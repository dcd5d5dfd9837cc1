/*
 * Every test starts the app as a later run. start() puts back the static state of SlidingActivity
 * and HuPuApp, runs SplashActivity, stores the current version code, waits for the categories, and
 * builds SlidingActivity from the intent the splash screen started. The other helpers drive lists
 * by hand: synthetic touch events for pulls, setSelection and a direct scroll-listener call for
 * paging, and clicks by flat position in the left menu. Lists load pages of 20 rows.
 * MyListView.state reads 2 while a load is running and 3 once it has ended.
 */
package com.welrozo.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welrozo.voice.activity.FullContent;
import com.welrozo.voice.activity.HomeListFragment;
import com.welrozo.voice.activity.ListFragment;
import com.welrozo.voice.activity.RightFragment;
import com.welrozo.voice.activity.SlidingActivity;
import com.welrozo.voice.activity.SplashActivity;
import com.welrozo.voice.activity.SubscibeActivity;
import com.welrozo.voice.activity.TopicActivity;
import com.welrozo.voice.common.SharedPreferencesMgr;
import com.welrozo.voice.data.NewsEntity;
import com.welrozo.voice.fragment.ConstomFragment;
import com.welrozo.voice.view.MyListView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home tab, the left menu, the custom tab and the bottom tabs, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@BeforeClass
	public static void server() {
		StandIns.news();
	}

	/** A later run: SplashActivity loads the categories (30) and opens the main screen. */
	static SlidingActivity start() {
		// These static fields keep their values from earlier tests in the same run, so each start
		// puts them back before the splash screen reads them.
		SlidingActivity.pageType = 1;
		HuPuApp.CATEGORY_LIST = null;
		HuPuApp.IS_TOP = true;
		HuPuApp.IS_CATEGORY = false;
		HuPuApp.TAG_ID = HuPuApp.CATEGORY_ID = "10000009";
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Stores the app's own version code under "vercode", which is what makes this run count as
		// a later run rather than a first one.
		SharedPreferencesMgr.setInt("vercode", splash.mApp.getVerCode());
		TestUtil.await(() -> HuPuApp.CATEGORY_LIST != null);
		// Gives the splash screen one more second of looper time after the categories arrive, then
		// reads the main-screen intent it has started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent main = shadowOf(splash).getNextStartedActivity();
		SlidingActivity a = Robolectric.buildActivity(SlidingActivity.class, main).setup().get();
		// The main screen is ready once the home list shows its first page of 20 rows and the
		// bottom bar has four tabs.
		TestUtil.await(() -> rows(list(a, R.id.homeListview)) == 20 && ((ViewGroup) a.findViewById(R.id.bottom_frame)).getChildCount() == 4);
		return a;
	}

	/** Opens the left menu and its first category (group 1), and waits for that list's first page. */
	static ExpandableListView openFirstCategory(SlidingActivity a) {
		a.findViewById(R.id.showLeft).performClick();
		ExpandableListView menu = (ExpandableListView) a.findViewById(R.id.expandableListView);
		menu.performItemClick(null, 1, 1);
		TestUtil.await(() -> center(a) instanceof ListFragment && rows(list(a, R.id.newsListview)) == 20);
		return menu;
	}

	static ListView list(SlidingActivity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Rows of a list, without its headers and footer. */
	static int rows(ListView list) {
		// Returns -1 while the list is not yet on screen, so wait conditions comparing against 20
		// keep waiting instead of failing on null. For example, a count of 22 with one header and
		// one footer gives 20.
		return list == null ? -1 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String firstId(ListView list) {
		// The first row after the headers, which is also the id later pages send as first_id.
		return ((NewsEntity) list.getItemAtPosition(list.getHeaderViewsCount())).id;
	}

	static Object center(SlidingActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.center_frame);
	}

	/**
	 * Tabs are found by their tag, not their position, because the custom tab, when present,
	 * shifts the others along; the test below expects tag 4 at position 1.
	 */
	static void tab(SlidingActivity a, int page) {
		ViewGroup bar = (ViewGroup) a.findViewById(R.id.bottom_frame);
		for (int i = 0; i < bar.getChildCount(); i++)
			if (Integer.valueOf(page).equals(bar.getChildAt(i).getTag()))
				bar.getChildAt(i).performClick();
		// Runs the queued fragment change, so center() already returns the new tab's fragment.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list down from its top by 900 px and lets go. */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// A press at y = 10 dragged to y = 910 is the 900 px pull; onTouchEvent is called directly
		// on the list.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 910, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 910, 0));
	}

	/** Scrolls to the last row and stops there. */
	static void toBottom(ListView list) {
		// (again while a late reply of the list's own lays it out anew)
		TestUtil.await(() -> {
			// Stops once the last row is visible. Otherwise it selects the last row again and
			// gives the looper 20 ms, in case a late reply has laid the list out anew.
			if (list.getLastVisiblePosition() == list.getCount() - 1)
				return true;
			list.setSelection(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return false;
		});
		// The list's scroll listener is told the scroll has become idle; this is what starts the
		// next page, since the state reads 2 right after.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void homeTabShowsFocusAndHeadlinesRefreshesPagesAndOpensItems() {
		SlidingActivity a = start();
		HomeListFragment home = (HomeListFragment) center(a);
		MyListView list = home.listView;
		assertEquals(3, ((ViewPager) a.findViewById(R.id.focus_pager)).getAdapter().getCount());
		assertEquals("足球周末专题", ((TextView) a.findViewById(R.id.focus_title)).getText().toString());
		assertEquals("501", HuPuApp.FIRST_ID);

		pull(list);
		// State 2 and IS_REFRESH mean a refresh is running, and the home data is emptied as soon
		// as it starts.
		assertEquals(2, list.state);
		assertTrue(HuPuApp.IS_REFRESH);
		assertEquals(0, home.top_data.mList.size());
		TestUtil.await(() -> list.state == 3 && rows(list) == 20);

		// page 2 (headlines 21 to 23) is appended to page 1; the page after it is empty
		toBottom(list);
		assertEquals(2, list.state);
		TestUtil.await(() -> list.state == 3 && rows(list) == 23);
		// Row 20, the first of page 2, has id "120".
		assertEquals("120", home.top_data.mList.get(20).id);
		toBottom(list);
		// The footer, the list's last view, shows while the empty page is loading and is hidden
		// once it is clear there is nothing more.
		View foot = list.getAdapter().getView(list.getCount() - 1, null, list);
		assertEquals(View.VISIBLE, foot.getVisibility());
		TestUtil.await(() -> foot.getVisibility() == View.GONE);
		assertFalse(HomeListFragment.isloarMore);
		assertEquals(23, rows(list));

		// The first row after the header is topic 501; the row after it is article 101.
		int first = list.getHeaderViewsCount();
		list.performItemClick(null, first, 0);
		Intent topic = shadowOf(a).getNextStartedActivity();
		assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("501", topic.getStringExtra("topic_id"));
		// the counts the topic's row shows, handed on to its replies screen
		assertEquals(1, topic.getIntExtra("replyCount", 0));
		assertEquals(3, topic.getIntExtra("lightCount", 0));
		list.performItemClick(null, first + 1, 0);
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(FullContent.class.getName(), article.getComponent().getClassName());
		assertEquals("101", article.getStringExtra("id"));

		View menu = a.findViewById(R.id.left_frame);
		assertFalse(menu.isShown());
		a.findViewById(R.id.showLeft).performClick();
		assertTrue(menu.isShown());
		a.findViewById(R.id.showLeft).performClick();
		assertFalse(menu.isShown());
	}

	@Test
	public void leftMenuLoadsCategoryAndTagListsAndGoesHome() {
		SlidingActivity a = start();
		ExpandableListView menu = openFirstCategory(a);
		assertEquals("足球新声", ((TextView) a.findViewById(R.id.voice_title)).getText().toString());
		// The first row's id is kept in HuPuApp.FIRST_ID.
		assertEquals(firstId(list(a, R.id.newsListview)), HuPuApp.FIRST_ID); // later pages send it as first_id
		assertEquals(3, menu.getExpandableListAdapter().getChildrenCount(1));

		// With group 1 expanded, flat position 0 is group 0, 1 is group 1, and 2 to 4 are its
		// three tags. Position 3 is therefore its second tag, which must set TAG_ID to "2".
		menu.performItemClick(null, 3, 1);
		ListView list = list(a, R.id.newsListview);
		TestUtil.await(() -> rows(list) == 20 && "2".equals(HuPuApp.TAG_ID));
		assertEquals(firstId(list), HuPuApp.FIRST_ID);
		assertFalse(menu.isShown());
		pull(list);
		assertEquals(2, ((MyListView) list).state);
		TestUtil.await(() -> ((MyListView) list).state == 3 && rows(list) == 20);
		// 西甲 has 23 messages: page 2 is appended, the page after it is empty
		toBottom(list);
		TestUtil.await(() -> rows(list) == 23);
		toBottom(list);
		TestUtil.await(() -> !ListFragment.isloarMore);
		assertEquals(23, rows(list));

		a.findViewById(R.id.showLeft).performClick();
		// Flat position 0, the menu's home group, brings back HomeListFragment.
		menu.performItemClick(null, 0, 0);
		TestUtil.await(() -> center(a) instanceof HomeListFragment && rows(list(a, R.id.homeListview)) == 20);

		// edit mode: the first tap on a tag's icon shows its delete button, which removes the tag
		a.findViewById(R.id.showLeft).performClick();
		ExpandableListAdapter tags = menu.getExpandableListAdapter();
		// Outside edit mode, the tag icon is hidden.
		assertEquals(View.INVISIBLE, tags.getChildView(1, 1, false, null, menu).findViewById(R.id.child_img).getVisibility());
		a.findViewById(R.id.edit_subscibe).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.finish_subscibe).getVisibility());
		View row = tags.getChildView(1, 1, false, null, menu);
		row.findViewById(R.id.child_img).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.child_del_img).getVisibility());
		row.findViewById(R.id.child_del_img).performClick();
		// Deleting the second of the three tags leaves 2, and 中超 moves up into the second place.
		assertEquals(2, tags.getChildrenCount(1));
		assertEquals("中超", tags.getChild(1, 1));
		a.findViewById(R.id.finish_subscibe).performClick();
		assertEquals(View.INVISIBLE, tags.getChildView(1, 0, false, null, menu).findViewById(R.id.child_img).getVisibility());
		// the tags left are the device's subscription on the stand-in (its answer to 19), 西甲 (2) not among them
		TestUtil.await(() -> SharedPreferencesMgr.getString("user_subscibe", "").contains("\"tag_id\": \"3\""));
		assertFalse(SharedPreferencesMgr.getString("user_subscibe", "").contains("\"tag_id\": \"2\""));
		a.findViewById(R.id.to_subscibe).performClick();
		// The subscription screen is started for a result, so it is read from the for-result
		// queue.
		assertEquals(SubscibeActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void customTabFromFocusReplyLoadsItsListAndCachesIt() {
		SlidingActivity a = start();
		// The custom tab, tagged 4, sits at position 1 of the bottom bar.
		assertEquals(4, ((ViewGroup) a.findViewById(R.id.bottom_frame)).getChildAt(1).getTag());
		tab(a, 4);
		assertTrue(center(a) instanceof ConstomFragment);
		TestUtil.await(() -> rows(list(a, R.id.homeListview)) == 6);
		// The custom list's reply is cached in preferences under "constom_data".
		assertTrue(SharedPreferencesMgr.getString("constom_data", "").contains("\"status\": 200"));

		tab(a, 3);
		assertTrue(center(a) instanceof RightFragment);
		tab(a, 4);
		// Coming back to the custom tab shows the same six rows, with no wait for another load.
		assertEquals(6, rows(list(a, R.id.homeListview)));

		pull(list(a, R.id.homeListview));
		// Pulling the custom list gives the no-more-content toast and leaves its six rows in
		// place.
		TestUtil.await(() -> "没有更多内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(6, rows(list(a, R.id.homeListview)));
	}

	/** Lets the main looper run for a while of real time (background threads included). */
	static void runFor(int ms) {
		long end = System.currentTimeMillis() + ms;
		// The wait is only a clock check, so it ends after the given real time and lets the looper
		// and other threads run meanwhile.
		TestUtil.await(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void tagAndCustomListsIgnoreFooterTapsAndRefreshesEndingAfterTheyAreLeft() {
		SlidingActivity a = start();
		ExpandableListView menu = openFirstCategory(a);
		ListView tags = list(a, R.id.newsListview);
		// The last position is the footer; tapping it must start nothing.
		tags.performItemClick(null, tags.getCount() - 1, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		// a row last used for a video shows the picture icon for a picture message
		ListAdapter rows = tags.getAdapter();
		int video = 0, picture = 0;
		// Positions 1 to 20 are page 1's rows after the single header. The loop keeps the last
		// video and the last still picture that has a middle image.
		for (int i = 1; i <= 20; i++) {
			NewsEntity e = (NewsEntity) rows.getItem(i);
			if (e.message_type == 3)
				video = i;
			else if (e.message_type == 2 && !e.is_gif && !e.image_middle.equals(""))
				picture = i;
		}
		// The video's row is passed as the recycled view for the picture's row, so the icon must
		// be set again rather than kept from before.
		View row = rows.getView(picture, rows.getView(video, null, tags), tags);
		assertEquals(R.drawable.have_picture, shadowOf(((ImageView) row.findViewById(R.id.row_icon)).getBackground()).getCreatedFromResId());
		// pulled, then left for home before the refresh's one-second wait ends
		pull(tags);
		a.findViewById(R.id.showLeft).performClick();
		menu.performItemClick(null, 0, 0);
		runFor(1500);
		assertTrue(center(a) instanceof HomeListFragment);

		tab(a, 4);
		TestUtil.await(() -> rows(list(a, R.id.homeListview)) == 6);
		ListView custom = list(a, R.id.homeListview);
		custom.performItemClick(null, custom.getCount() - 1, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		// The same check for the custom list: its refresh must not bring it back once the settings
		// tab is shown.
		pull(custom);
		tab(a, 3);
		runFor(1500);
		assertTrue(center(a) instanceof RightFragment);
	}
}
