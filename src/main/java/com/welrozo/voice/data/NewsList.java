/*
 * Parses a news list response: the "data" array becomes mList, with each element built as a
 * FocusNewsEntity, TopNewsEntity or plain NewsEntity according to the type given at construction,
 * and an optional "constom_nav" object fills the bottom navigation fields.
 */
package com.welrozo.voice.data;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsList extends BaseEntity {

	public static final int TYPE_TAG_NEWS = 0;
	public static final int TYPE_FOCUS_NEWS = 1;
	public static final int TYPE_TOP_NEWS = 2;
	public int message_id;
	public String bottom_icon;
	public String bottom_icon_on;
	public String bottom_url;
	public int bottom_status;
	public LinkedList<NewsEntity> mList;
	/**
	 * Fixed at construction; any value other than the focus or top constants gives plain
	 * NewsEntity items.
	 */
	int type;

	public NewsList(int type) {
		this.type = type;
	}

	@Override
	public void paser(JSONObject json) throws Exception {
		// When "data" is absent or not an array, mList stays null, yet the nav fields are still
		// read.
		JSONArray jsonArray = json.optJSONArray(KEY_DATA);
		if (jsonArray != null) {
			mList = new LinkedList<NewsEntity>();
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				NewsEntity newsEntity;
				if (type == TYPE_FOCUS_NEWS) {
					newsEntity = new FocusNewsEntity();
				} else if (type == TYPE_TOP_NEWS) {
					newsEntity = new TopNewsEntity();
				} else {
					newsEntity = new NewsEntity();
				}
				newsEntity.paser(jsonArray.getJSONObject(i));
				mList.add(newsEntity);
			}
		}
		JSONObject tempObj = json.optJSONObject("constom_nav");
		if (tempObj != null) {
			bottom_status = tempObj.optInt("status");
			bottom_icon = tempObj.optString("icon");
			bottom_icon_on = tempObj.optString("icon_on");
			bottom_url = tempObj.optString("url");
			message_id = tempObj.optInt("message_id");
			
			
		}

	}

	
}
