/*
 * Reads push-message JSON: one method takes the power schedule out of a message and caches the
 * message, and the other picks a time from that schedule.
 */
package com.welrozo.push;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPaserFactory {
	/**
	 * Returns "" when "pwr" is missing or null, or when the text is not JSON. The message is
	 * stored only on success.
	 */
	public static String paserPowerObj(String pushMsg) {
		String temp = "";
		try {
			JSONObject jsonObject = new JSONObject(pushMsg);
			if (!jsonObject.isNull("pwr")) {
				temp = jsonObject.getString("pwr");
				SharedPreferencesMgr.setString("pwr", pushMsg);
			}
		} catch (JSONException e) {
		} catch (Throwable e) {
		}
		return temp;
	}

	public static String compareAlarmTime(int curTime, String power) {
		String timer = "";
		int timeType = 0;
		/*每项为 [a,b,c]
		
		a: 开始时间
		b: 结束时间
		c: 等待时间*/
		try {
			JSONArray jArray = new JSONArray(power);
			// The first window where curTime plus its wait lies strictly between start and end
			// wins, so curTime 100 with [50,200,30] gives "1,130".
			for (int i = 0; i < jArray.length(); i++) {
			 
				JSONArray window = jArray.getJSONArray(i);
				if(window.getInt(2) + curTime > window.getInt(0) && (window.getInt(2)+ curTime) <window.getInt(1)){
					timeType = 1;
					timer = String.valueOf(timeType)+","+ String.valueOf(window.getInt(2)+ curTime);
					return timer;
				}
			}
			//没有匹配的时间段时, 取列表中第一项的开始时间
			if(jArray.length() > 0 && timeType == 0){
				// With no match this gives "0,50" for that window. An empty array, or a
				// JSONException before any match, leaves "".
				timer = String.valueOf(timeType)+","+ jArray.getJSONArray(0).getInt(0);
			}
		} catch (JSONException e) {
		}
		return timer;
	}

}
