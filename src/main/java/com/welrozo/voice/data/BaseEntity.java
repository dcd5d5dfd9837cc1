/*
 * Base of every parsed response type: it holds the status and msg that JsonPaserFactory reads from
 * the top level of each response, the shared JSON key names that subclasses read, and an empty
 * paser that subclasses override to read their own payload.
 */
package com.welrozo.voice.data;

import org.json.JSONObject;

public class BaseEntity {

    public static final String KEY_DATA = "data";
    public static final String KEY_ID = "id";
    public static final String KEY_IMG_URL = "img_url";
    public static final String KEY_COUNT = "reply_count";
    public static final String KEY_LIGHT_COUNT = "light_count";
    public static final String KEY_PUBLISH_DATE = "publish_date";
    public static final String KEY_TITLE = "title";
    public static final String KEY_ORIGIN = "origin";
    public static final String KEY_ORIGIN_URL = "origin_url";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_EXTERNAL_LINK = "external_link";
    /**
     * JsonPaserFactory sets this before paser runs and calls paser only when it equals 200.
     */
    public int status;
    public String msg;
    public static final String KEY_SOURCE_URL = "source_url";
    public static final String KEY_DETAIL_CONTENT = "detail_content";
    public static final String KEY_MESSAGE_TYPE = "message_type";
    public static final String KEY_URL = "url";
    
    /**
     * Left empty so a plain BaseEntity keeps only status and msg.
     */
    public void paser(JSONObject json) throws Exception {
    }

}
