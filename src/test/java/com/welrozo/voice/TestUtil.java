/*
 * Lets tests wait for the results of background requests by running the Robolectric main looper in
 * a polling loop.
 */
package com.welrozo.voice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Shared by the tests: waiting for what background threads post to the main looper. */
public class TestUtil {
	/** Runs the main looper until done is true (background replies included), at most 20 s. */
	public static void await(BooleanSupplier done) {
		// 1000 rounds with a 20 ms sleep make the 20 s limit. idle() runs before each check, so a
		// condition already met by posted work returns without sleeping.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for the main looper");
	}
}
