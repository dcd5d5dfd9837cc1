package com.welrozo.voice.utile;

import android.os.Handler;
import android.os.Looper;

/**
 * The "press again to quit" switch: armed by doExitInOneSecond, disarmed a second later.
 */
public class Exit {
	private boolean isExit = false;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable disarm = new Runnable() {
		public void run() {
			isExit = false;
		}
	};

	public boolean isExit() {
		return isExit;
	}

	public void doExitInOneSecond() {
		isExit = true;
		mHandler.removeCallbacks(disarm);
		mHandler.postDelayed(disarm, 1000);
	}
}
