/*
 * Follows a new user's subscriptions from the empty tab through the editor and back, using
 * MainScreenTest's helpers to start the main screen, switch tabs and drive the list.
 * SubscibeActivity is started for a result. The test builds it from the recorded intent, taps
 * tags, leaves it, and hands its result back with receiveResult, since Robolectric records the
 * started activity but does not run it. The saved choices are checked in SharedPreferencesMgr
 * under user_subscibe and the loaded messages under subscibe_data.
 */
package com.welrozo.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.welrozo.voice.activity.SlidingActivity;
import com.welrozo.voice.activity.SubFragment;
import com.welrozo.voice.activity.SubscibeActivity;
import com.welrozo.voice.common.SharedPreferencesMgr;
import com.welrozo.voice.view.MyListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The subscriptions tab and the subscription editor, from the app's start on a new device. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
	@BeforeClass
	public static void server() {
		StandIns.news();
	}

	@Test
	public void noSubscriptionShowsEntryAndEditorSavesChosenTagsIntoTheTab() {
		SlidingActivity a = MainScreenTest.start();
		MainScreenTest.tab(a, 2);
		assertTrue(MainScreenTest.center(a) instanceof SubFragment);
		View noSub = a.findViewById(R.id.lay_nosub);
		// The no-subscription layout becomes visible only after the tab has loaded, so the test
		// waits for it.
		TestUtil.await(() -> noSub.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.lay_sub).getVisibility());

		a.findViewById(R.id.sub_now_btn).performClick();
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SubscibeActivity.class.getName(), open.intent.getComponent().getClassName());
		SubscibeActivity editor = Robolectric.buildActivity(SubscibeActivity.class, open.intent).setup().get();
		ExpandableListView tags = (ExpandableListView) editor.findViewById(R.id.subscibe_listview);
		TestUtil.await(() -> tags.getExpandableListAdapter() != null);
		ExpandableListAdapter all = tags.getExpandableListAdapter();
		// Group 1 must already be expanded, so its child views are built without tapping the
		// group.
		assertTrue(tags.isGroupExpanded(1));
		// group 1 is the recommended tags: 英超 (1), NBA (4), 网球 (6); tap 英超 and NBA, and 网球 twice
		all.getChildView(1, 0, false, null, tags).performClick();
		all.getChildView(1, 1, false, null, tags).performClick();
		View tennis = all.getChildView(1, 2, false, null, tags);
		tennis.performClick();
		// A second click on the same view takes tag 6 off again, so only tags 1 and 4 are saved.
		tennis.performClick();
		editor.findViewById(R.id.btn_break).performClick();
		assertTrue(editor.isFinishing());
		// The editor returns 1, which is RESULT_FIRST_USER and not RESULT_OK (-1); the same code
		// is handed back below.
		assertEquals(1, shadowOf(editor).getResultCode());
		// The save completes off the test's call, hence the wait; the match relies on the JSON
		// text having a space after the colon.
		TestUtil.await(() -> SharedPreferencesMgr.getString("user_subscibe", "").contains("\"tag_id\": \"4\""));
		assertTrue(!SharedPreferencesMgr.getString("user_subscibe", "").contains("\"tag_id\": \"6\""));

		shadowOf(a).receiveResult(open.intent, 1, shadowOf(editor).getResultIntent());
		ListView list = (ListView) a.findViewById(R.id.homeListview);
		// 英超 and NBA: 25 messages, a first page of 20
		TestUtil.await(() -> MainScreenTest.rows(list) == 20 && a.findViewById(R.id.lay_sub).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, noSub.getVisibility());

		MainScreenTest.pull(list);
		// pull() leaves MyListView in state 2, and state 3 is awaited as the end of the refresh,
		// after which the first page of 20 is back.
		assertEquals(2, ((MyListView) list).state);
		TestUtil.await(() -> ((MyListView) list).state == 3 && MainScreenTest.rows(list) == 20);
		assertTrue(SharedPreferencesMgr.getString("subscibe_data", "").contains("\"status\": 200"));
		// load more (29) appends the last 5
		MainScreenTest.toBottom(list);
		// The first 20 plus the last 5 of the 25 messages.
		TestUtil.await(() -> MainScreenTest.rows(list) == 25);
		// the load-more footer after the last row opens nothing
		shadowOf(a).clearNextStartedActivities();
		// A null view suffices here; the footer is the last adapter position, getCount() - 1.
		list.performItemClick(null, list.getCount() - 1, 0);
		assertNull(shadowOf(a).getNextStartedActivity());

		// a save from the left menu's entry loads the subscriptions again: a first page of 20
		a.findViewById(R.id.to_subscibe).performClick();
		ShadowActivity.IntentForResult again = shadowOf(a).getNextStartedActivityForResult();
		SubscibeActivity menuEditor = Robolectric.buildActivity(SubscibeActivity.class, again.intent).setup().get();
		ExpandableListView saved = (ExpandableListView) menuEditor.findViewById(R.id.subscibe_listview);
		TestUtil.await(() -> saved.getExpandableListAdapter() != null);
		menuEditor.findViewById(R.id.btn_break).performClick();
		// A save with no change still returns 1, so the tab reloads from the first page and drops
		// from 25 rows back to 20.
		shadowOf(a).receiveResult(again.intent, 1, shadowOf(menuEditor).getResultIntent());
		TestUtil.await(() -> MainScreenTest.rows(list) == 20);
	}
}
