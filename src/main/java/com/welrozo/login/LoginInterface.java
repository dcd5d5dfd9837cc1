/*
 * Callback run once the web login has finished and its values are saved.
 */
package com.welrozo.login;

public interface LoginInterface {
	public void ActivityOperate();
}
