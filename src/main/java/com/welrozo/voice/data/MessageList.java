/*
 * Parses one titled group of news items, as found in a topic's message_list: title and type
 * strings plus a "list" array turned in order into plain NewsEntity objects.
 */
package com.welrozo.voice.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageList extends BaseEntity {

    public String title;
    public String type;
    public ArrayList<NewsEntity> mList;

    @Override
    public void paser(JSONObject json) throws Exception {
        title = json.optString("title");
        type = json.optString("type");
        // Without a "list" array mList stays null, not empty.
        JSONArray jsonArray = json.optJSONArray("list");
        if (jsonArray != null) {
            mList = new ArrayList<NewsEntity>();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                NewsEntity newsEntity = new NewsEntity();
                newsEntity.paser(jsonArray.getJSONObject(i));
                mList.add(newsEntity);
            }
        }
    }
    
    
    
    

}
