/*
 * Stands in for the update SDK's com.umeng.update.UmengUpdateListener, a service that is not
 * rebuilt: status 0 = an update, 1 = none, 3 = timeout.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int status, UpdateResponse response);
}
