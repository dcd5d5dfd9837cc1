/*
 * Exposes a callback to a web page's JavaScript. When the page calls loginSuccess, the four values
 * are saved to shared preferences and then the supplied LoginInterface is notified.
 */
package com.welrozo.login;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.welrozo.voice.common.SharedPreferencesMgr;

public class JavaScriptInterface {
	
	public LoginInterface loginInterface;
	
	public JavaScriptInterface(LoginInterface loginInterface) {
		this.loginInterface = loginInterface;
	}
	
	/**
	 * Only methods with this annotation can be called from page script.
	 */
	@JavascriptInterface
	public void loginSuccess(String userTokey,String uid,String userName,String headerImg){
		SharedPreferencesMgr.setString("userTokey",userTokey);
		SharedPreferencesMgr.setString("userId", uid);
		SharedPreferencesMgr.setString("userName", userName);
		SharedPreferencesMgr.setString("headerImg", headerImg);
		Log.e("papa", "uid:"+uid+"---username:"+userName
				+"---headerImg:"+headerImg);
		// WebView runs bridge methods on its own thread, not the main thread. The values are
		// already saved at this point, so the callback can read them.
		loginInterface.ActivityOperate();
	}

}
