/*
 * A news item that first reads its top cover, title, intro and topic id, then the shared
 * NewsEntity fields from the same object through super.paser.
 */
package com.welrozo.voice.data;

import org.json.JSONObject;

public class TopNewsEntity extends NewsEntity {
    
    public String top_cover;
    public String top_title;
    public String top_intro;
    public String topic_id;
    
    public void paser(JSONObject json) throws Exception {
        top_cover = json.optString("top_cover");
        top_title = json.optString("top_title");
        top_intro = json.optString("top_intro");
        topic_id = json.optString("topic_id");
        super.paser(json);
    }

}
