/*
 * Sends every log call to Logan.w with the same second argument 3, prefixing the text with a tag
 * and a colon. Untagged methods use CipMetrics and tagged ones use the given tag. Joined variants
 * append each argument after a space, and formatted ones run String.format with Locale.CHINA. The
 * level is ignored, so once this logger is installed through Logger.setInstance every call writes,
 * whatever the enabled switch says.
 */
package com.meituan.android.cipstorage.utils;

import android.util.Log;

import com.dianping.networklog.Logan;

import java.util.Locale;

public class LoganLogger implements ILogger {

	public static final String TAG = "CipMetrics";

	/**
	 * Empty, so the 2 or 7 that Logger.getInstance sets has no effect here.
	 */
	@Override
	public void setLevel(int level) {

	}

	/**
	 * Each argument follows a single space and null prints as null. For example, message a with
	 * args 1 and null gives "a 1 null".
	 */
	private String joinArgs(String message, Object... args) {
		StringBuilder sb = new StringBuilder();
		sb.append(message);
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
	public void logText(String message) {
		Logan.w(TAG + ": " + message, 3);
	}

	@Override
	public void logFormattedPrefixed(String format, Object... args) {
		Logan.w(TAG + ": " + formatArgs(format, args), 3);
	}

	/**
	 * A format that does not fit its arguments throws IllegalFormatException out of the log call.
	 */
	private String formatArgs(String format, Object... args) {
		return String.format(Locale.CHINA, format, args);
	}

	@Override
	public void logFormatted(String format, Object... args) {
		Logan.w(TAG + ": " + formatArgs(format, args), 3);
	}

	@Override
	public void logPlain(String message) {
		logWithTag(TAG, message);
	}

	@Override
	public void logTagged(String message, Object... args) {
		logTaggedJoined(TAG, message, args);
	}

	@Override
	public void logMessage(String message, Object... args) {
		logTaggedMessage(TAG, message, args);
	}

	@Override
	public void logJoined(String message, Object... args) {
		Logan.w(TAG + ": " + joinArgs(message, args), 3);
	}

	@Override
	public void logSimple(String message) {
		Logan.w(TAG + ": " + message, 3);
	}

	@Override
	public void logTaggedJoined(String tag, String message, Object... args) {
		Logan.w(tag + ": " + joinArgs(message, args), 3);
	}

	@Override
	public void logShort(String message) {
		Logan.w(TAG + ": " + message, 3);
	}

	@Override
	public void logError(String tag, String message, Throwable throwable) {
		// The stack trace text follows the message after one space.
		Logan.w(tag + ": " + message + " " + Log.getStackTraceString(throwable), 3);
	}

	@Override
	public void logFormatText(String format, Object... args) {
		Logan.w(TAG + ": " + formatArgs(format, args), 3);
	}

	@Override
	public void logWithTag(String tag, String message) {
		Logan.w(tag + ": " + message, 3);
	}

	@Override
	public void logException(String message, Throwable throwable) {
		logError(TAG, message, throwable);
	}

	@Override
	public void logTaggedMessage(String tag, String message, Object... args) {
		Logan.w(tag + ": " + joinArgs(message, args), 3);
	}

	@Override
	public void logFormatString(String format, Object... args) {
		Logan.w(TAG + ": " + formatArgs(format, args), 3);
	}

	@Override
	public void logJoinedArgs(String message, Object... args) {
		Logan.w(TAG + ": " + joinArgs(message, args), 3);
	}
}
