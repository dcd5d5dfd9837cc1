package com.welrozo.voice.push;

import com.welrozo.voice.data.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PubEntity extends BaseEntity implements Serializable {
	public String body;
	public String title;
	public String url;
	public int msgId;
	public String msgtype;
	

	@Override
	public void paser(JSONObject jsonObject) throws Exception {

		try {
			JSONObject data = jsonObject.getJSONObject("aps");
			String url = jsonObject.getString("url");
			this.body = data.getString("body");
			this.title = data.getString("title");
			this.url = url;
			// A non-numeric id throws NumberFormatException, which passes the JSONException catch
			// and reaches the caller.
			msgId = Integer.parseInt(url.split("//")[1].split("/")[1]);
			msgtype = url.split("//")[1].split("/")[0];
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
	}
}
