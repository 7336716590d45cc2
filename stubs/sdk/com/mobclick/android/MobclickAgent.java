// Stand-in for the analytics SDK, which can't be had here: the calls that the app makes, which only log.
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

/**
 * Every call here only logs; the SDK records sessions, errors and online settings.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onError(Context context) {
		Log.i(TAG, "onError " + context.getClass().getSimpleName());
	}

	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "updateOnlineConfig " + context.getClass().getSimpleName());
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
