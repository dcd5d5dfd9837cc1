/*
 * Stands in for com.pyj.BaseApplication, outside code that is not shipped with the project: the
 * application base class that ends the app (quit) and reports the package's version code.
 */
package com.pyj;

import android.app.Application;
import android.content.pm.PackageManager;

public class BaseApplication extends Application {

	/**
	 * Ends the app: killing its process ends every activity and request that is left.
	 */
	public void quit() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * The versionCode of this package, 0 when the package manager does not know it.
	 */
	public int getVerCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
