/*
 * Reads a tag's name and id from "tag_name" and "tag_id", both kept as strings and empty when
 * absent.
 */
package com.welrozo.voice.data;

import org.json.JSONObject;

public class TagEntity extends BaseEntity {
    
    public String tagName;
    public String tagId;

    @Override
    public void paser(JSONObject json) throws Exception {
        tagName = json.optString("tag_name");
        tagId = json.optString("tag_id");
    }

}
