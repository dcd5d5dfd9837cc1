/*
 * Holds the request ids and endpoint URLs for the app's API, plus the cache directory used for
 * image loading. getUrl maps a request id to its URL. Many ids resolve to the bare BASE_URL, while
 * the two bottom-list ids read SlidingActivity.bottom_url at call time. getCahePath chooses
 * external or internal cache storage on its first call and keeps that choice in a static field for
 * every later call.
 */
package com.welrozo.voice.common;

import android.content.Context;
import android.os.Environment;

import com.welrozo.voice.activity.SlidingActivity;

import java.io.File;

/**
 * 资源管理器
 * 
 */
public class HuPuRes {
	public static final String BASE_URL = "http://api.voice.example/voice/1/2.0/";
	/**
	 * Stays null until the first getCahePath call. After that the stored path is returned, so
	 * later changes in external storage state are not seen.
	 */
	private static String cache_path;
				
	public static final String getCahePath(Context ctx) {
		// Uses getExternalCacheDir when external storage is mounted, and the app's internal cache
		// directory otherwise.
		if (cache_path == null) {
			cache_path = Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState()) ? getExternalCacheDir(ctx)
					.getPath() : ctx.getCacheDir().getPath();
		}
		return cache_path;
	}
	
	public static File getExternalCacheDir(Context context) {
		// Ignores its context and always builds the same fixed path under the external storage
		// root.
		return new File(Environment.getExternalStorageDirectory().getPath() + "/hupu/newvoice/cache/");
	}
	
	public static File getExternalDir(Context context) {
		// Goes through getCahePath, so it shares the stored choice between external and internal
		// storage.
		return new File(getCahePath(context));
	}
	public static final int REQ_METHOD_GET_NEWS_BY_TAG_ID = 10;
	public static final String REQ_URL_GET_NEWS_BY_TAG_ID = BASE_URL;
	public static final int REQ_METHOD_GET_NEWS_BY_TAG_IDS = 11;
	public static final String REQ_URL_GET_NEWS_BY_TAG_IDS = BASE_URL
			+ "get_messages_by_tag_ids_limit";
	public static final int REQ_METHOD_GET_NEWS_BY_CATEGORY = 15;
	public static final String REQ_URL_GET_NEWS_BY_CATEGORY = BASE_URL;

	/** 输出所有栏目*/
	public static final int REQ_METHOD_GET_ALL_SUBSCRIBE = 16;
	/**
	 * Query-string endpoints are formed by appending to BASE_URL, whose trailing slash sits
	 * directly before the question mark.
	 */
	public static final String REQ_URL_GET_ALL_SUBSCRIBE = BASE_URL + "?app=voice&c=subscription&a=getalltag";

	/** 获取所有赞*/
	public static final int REQ_METHOD_GET_ALL_LIGHT = 17;
	public static final String REQ_URL_GET_ALL_LIGHT = BASE_URL;
	/** 获取所有回复*/
	public static final int REQ_METHOD_GET_ALL_REPLIES = 18;
	public static final String REQ_URL_GET_ALL_REPLIES = BASE_URL;

	/** 获取用户关注*/
	public static final int REQ_METHOD_GET_USER_SUBSCRIBE = 19;
	public static final String REQ_URL_GET_USER_SUBSCRIBE = BASE_URL;
	
	/** 修改订阅*/
	public static final int REQ_METHOD_SET_USER_SUBSCRIBE = 20;
	public static final String REQ_URL_SET_USER_SUBSCRIBE = BASE_URL
			+ "?c=subscription&a=save";
	
	public static final int REQ_METHOD_GET_FOCUS = 21;
	public static final String REQ_URL_GET_FOCUS = BASE_URL + "?c=homepagefocus&a=get";

	public static final int REQ_METHOD_GET_TOP = 22;
	public static final String REQ_URL_GET_TOP = BASE_URL;

	public static final int REQ_METHOD_GET_TOPIC = 23;
	public static final String REQ_URL_GET_TOPIC = BASE_URL;
	
	/** 提交回复*/
	public static final int REQ_METHOD_COMMIT_REPLY = 24;
	public static final String REQ_URL_COMMIT_REPLY = BASE_URL + "?app=voice&c=comment&a=add";
	
	/** 提交点赞*/
	public static final int REQ_METHOD_COMMIT_LIGHT = 25;
	public static final String REQ_URL_COMMIT_LIGHT =  BASE_URL+"?app=voice&c=comment&a=add_light";
	
	public static final int REQ_METHOD_ALL_SUBSCRIBE = 26;
	public static String UMENG_KEY_NETWORK = "network";
	
	/**
	 * No getUrl case handles this id or DEL_ALL_FILE, so getUrl returns null for 27 and 28.
	 */
	public static final int READ_ALL_FILE=27;
	
	public static final int DEL_ALL_FILE=28;
	
	public static final int REQ_METHOD_ALL_SUBSCRIBE_NEXT = 29;
	
	/** 获取左侧栏目*/
	public static final int REQ_METHOD_GET_LEFT_CATEGORY = 30;
	
	public static final int REQ_METHOD_GET_MESSAGE = 31;
	
	/** 底部推荐的获取方式get*/
	public static final int REQ_METHOD_GET_CONSTOM = 32;
	
	/**底部的下拉刷新*/
	public static final int REQ_METHOD_GET_CONSTOM_REFUR = 33;
	/**
	 * Preference key read by ConstomListAdapter. Its default value of 0 lets avatars load from the
	 * network.
	 */
	public static final String No_Map_Setting = "no_map_setting";
	
	/** 文件保存的名称*/
	public static final String PreferencesFileName="hupu_voice";
	
	/**
	 * Returns null for any id without a case. For example, getUrl(24) gives BASE_URL followed by
	 * ?app=voice&c=comment&a=add, while getUrl(31) gives BASE_URL unchanged.
	 */
	public static String getUrl(int method) {
		String url = null;
		switch (method) {
		case REQ_METHOD_GET_NEWS_BY_TAG_ID:
			url = REQ_URL_GET_NEWS_BY_TAG_ID;
			break;
		case REQ_METHOD_GET_NEWS_BY_TAG_IDS:
			url = REQ_URL_GET_NEWS_BY_TAG_IDS;
			break;
		case REQ_METHOD_GET_NEWS_BY_CATEGORY:
			url = REQ_URL_GET_NEWS_BY_CATEGORY;
			break;
		case REQ_METHOD_GET_ALL_SUBSCRIBE:
			url = REQ_URL_GET_ALL_SUBSCRIBE;
			break;
		case REQ_METHOD_GET_ALL_LIGHT:
			url = REQ_URL_GET_ALL_LIGHT;
			break;
		case REQ_METHOD_GET_ALL_REPLIES:
			url = REQ_URL_GET_ALL_REPLIES;
			break;
		case REQ_METHOD_GET_USER_SUBSCRIBE:
			url = REQ_URL_GET_USER_SUBSCRIBE;
			break;
		case REQ_METHOD_SET_USER_SUBSCRIBE:
			url = REQ_URL_SET_USER_SUBSCRIBE;
			break;
		case REQ_METHOD_GET_FOCUS:
			url = REQ_URL_GET_FOCUS;
			break;
		case REQ_METHOD_GET_TOP:
			url = REQ_URL_GET_TOP;
			break;
		case REQ_METHOD_GET_TOPIC:
			url = REQ_URL_GET_TOPIC;
			break;
		case REQ_METHOD_COMMIT_REPLY:
			url = REQ_URL_COMMIT_REPLY;
			break;
		case REQ_METHOD_COMMIT_LIGHT:
			url = REQ_URL_COMMIT_LIGHT;
			break;
		case REQ_METHOD_ALL_SUBSCRIBE:
			url=BASE_URL;
			break;
		case REQ_METHOD_ALL_SUBSCRIBE_NEXT:
			url=BASE_URL;
			break;
		case REQ_METHOD_GET_LEFT_CATEGORY:
			url=BASE_URL;
			break;
		case REQ_METHOD_GET_MESSAGE:
			url=BASE_URL;
			break;
		case REQ_METHOD_GET_CONSTOM:
			// The static field is read on each call, so the result follows whatever
			// SlidingActivity.bottom_url holds at that moment.
			url=SlidingActivity.bottom_url;
			break;
		case REQ_METHOD_GET_CONSTOM_REFUR:
			url=SlidingActivity.bottom_url;
			break;
		}
		return url;
	}

}
