/*
 * A news item whose focus cover, title and topic id are read first, then the shared NewsEntity
 * fields from the same object through super.paser.
 */
package com.welrozo.voice.data;

import org.json.JSONObject;

public class FocusNewsEntity extends NewsEntity {
    
    public String focus_cover;
    public String focus_title;
    public String topic_id;
    
    public void paser(JSONObject json) throws Exception {
        focus_cover = json.optString("focus_cover");
        focus_title = json.optString("focus_title");
        topic_id = json.optString("topic_id");
        super.paser(json);
    }
    
}
