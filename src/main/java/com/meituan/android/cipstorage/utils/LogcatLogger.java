/*
 * Prints log lines to System.out as "tag: text", but only while level is exactly 2. Any other
 * value, including the starting 6, silences every method. Methods without a tag argument use the
 * constructor's tag, and those with one print the tag passed in. Logger.getInstance sets the level
 * to 2 or 7 on every lookup from the enabled switch, so output follows that switch.
 */
package com.meituan.android.cipstorage.utils;

import android.util.Log;

import java.util.Locale;

public class LogcatLogger implements ILogger {

	private final String tag;
	/**
	 * Starts at 6, which prints nothing. Only the exact value 2 enables output; levels have no
	 * ordering here.
	 */
	private int level = 6;

	public LogcatLogger(String tag) {
		this.tag = tag;
	}

	/**
	 * Same joining as LoganLogger: one space before each argument, and null as null.
	 */
	private String joinArgs(String message, Object... args) {
		StringBuilder sb = new StringBuilder();
		sb.append(message);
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
	public void logJoined(String message, Object... args) {
		if (level == 2) {
			System.out.println(tag + ": " + joinArgs(message, args));
		}
	}

	@Override
	public void logText(String message) {
        if (level == 2) {
			System.out.println(tag + ": " + message);
		}

	}

	@Override
	public void logFormattedPrefixed(String format, Object... args) {
		if (level == 2) {
			System.out.println(tag + ": " + formatArgs(format, args));
		}
	}

	@Override
	public void logSimple(String message) {
		if (level == 2) {
			System.out.println(tag + ": " + message);
		}
	}

	/**
	 * The tag parameter shadows the field, so this prints the caller's tag, while logTagged passes
	 * the field.
	 */
	@Override
	public void logTaggedJoined(String tag, String message, Object... args) {
		if (level == 2) {
			System.out.println(tag + ": " + joinArgs(message, args));
		}

	}

	@Override
	public void logShort(String message) {
		if (level == 2) {
			System.out.println(tag + ": " + message);
		}
	}

	@Override
	public void logError(String tag, String message, Throwable throwable) {

		if (level == 2) {
			System.out.println(tag + ": " + message + " " + Log.getStackTraceString(throwable));
		}

	}

	@Override
	public void logFormatText(String format, Object... args) {
		if (level == 2) {
			System.out.println(tag + ": " + formatArgs(format, args));
		}
	}

	@Override
	public void logWithTag(String tag, String message) {
		if (level == 2) {
			System.out.println(tag + ": " + message);
		}
	}

	@Override
	public void logException(String message, Throwable throwable) {
		// Routes through logError with the field tag, so it obeys the same level check.
		logError(tag, message, throwable);
	}

	@Override
	public void logTaggedMessage(String tag, String message, Object... args) {
		if (level == 2) {
			System.out.println(tag + ": " + joinArgs(message, args));
		}
	}

	@Override
	public void logFormatString(String format, Object... args) {
		if (level == 2) {
			System.out.println(tag + ": " + formatArgs(format, args));
		}
	}

	@Override
	public void logJoinedArgs(String message, Object... args) {
		if (level == 2) {
			System.out.println(tag + ": " + joinArgs(message, args));
		}
	}

	@Override
	public void logFormatted(String format, Object... args) {
		if (level == 2) {
			System.out.println(tag + ": " + formatArgs(format, args));
		}
	}

	@Override
	public void logPlain(String message) {
		logWithTag(this.tag, message);
	}


	/**
	 * Called only after the level check passes, so a bad format throws only while output is on.
	 */
	private String formatArgs(String format, Object... args) {
		return String.format(Locale.CHINA, format, args);
	}

	@Override
	public void logTagged(String message, Object... args) {
		logTaggedJoined(this.tag, message, args);
	}

	@Override
	public void logMessage(String message, Object... args) {
		logTaggedMessage(this.tag, message, args);
	}

	public int getLevel() {
		return this.level;
	}

	/**
	 * Logger.getInstance overwrites this on every lookup, so a value set here lasts only until the
	 * next getInstance.
	 */
	@Override
	public void setLevel(int level) {
		this.level = level;
	}
}
