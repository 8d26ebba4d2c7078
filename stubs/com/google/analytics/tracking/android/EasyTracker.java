package com.google.analytics.tracking.android;

import android.app.Activity;

/**
 * Stand-in for the analytics tracker of the Google Analytics SDK for Android (v2), written from
 * the app's calls. It sends nothing: start and stop of an activity are accepted and dropped.
 */
public class EasyTracker {

	private static EasyTracker m_instance = null;

	public static synchronized EasyTracker getInstance() {
		if (m_instance == null) {
			m_instance = new EasyTracker();
		}
		return m_instance;
	}

	public void activityStart(Activity _activity) {
	}

	public void activityStop(Activity _activity) {
	}
}
