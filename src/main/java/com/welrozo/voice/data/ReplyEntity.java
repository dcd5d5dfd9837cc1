/*
 * Parses one reply object, filling only id, user_id, user_name, content, light_count and
 * created_at; every other field keeps its default of null, 0 or false.
 */
package com.welrozo.voice.data;

import org.json.JSONObject;

public class ReplyEntity extends BaseEntity {
    public String id;
    public String user_id;
    public String user_name;
    public String origin_name;
    public String title;
    public String content;
    public int light_count;
    public int translate_agree_count;
    public boolean is_translate;
    public boolean is_push;
    public String lighted_at;
    public String publishData;
    public String message_id;
    public String twitter_message_id;
    public String twitter_topic_id;
    public int device;
    public String created_at;
    public String updated_at;
    public boolean is_delete;

    @Override
    public void paser(JSONObject json) throws Exception {
        // Absent string keys become empty strings here, not null, because optString has no
        // fallback; an absent light_count becomes 0.
        id = json.optString("id");
        user_id = json.optString("user_id");
        user_name = json.optString("user_name");
        content = json.optString("content");
        light_count = json.optInt("light_count");
        created_at = json.optString("created_at");
    }
    

}
