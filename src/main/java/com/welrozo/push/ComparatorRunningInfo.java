/*
 * Sorts running services by activeSince, smallest first.
 */
package com.welrozo.push;

import android.app.ActivityManager.RunningServiceInfo;

import java.util.Comparator;

/**
 * Orders running push services oldest first, so the first one is the service that stays alive.
 */
public class ComparatorRunningInfo implements Comparator<RunningServiceInfo> {

	@Override
	public int compare(RunningServiceInfo lhs, RunningServiceInfo rhs) {
		// Compares instead of subtracting, so the long difference never has to fit an int.
		if (lhs.activeSince < rhs.activeSince) {
			return -1;
		} else if (lhs.activeSince > rhs.activeSince) {
			return 1;
		}
		return 0;
	}
}
