package com.meituan.android.cipstorage.utils;

import android.util.Log;

import java.util.Locale;

/**
 * Prints to System.out only when level is exactly 2. Any other level, including the default 6,
 * silences every method.
 */
public class LogcatLogger implements ILogger {

	private final String tag;
	/**
	 * Logger.getInstance() overwrites this level with 2 or 7 on every call.
	 */
	private int level = 6;

	public LogcatLogger(String tag) {
		this.tag = tag;
	}

	private String joinArgs(String str, Object... args) {
		StringBuilder sb = new StringBuilder();
		sb.append(str);
		for (Object obj: args) {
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
	public void logJoined(String str, Object... objects) {
		if (level == 2) {
			System.out.println(tag + ": " + joinArgs(str, objects));
		}
	}

	@Override
	public void logText(String str) {
        if (level == 2) {
			System.out.println(tag + ": " + str);
		}

	}

	@Override
	public void logFormattedPrefixed(String str, Object... objects) {
		if (level == 2) {
			System.out.println(tag + ": " + formatArgs(str, objects));
		}
	}

	@Override
	public void logSimple(String str) {
		if (level == 2) {
			System.out.println(tag + ": " + str);
		}
	}

	@Override
	public void logTaggedJoined(String str, String str2, Object... objects) {
		if (level == 2) {
			System.out.println(str + ": " + joinArgs(str2, objects));
		}

	}

	@Override
	public void logShort(String str) {
		if (level == 2) {
			System.out.println(tag + ": " + str);
		}
	}

	@Override
	public void logError(String str, String str2, Throwable th) {

		if (level == 2) {
			System.out.println(str + ": " + str2 + " " + Log.getStackTraceString(th));
		}

	}

	@Override
	public void logFormatText(String str, Object... objects) {
		if (level == 2) {
			System.out.println(tag + ": " + formatArgs(str, objects));
		}
	}

	@Override
	public void logWithTag(String str, String str2) {
		if (level == 2) {
			System.out.println(str + ": " + str2);
		}
	}

	@Override
	public void logException(String str, Throwable th) {
		// Routes through logError, so it is gated on level 2 as well.
		logError(tag, str, th);
	}

	@Override
	public void logTaggedMessage(String str, String str2, Object... objects) {
		if (level == 2) {
			System.out.println(str + ": " + joinArgs(str2, objects));
		}
	}

	@Override
	public void logFormatString(String str, Object... objects) {
		if (level == 2) {
			System.out.println(tag + ": " + formatArgs(str, objects));
		}
	}

	@Override
	public void logJoinedArgs(String str, Object... objects) {
		if (level == 2) {
			System.out.println(tag + ": " + joinArgs(str, objects));
		}
	}

	@Override
	public void logFormatted(String str, Object... objects) {
		if (level == 2) {
			System.out.println(tag + ": " + formatArgs(str, objects));
		}
	}

	@Override
	public void logPlain(String str) {
		// Uses this logger's own tag rather than a caller-supplied one.
		logWithTag(this.tag, str);
	}


	private String formatArgs(String str, Object... objects) {
		return String.format(Locale.CHINA, str, objects);
	}

	@Override
	public void logTagged(String str, Object... objects) {
		logTaggedJoined(this.tag, str, objects);
	}

	@Override
	public void logMessage(String str, Object... objects) {
		logTaggedMessage(this.tag, str, objects);
	}

	public int getLevel() {
		return this.level;
	}

	@Override
	public void setLevel(int level) {
		this.level = level;
	}
}
