package com.welrozo.voice.data;

import android.util.Log;

import org.json.JSONObject;

public class JsonPaserFactory {
    private static String KEY_STATUS = "status";
    private static String KEY_MSG = "msg";

    /**
     * Maps a request type code to the entity that parses its response. Returns null for a null
     * string or an unknown code. Parse errors are only printed, so the entity can come back partly
     * filled.
     */
    public static BaseEntity paserObj(String jsonStr, int type) {
        BaseEntity t = null;
        if (jsonStr != null) {
            System.out.println("return ==" + jsonStr);
            // Several codes share one entity. For example, 20, 24 and 25 need only status and msg.
            switch (type) {
            case 10:
            case 11:
            case 15:
                t = new NewsList(NewsList.TYPE_TAG_NEWS);
                break;
            case 16:
                t = new AllSubscribeList();
                break;
            case 17:
            case 18:
                t = new ReplyList();
                break;
            case 19:
                t = new SubscribeList();
                break;
            case 20:
                t = new BaseEntity();
                break;
            case 21:
                t = new NewsList(NewsList.TYPE_FOCUS_NEWS);
                break;
            case 22:
                t = new NewsList(NewsList.TYPE_TOP_NEWS);
                break;
            case 23:
                t = new TopicEntity();
                break;
            case 24:
                t = new BaseEntity();
                break;
            case 25:
                t = new BaseEntity();
                break;
            case 26:
                t = new NewsList(NewsList.TYPE_TAG_NEWS);
                break;
            case 29:
                t = new NewsList(NewsList.TYPE_TAG_NEWS);
                break;
            case 30:
                t = new SubscribeList();
                break;
            case 31:
                t = new MessageEntity();
                break;
            case 32:
                t = new NewsList(NewsList.TYPE_TAG_NEWS);
                break;
            case 33:
                t = new NewsList(NewsList.TYPE_TAG_NEWS);
                break;
            default:
                t = null;
                break;
            }
        }
        if (t != null) {
            try {
                // Malformed JSON throws here, leaving status 0 and msg null.
                JSONObject jsonObject = new JSONObject(jsonStr);
                t.status = jsonObject.optInt(KEY_STATUS);
                // The body is parsed only for status 200. Otherwise the lists stay null, so
                // callers must check status first.
                if (t.status == 200) {
                    Log.i("ZYN", "get JsonPaserFactory status==200");
                    t.paser(jsonObject);
                }
                // msg is read after paser, so it stays null if paser throws.
                t.msg = jsonObject.optString(KEY_MSG);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    /**
     * Returns the raw status code, or 0 when it is absent.
     */
    private static int isSuccess(JSONObject jsonObject) {
        return jsonObject.optInt(KEY_STATUS);
    }
}
