/*
 * Clicks each request button of TestAct and checks where its reply lands. For the list buttons the
 * adapter is first seeded with one marker item, and the test waits until that item is gone or
 * replaced, which shows the reply reached the list. For the other buttons it waits for a new toast
 * and checks how that toast's text begins.
 */
package com.welrozo.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.welrozo.voice.activity.SlidingActivity;
import com.welrozo.voice.activity.TestAct;
import com.welrozo.voice.adapter.BaseListAdapter;
import com.welrozo.voice.data.NewsEntity;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Each button of the request test screen shows its reply, in the list or as a toast. */
@RunWith(RobolectricTestRunner.class)
public class TestActTest {
	@BeforeClass
	public static void server() {
		StandIns.news();
	}

	@Test
	public void everyButtonShowsItsResult() {
		TestAct act = Robolectric.buildActivity(TestAct.class).setup().get();
		// The cast succeeds because the list has no header views, so getAdapter() returns the
		// app's adapter itself.
		BaseListAdapter<NewsEntity> list = (BaseListAdapter<NewsEntity>) ((ListView) act.findViewById(R.id.listView)).getAdapter();
		NewsEntity marker = new NewsEntity();
		// btn_tags asks for tag ids the server does not have: its reply is an empty list
		for (int id : new int[] { R.id.btn_tag, R.id.btn_tags, R.id.btn_category, R.id.btn_focus, R.id.btn_top }) {
			// A fresh list each round, so one button's reply cannot end the next button's wait.
			list.setData(new LinkedList<NewsEntity>(Arrays.asList(marker)));
			act.findViewById(id).performClick();
			TestUtil.await(() -> list.getCount() == 0 || list.getItem(0) != marker);
			assertEquals(id == R.id.btn_tags, list.getCount() == 0);
		}
		String[] toasts = { "推荐项=", "亮评数=", "回复数=", "状态码=200", " 频道项=" };
		int[] ids = { R.id.btn_subscript, R.id.btn_light_reply, R.id.btn_reply, R.id.btn_subscribe_submit,
				R.id.btn_user_subscribet };
		for (int i = 0; i < ids.length; i++) {
			// Counted before the click, so the wait ends only on a toast raised after it.
			int shown = ShadowToast.shownToastCount();
			act.findViewById(ids[i]).performClick();
			TestUtil.await(() -> ShadowToast.shownToastCount() > shown);
			assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(toasts[i]));
		}
		act.findViewById(R.id.btn_totest).performClick();
		// btn_totest only starts the main screen; just the started intent is checked.
		assertEquals(SlidingActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}
