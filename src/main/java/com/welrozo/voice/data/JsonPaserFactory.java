/*
 * Turns a raw response string into a typed entity in two steps: the request method code chooses
 * which BaseEntity subclass to build, then the top-level status and msg are read and, for status
 * 200, that subclass's paser reads the payload. Several codes share one type; the tag, tag-ids and
 * category news requests all yield a tag-type NewsList.
 */
package com.welrozo.voice.data;

import android.util.Log;

import com.welrozo.voice.common.HuPuRes;

import org.json.JSONObject;

public class JsonPaserFactory {
    private static String KEY_STATUS = "status";
    private static String KEY_MSG = "msg";

    /**
     * Maps a request method id to the entity that parses its response. Returns null for a null
     * string or an unknown code. Parse errors are only printed, so the entity can come back partly
     * filled.
     */
    public static BaseEntity paserObj(String jsonStr, int method) {
        BaseEntity t = null;
        if (jsonStr != null) {
            System.out.println("return ==" + jsonStr);
            switch (method) {
            case HuPuRes.REQ_METHOD_GET_NEWS_BY_TAG_ID:
            case HuPuRes.REQ_METHOD_GET_NEWS_BY_TAG_IDS:
            case HuPuRes.REQ_METHOD_GET_NEWS_BY_CATEGORY:
                t = new NewsList(NewsList.TYPE_TAG_NEWS);
                break;
            case HuPuRes.REQ_METHOD_GET_ALL_SUBSCRIBE:
                t = new AllSubscribeList();
                break;
            case HuPuRes.REQ_METHOD_GET_ALL_LIGHT:
            case HuPuRes.REQ_METHOD_GET_ALL_REPLIES:
                t = new ReplyList();
                break;
            case HuPuRes.REQ_METHOD_GET_USER_SUBSCRIBE:
                t = new SubscribeList();
                break;
            case HuPuRes.REQ_METHOD_SET_USER_SUBSCRIBE:
                t = new BaseEntity();
                break;
            case HuPuRes.REQ_METHOD_GET_FOCUS:
                t = new NewsList(NewsList.TYPE_FOCUS_NEWS);
                break;
            // For example, a top request answered with {"status":200,"data":[{...}]} becomes a
            // NewsList whose items are TopNewsEntity objects.
            case HuPuRes.REQ_METHOD_GET_TOP:
                t = new NewsList(NewsList.TYPE_TOP_NEWS);
                break;
            case HuPuRes.REQ_METHOD_GET_TOPIC:
                t = new TopicEntity();
                break;
            case HuPuRes.REQ_METHOD_COMMIT_REPLY:
                t = new BaseEntity();
                break;
            case HuPuRes.REQ_METHOD_COMMIT_LIGHT:
                t = new BaseEntity();
                break;
            case HuPuRes.REQ_METHOD_ALL_SUBSCRIBE:
                t = new NewsList(NewsList.TYPE_TAG_NEWS);
                break;
            case HuPuRes.REQ_METHOD_ALL_SUBSCRIBE_NEXT:
                t = new NewsList(NewsList.TYPE_TAG_NEWS);
                break;
            case HuPuRes.REQ_METHOD_GET_LEFT_CATEGORY:
                t = new SubscribeList();
                break;
            case HuPuRes.REQ_METHOD_GET_MESSAGE:
                t = new MessageEntity();
                break;
            case HuPuRes.REQ_METHOD_GET_CONSTOM:
                t = new NewsList(NewsList.TYPE_TAG_NEWS);
                break;
            case HuPuRes.REQ_METHOD_GET_CONSTOM_REFUR:
                t = new NewsList(NewsList.TYPE_TAG_NEWS);
                break;
            default:
                t = null;
                break;
            }
        }
        if (t != null) {
            try {
                // A malformed string throws here, before status is read, so the entity returns
                // with status 0 and msg null.
                JSONObject jsonObject = new JSONObject(jsonStr);
                // A missing status reads as 0 and so skips parsing.
                t.status = jsonObject.optInt(KEY_STATUS);
                if (t.status == 200) {
                    Log.i("ZYN", "get JsonPaserFactory status==200");
                    // If paser throws partway, the msg line is skipped, so payload fields may be
                    // half set and msg null.
                    t.paser(jsonObject);
                }
                // Read after the payload, so a non-200 response still carries its msg, and an
                // absent msg becomes an empty string.
                t.msg = jsonObject.optString(KEY_MSG);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    /**
     * Returns the raw status code, not a boolean; 0 means the key is missing.
     */
    private static int isSuccess(JSONObject jsonObject) {
        return jsonObject.optInt(KEY_STATUS);
    }
}
