package com.meituan.android.cipstorage.utils;

import android.util.Log;

import com.dianping.networklog.Logan;

import java.util.Locale;

/**
 * Writes every call to Logan with type 3, whatever the level. setLevel has no effect here, so
 * Logger's level switching does not filter this sink.
 */
public class LoganLogger implements ILogger {

	public static final String TAG = "CipMetrics";

	@Override
	public void setLevel(int level) {

	}

	/**
	 * Each argument gets one leading space and null prints as "null": ("a", 1, null) gives "a 1
	 * null".
	 */
	private String joinArgs(String str, Object... args) {
		StringBuilder sb = new StringBuilder();
		sb.append(str);
		for (Object obj : args) {
			sb.append(' ');
			if (null == obj) {
				sb.append("null");
			} else {
				sb.append(obj.toString());
			}
		}
		return sb.toString();
	}

	@Override
	public void logText(String str) {
		Logan.w(TAG + ": " + str, 3);
	}

	@Override
	public void logFormattedPrefixed(String str, Object... objects) {
		Logan.w(TAG + ": " + formatArgs(str, objects), 3);
	}

	private String formatArgs(String str, Object... objects) {
		// Locale.CHINA keeps number formatting independent of the device locale. A format string
		// that does not match its arguments throws from String.format.
		return String.format(Locale.CHINA, str, objects);
	}

	@Override
	public void logFormatted(String str, Object... objects) {
		Logan.w(TAG + ": " + formatArgs(str, objects), 3);
	}

	@Override
	public void logPlain(String str) {
		logWithTag(TAG, str);
	}

	@Override
	public void logTagged(String str, Object... objects) {
		logTaggedJoined(TAG, str, objects);
	}

	@Override
	public void logMessage(String str, Object... objects) {
		logTaggedMessage(TAG, str, objects);
	}

	@Override
	public void logJoined(String str, Object... objects) {
		Logan.w(TAG + ": " + joinArgs(str, objects), 3);
	}

	@Override
	public void logSimple(String str) {
		Logan.w(TAG + ": " + str, 3);
	}

	@Override
	public void logTaggedJoined(String str, String str2, Object... objects) {
		Logan.w(str + ": " + joinArgs(str2, objects), 3);
	}

	@Override
	public void logShort(String str) {
		Logan.w(TAG + ": " + str, 3);
	}

	@Override
	public void logError(String str, String str2, Throwable th) {
		// Here str is the tag and str2 is the message.
		Logan.w(str + ": " + str2 + " " + Log.getStackTraceString(th), 3);
	}

	@Override
	public void logFormatText(String str, Object... objects) {
		Logan.w(TAG + ": " + formatArgs(str, objects), 3);
	}

	@Override
	public void logWithTag(String str, String str2) {
		Logan.w(str + ": " + str2, 3);
	}

	@Override
	public void logException(String str, Throwable th) {
		logError(TAG, str, th);
	}

	@Override
	public void logTaggedMessage(String str, String str2, Object... objects) {
		Logan.w(str + ": " + joinArgs(str2, objects), 3);
	}

	@Override
	public void logFormatString(String str, Object... objects) {
		Logan.w(TAG + ": " + formatArgs(str, objects), 3);
	}

	@Override
	public void logJoinedArgs(String str, Object... objects) {
		Logan.w(TAG + ": " + joinArgs(str, objects), 3);
	}
}
