package com.meituan.android.cipstorage.utils;

/**
 * Logging sink returned by Logger.getInstance(). In the shown implementations, the joined and
 * message variants append the arguments separated by spaces, and the format variants use
 * String.format.
 */
public interface ILogger {

	void logJoined(String str, Object... objects);
	void logText(String str);
	void logFormattedPrefixed(String str, Object... objects);
	void logFormatted(String str, Object... objects);
	void logSimple(String str);
	void logTaggedJoined(String str, String str2, Object... objects);
	void logShort(String str);
	void logError(String str, String str2, Throwable th);
	void logFormatText(String str, Object... objects);
	void setLevel(int i);
	void logWithTag(String str, String str2);
	void logException(String str, Throwable th);
	void logTaggedMessage(String str, String str2, Object... objects);
	void logFormatString(String str, Object... objects);
	void logJoinedArgs(String str, Object... objects);
	void logPlain(String str);
	void logTagged(String str, Object... objects);
	void logMessage(String str, Object... objects);
}
