package com.welrozo.voice.utile;

/**
 * Ends the whole program: killing its process ends every activity with it.
 */
public class ActivityContrl {
	public static void finishProgram() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
