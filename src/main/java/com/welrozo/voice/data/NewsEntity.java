/*
 * Parses one news item from a flat JSON object; it is the item type for news lists and message
 * groups and the base that the focus and top news subclasses extend. Absent text keys give null,
 * except external_link, which uses optString without a fallback and so gives an empty string;
 * absent numbers and the gif flag give 0 and false.
 */
package com.welrozo.voice.data;

import org.json.JSONObject;

public class NewsEntity extends BaseEntity {

    public String id;
    public String title;
    public long publish_date;
    public int reply_count;
    public int light_count;
    public String origin;
    public String origin_url;
    public String url;
    public String image_thumb;
    public String image_middle;
    public String content;
    public String detail_content;
    public int message_type;
    public String external_link;
    public String publisher_name;
    public String publisher_avatar_url;
    public String public_user;
    public String public_user_image;
    public String video_image;
    public String video_url;
    public boolean is_gif;
    public String publisher_description;

    public NewsEntity() {
    }

    @Override
    public void paser(JSONObject json) throws Exception {
        // Keys are read from json itself, not a "data" child, because list parsers pass each array
        // element straight in.
        this.id = json.optString(BaseEntity.KEY_ID, null);
        this.url = json.optString(BaseEntity.KEY_URL, null);
        this.title = json.optString(BaseEntity.KEY_TITLE, null);
        this.publish_date = json.optLong(BaseEntity.KEY_PUBLISH_DATE);
        this.reply_count = json.optInt(BaseEntity.KEY_COUNT);
        this.light_count = json.optInt(BaseEntity.KEY_LIGHT_COUNT);
        // origin and origin_url are read from the "source" and "source_url" keys, not the origin
        // ones.
        this.origin = json.optString(BaseEntity.KEY_SOURCE, null);
        this.origin_url = json.optString(BaseEntity.KEY_SOURCE_URL, null);
        this.image_thumb = json.optString("image_thumb", null);
        this.image_middle = json.optString("image_middle", null);
        this.content = json.optString(BaseEntity.KEY_CONTENT, null);
        this.detail_content = json.optString(BaseEntity.KEY_DETAIL_CONTENT, null);
        this.message_type = json.optInt(BaseEntity.KEY_MESSAGE_TYPE);
        this.external_link = json.optString(BaseEntity.KEY_EXTERNAL_LINK);
        this.publisher_name = json.optString("publisher_name", null);
        this.publisher_avatar_url = json.optString("publisher_avatar_url", null);
        // public_user and public_user_image come from "publish_user" and "publish_user_image".
        this.public_user = json.optString("publish_user", null);
        this.public_user_image = json.optString("publish_user_image", null);

        this.video_image = json.optString("video_image", null);
        this.video_url = json.optString("video_url", null);
        this.is_gif = json.optBoolean("is_gif");
        this.publisher_description = json.optString("publisher_description", null);

    }
}
