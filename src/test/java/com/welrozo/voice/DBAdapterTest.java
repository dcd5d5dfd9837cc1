/*
 * Checks DBAdapter on a fresh Robolectric database: the seeded rows, insert, update and delete by
 * id, and what remains after the adapter is closed and reopened.
 */
package com.welrozo.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.welrozo.voice.data.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local category table. */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
	@Test
	public void seedInsertUpdateBlankDeleteQuery() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		// A freshly opened database already holds 10 seeded rows.
		assertEquals(10, db.getGroupAll().getCount());
		db.insert(42, "足球");
		assertTrue(db.update(42, "篮球"));
		Cursor c = db.get(42);
		assertEquals("篮球", c.getString(1));
		assertTrue(db.delete(3));
		c = db.get(3);
		// After delete(3), get(3) still returns a row, and its name is blank; the row is not
		// removed.
		assertEquals("", c.getString(1));
		db.close();
		db.open();
		// 10 seeded rows plus the one inserted with id 42 give 11. The row deleted as id 3 still
		// counts, because it was only blanked.
		assertEquals(11, db.getGroupAll().getCount());
	}
}
