/*
 * Stand-in for Google Analytics v2's EasyTracker (not served here): no analytics service; it logs
 * each screen's start and stop.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {

	private static final EasyTracker instancia = new EasyTracker();

	public static EasyTracker getInstance() {
		return instancia;
	}

	public void activityStart(Activity activity) {
		Log.d(Tracker.TAG, "activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.d(Tracker.TAG, "activityStop " + activity.getClass().getSimpleName());
	}
}
