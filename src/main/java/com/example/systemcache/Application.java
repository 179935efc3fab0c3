/*
 * Keeps one analytics tracker per TrackerName and creates it from the ga_tracking_id string on the
 * first request; CacheCleanerTest reads the screen name from that same tracker.
 */
package com.example.systemcache;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import co.dalvania.procleaner.R;

import java.util.HashMap;

public class Application extends android.app.Application {

	public enum TrackerName {
		APP_TRACKER
	}

	/**
	 * Only touched inside synchronized getTracker, so two callers at once never create two
	 * trackers.
	 */
	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Makes the tracker on its first request and hands the same one back after that.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this)
					.newTracker(getString(R.string.ga_tracking_id)));
		}
		return mTrackers.get(trackerId);
	}
}
