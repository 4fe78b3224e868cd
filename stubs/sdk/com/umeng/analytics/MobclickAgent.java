// Stand-in for the Umeng analytics SDK (MobclickAgent): keeps no remote statistics; it times each
// activity visit and page between its start and end calls and writes the durations to the log.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static final Map<String, Long> sStarts = new HashMap<String, Long>();
	private static boolean sActivityDurationTrack = true;

	public static void onResume(Context context) {
		if (sActivityDurationTrack) {
			start(activityKey(context));
		}
	}

	public static void onPause(Context context) {
		if (sActivityDurationTrack) {
			end(activityKey(context));
		}
	}

	public static void onPageStart(String page) {
		start("page:" + page);
	}

	public static void onPageEnd(String page) {
		end("page:" + page);
	}

	/** Turns the per-activity timing of onResume / onPause on or off. */
	public static void openActivityDurationTrack(boolean open) {
		sActivityDurationTrack = open;
	}

	/** There is no online configuration service; the local defaults stay in use. */
	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "online config: using local defaults for " + context.getPackageName());
	}

	private static String activityKey(Context context) {
		return "activity:" + context.getClass().getName() + "@"
				+ Integer.toHexString(System.identityHashCode(context));
	}

	private static synchronized void start(String key) {
		sStarts.put(key, SystemClock.elapsedRealtime());
	}

	private static synchronized void end(String key) {
		Long started = sStarts.remove(key);
		if (started != null) {
			Log.i(TAG, key + " " + (SystemClock.elapsedRealtime() - started) + " ms");
		}
	}
}
