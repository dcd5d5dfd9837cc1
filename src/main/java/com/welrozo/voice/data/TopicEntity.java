/*
 * Parses a topic response: from the "data" object it reads the topic's id, name, description,
 * image URLs and url, then turns each "message_list" element into a MessageList group of news
 * items, kept in order in mList.
 */
package com.welrozo.voice.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicEntity extends BaseEntity {

    public String id;
    public String name;
    public String description;
    public String img;
    public String large_img;
    public String url;
    public ArrayList<MessageList> mList;
    
    @Override
    public void paser(JSONObject json) throws Exception {
        // A missing "data" object makes the next line throw a NullPointerException, which
        // JsonPaserFactory catches.
        JSONObject jsonObject = json.optJSONObject("data");
        id = jsonObject.optString("id");
        name = jsonObject.optString("name");
        description = jsonObject.optString("description");
        img = jsonObject.optString("img");
        large_img = jsonObject.optString("large_img");
        url = jsonObject.optString("url");
        JSONArray jsonArray = jsonObject.optJSONArray("message_list");
        // Without message_list, mList stays null.
        if (jsonArray != null) {
            mList = new ArrayList<MessageList>();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                MessageList messageList = new MessageList();
                messageList.paser(jsonArray.getJSONObject(i));
                mList.add(messageList);
            }
        }
    }
}
