/*
 * Reads one category object: its id, its name, the two icon URLs from the "icon" and "icon_on"
 * keys, and an optional "tag_list" turned into TagEntity items in order.
 */
package com.welrozo.voice.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryEntity extends BaseEntity {
    
    public int category_id;
    public String category_name;
    public String icon_url;
    public String iconOn_url;
    public ArrayList<TagEntity> mTagList;


    @Override
    public void paser(JSONObject json) throws Exception {
        category_id = json.optInt("category_id");
        category_name = json.optString("category_name");
        icon_url = json.optString("icon");
        iconOn_url = json.optString("icon_on");
        // Without a "tag_list" array mTagList stays null rather than empty; an element that is not
        // an object makes getJSONObject throw.
        JSONArray jsonArray = json.optJSONArray("tag_list");
        if (jsonArray != null) {
            mTagList = new ArrayList<TagEntity>();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                TagEntity tagEntity = new TagEntity();
                tagEntity.paser(jsonArray.getJSONObject(i));
                mTagList.add(tagEntity);
            }
        }
    }

}
