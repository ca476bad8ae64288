/*
 * Stand-in for Google Analytics v2's Tracker (not served here): sendEvent writes the hit to the
 * log and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	static final String TAG = "GAv2";

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(TAG, "sendEvent " + category + " / " + action + " / " + label + " / " + value);
	}
}
