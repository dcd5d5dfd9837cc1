/*
 * Parses a single message response: unlike NewsEntity, it reads its fields from the nested "data"
 * object, and it has no url or external_link. Text fields use optString with a null fallback, so
 * absent keys give null rather than empty strings, while absent numbers and the gif flag fall back
 * to 0 and false.
 */
package com.welrozo.voice.data;

import org.json.JSONObject;

public class MessageEntity extends BaseEntity {

    public String id;
    public String title;
    public long publish_date;
    public int reply_count;
    public int light_count;
    public String origin;
    public String origin_url;
    public String image_thumb;
    public String image_middle;
    public String content;
    public String detail_content;
    public int message_type;
    public String publisher_name;
    public String publisher_avatar_url;
    public String public_user;
    public String public_user_image;
    public String video_image;
    public String video_url;
    public boolean is_gif;
    public String publisher_description;

    public MessageEntity() {
    }

    @Override
    public void paser(JSONObject json) throws Exception {
        // getJSONObject throws when "data" is missing or not an object, which JsonPaserFactory
        // catches, and every field then keeps its default.
        JSONObject jsonObject = json.getJSONObject(KEY_DATA);
        this.id = jsonObject.optString(BaseEntity.KEY_ID, null);
        this.title = jsonObject.optString(BaseEntity.KEY_TITLE, null);
        // publish_date is read as a long and is 0 when absent.
        this.publish_date = jsonObject.optLong(BaseEntity.KEY_PUBLISH_DATE);
        this.reply_count = jsonObject.optInt(BaseEntity.KEY_COUNT);
        this.light_count = jsonObject.optInt(BaseEntity.KEY_LIGHT_COUNT);
        // origin and origin_url come from the "source" and "source_url" keys, not from KEY_ORIGIN
        // or KEY_ORIGIN_URL.
        this.origin = jsonObject.optString(BaseEntity.KEY_SOURCE, null);
        this.origin_url = jsonObject.optString(BaseEntity.KEY_SOURCE_URL, null);
        this.image_thumb = jsonObject.optString("image_thumb", null);
        this.image_middle = jsonObject.optString("image_middle", null);
        this.content = jsonObject.optString(BaseEntity.KEY_CONTENT, null);
        this.detail_content = jsonObject.optString(BaseEntity.KEY_DETAIL_CONTENT, null);
        this.message_type = jsonObject.optInt(BaseEntity.KEY_MESSAGE_TYPE);
        this.publisher_name = jsonObject.optString("publisher_name", null);
        this.publisher_avatar_url = jsonObject.optString("publisher_avatar_url", null);
        // public_user reads the "publish_user" key and public_user_image reads
        // "publish_user_image".
        this.public_user = jsonObject.optString("publish_user", null);
        this.public_user_image = jsonObject.optString("publish_user_image", null);

        this.video_image = jsonObject.optString("video_image", null);
        this.video_url = jsonObject.optString("video_url", null);
        this.is_gif = jsonObject.optBoolean("is_gif");
        this.publisher_description = jsonObject.optString("publisher_description", null);

    }
}
