/*
 * Keeps process-wide counters in static fields. init records the app and version, and isInited
 * tests mApp. submitStats only logs the current values together with a running submit count.
 */
package com.talnelix;

import android.util.Log;

/** Usage statistics of the scene graph: the app and version it runs in, and its session starts. */
public class StatsManager {
	private static String mApp = null;
	private static String mVersion = null;
	private static int mSessionStarts = 0;
	private static int mSubmits = 0;

	public static boolean isInited() {
		return mApp != null;
	}

	public static void init(String app, String version) {
		mApp = app;
		mVersion = version;
	}

	public static void appSessionStart() {
		mSessionStarts++;
	}

	public static void submitStats() {
		mSubmits++;
		Log.i("ASG", "Stats " + mSubmits + ": " + mApp + " " + mVersion + ", " + mSessionStarts + " session starts");
	}
}
