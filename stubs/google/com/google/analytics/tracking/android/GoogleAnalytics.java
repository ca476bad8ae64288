/*
 * Stand-in for Google Analytics v2's GoogleAnalytics (not served here): gives the default Tracker.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

	private static final GoogleAnalytics instancia = new GoogleAnalytics();
	private final Tracker tracker = new Tracker();

	/**
	 * Ignores the context, which the library uses to set itself up.
	 */
	public static GoogleAnalytics getInstance(Context context) {
		return instancia;
	}

	public Tracker getDefaultTracker() {
		return tracker;
	}
}
