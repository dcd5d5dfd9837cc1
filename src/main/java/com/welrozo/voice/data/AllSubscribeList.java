/*
 * Parses a subscription response whose "data" object holds a "recommend" tag array, turned into
 * TagEntity items in mRecommandList, and a "category_list" array, which the inherited
 * SubscribeList array parser turns into mCategoryList.
 */
package com.welrozo.voice.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllSubscribeList extends SubscribeList {

    public ArrayList<TagEntity> mRecommandList;

    @Override
    public void paser(JSONObject json) throws Exception {
        JSONObject jsonObject = json.optJSONObject(BaseEntity.KEY_DATA);
        JSONArray jsonArray = jsonObject.optJSONArray("recommend");
        if (jsonArray != null) {
            mRecommandList = new ArrayList<TagEntity>();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                TagEntity tagEntity = new TagEntity();
                tagEntity.paser(jsonArray.getJSONObject(i));
                mRecommandList.add(tagEntity);
            }
        }
        jsonArray = jsonObject.optJSONArray("category_list");
        // Calls the JSONArray overload, so a missing category_list leaves mCategoryList null.
        paser(jsonArray);
    }

}
