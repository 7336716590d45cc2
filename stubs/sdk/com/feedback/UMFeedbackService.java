// Stand-in for the feedback SDK, which can't be had here: the calls that the app makes, which only log.
package com.feedback;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {
	private static final String TAG = "UMFeedbackService";

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.i(TAG, "enableNewReplyNotification " + context.getClass().getSimpleName() + " " + type);
	}

	/**
	 * Only logs; the SDK's call opens its feedback screen.
	 */
	public static void openUmengFeedbackSDK(Context context) {
		Log.i(TAG, "openUmengFeedbackSDK " + context.getClass().getSimpleName());
	}
}
