/*
 * Parses a list of categories into mCategoryList, with one overload taking the whole response and
 * reading its "data" array and another taking the array directly, which AllSubscribeList reuses
 * for its nested category_list.
 */
package com.welrozo.voice.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscribeList extends BaseEntity {
    public ArrayList<CategoryEntity> mCategoryList;
    
    @Override
    public void paser(JSONObject json) throws Exception {
        JSONArray jsonArray = json.optJSONArray(KEY_DATA);
        paser(jsonArray);
    }
    
    public void paser(JSONArray jsonArray) throws Exception {
        // A null array leaves mCategoryList null on a new object.
        if (jsonArray != null) {
            mCategoryList = new ArrayList<CategoryEntity>();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                CategoryEntity categoryEntity = new CategoryEntity();
                categoryEntity.paser(jsonArray.getJSONObject(i));
                mCategoryList.add(categoryEntity);
            }
        }
    }

}
