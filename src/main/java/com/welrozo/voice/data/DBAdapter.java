/*
 * Stores subscription categories in a local SQLite database with two tables, a group table of
 * category id and name and a child table of tag id and name; the code here reads and writes only
 * the group table. A private SQLiteOpenHelper creates both tables and, on a version change, drops
 * and recreates them. open must run before insert, update, delete or the queries, since they all
 * use the db field it sets, and it seeds ten rows when the group table is empty.
 */
package com.welrozo.voice.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {
	// 声明静态常量
	private static final String KEY_ID = "key_id";
	private static final String CATEGORY_ID = "category_id";
	private static final String CATEGORY_NAME = "category_name";
	private static final String TAG_ID = "tag_id";
	private static final String TAG_NAME = "tag_name";


	// 声明数据库常量
	private static final String DATABASE_NAME = "hupuvoice.db";
	private static final String DATABASE_TABLE_CHILD = "subscibechildtable";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_TABLE_GROUT = "subscibegrouptable";
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;
	private final Context context;

	// 创建表
	private static final String DATABASE_CREATE_GROUP = "create table "
			+ DATABASE_TABLE_GROUT + " (" + KEY_ID
			+ " INTEGER PRIMARY KEY, " + CATEGORY_ID + " INTEGER, "
			+ CATEGORY_NAME + " TEXT);";
	private static final String DATABASE_CREATE_CHILD = "create table "
			+ DATABASE_TABLE_CHILD + " (" + KEY_ID
			+ " INTEGER PRIMARY KEY, " + TAG_ID + " INTEGER, "
			+ TAG_NAME + " TEXT);";

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE_GROUP);
			db.execSQL(DATABASE_CREATE_CHILD);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// An upgrade discards every stored row, since both tables are rebuilt empty.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_GROUT);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_CHILD);
			onCreate(db);
		}
	}

	// 创建数据表构造器对象
	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	// 打开
	public SQLiteDatabase open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		// db must be set on the line above, because getGroupAll queries through it.
		Cursor cursor = getGroupAll();
		if (cursor.getCount() == 0) {
			Log.e("数据库为空", "插入数据");
			// Seeds ten rows with category_id 0 to 9, each named "NBA".
			for (int i = 0; i < 10; i++) {
				insert(i, "NBA");
			}
		} else {
			while (cursor.moveToNext()) {
				// Index 2 is category_name, since getGroupAll selects all columns in table order
				// key_id, category_id, category_name.
				String category_name = cursor.getString(2);
				Log.e("数据库不为空", "读取数据" + category_name);
			}
		}
		cursor.close();
		return db;
	}

	// 关闭
	public void close() {
		DBHelper.close();
	}
	
	public long insert(int category_id, String category_name) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(CATEGORY_ID, category_id);
		initialValues.put(CATEGORY_NAME, category_name);
		return db.insert(DATABASE_TABLE_GROUT, null, initialValues);
	}
	
	/**
	 * Keeps the rows: it blanks category_name for every row with this category_id and returns true
	 * if any row changed.
	 */
	public boolean delete(int category_id) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(CATEGORY_ID, category_id);
		initialValues.put(CATEGORY_NAME, "");
		return db.update(DATABASE_TABLE_GROUT, initialValues, CATEGORY_ID + "="
				+ category_id, null) > 0;
	}
	
	public boolean update(int category_id, String category_name) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(CATEGORY_NAME, category_name);
		return db.update(DATABASE_TABLE_GROUT, initialValues, CATEGORY_ID + "="
				+ category_id, null) > 0;
	}

	public Cursor getGroupAll() {
		// 数据表格的QUERY操作，返回所有数据的CURSOR实例对象。
		return db.query(DATABASE_TABLE_GROUT, null, null,
				null, null, null, null);
	}

	/**
	 * rowId is matched against category_id, not key_id; the cursor is moved to its first row, so
	 * with no match it holds no current row.
	 */
	public Cursor get(long rowId) throws SQLException {
		// 数据表格的QUERY操作，返回指定CATEGORY_ID值的CURSOR实例对象，CATEGORY_ID值由输入参数指定。
		Cursor mCursor = db.query(true, DATABASE_TABLE_GROUT, new String[] {
				CATEGORY_ID, CATEGORY_NAME }, CATEGORY_ID + "=" + rowId,
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
}
