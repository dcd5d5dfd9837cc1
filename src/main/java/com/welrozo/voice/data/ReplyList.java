/*
 * Parses a reply list response by turning each object in the "data" array, in order, into a
 * ReplyEntity.
 */
package com.welrozo.voice.data;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyList extends BaseEntity {
    public LinkedList<ReplyEntity> mList;

    @Override
    public void paser(JSONObject json) throws Exception {
        // A missing "data" array leaves mList null; a non-object element makes getJSONObject
        // throw.
        JSONArray jsonArray = json.optJSONArray(BaseEntity.KEY_DATA);
        if (jsonArray != null) {
            mList = new LinkedList<ReplyEntity>();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                ReplyEntity replyEntity = new ReplyEntity();
                replyEntity.paser(jsonArray.getJSONObject(i));
                mList.add(replyEntity);
            }
        }
    }

}
