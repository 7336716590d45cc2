/*
 * Derives a log tag from a class's simple name, e.g. "GlobalUtil" for GlobalUtil.class.
 */
package com.zalnelix.phone.android.pull.util;

public class LogUtil {
	public static String makeLogTag(Class cls) {
		return cls.getSimpleName();
	}
}
