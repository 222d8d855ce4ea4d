/*
 * Logging contract implemented by LogcatLogger and LoganLogger and handed out by Logger. The
 * variants differ in whether they take a tag, join extra arguments with spaces or run
 * String.format.
 */
package com.meituan.android.cipstorage.utils;

public interface ILogger {

	void logJoined(String message, Object... args);
	void logText(String message);
	void logFormattedPrefixed(String format, Object... args);
	void logFormatted(String format, Object... args);
	void logSimple(String message);
	void logTaggedJoined(String tag, String message, Object... args);
	void logShort(String message);
	void logError(String tag, String message, Throwable throwable);
	void logFormatText(String format, Object... args);
	/**
	 * Logger.getInstance calls this on every lookup, passing 2 or 7.
	 */
	void setLevel(int level);
	void logWithTag(String tag, String message);
	void logException(String message, Throwable throwable);
	void logTaggedMessage(String tag, String message, Object... args);
	void logFormatString(String format, Object... args);
	void logJoinedArgs(String message, Object... args);
	void logPlain(String message);
	void logTagged(String message, Object... args);
	void logMessage(String message, Object... args);
}
