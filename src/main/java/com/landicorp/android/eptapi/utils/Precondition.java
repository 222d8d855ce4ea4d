/*
 * Static argument and state checks that throw standard unchecked exceptions when a condition fails
 * and return silently otherwise. Each check has a plain form and a WithMessage form. Some plain
 * forms delegate to the message form with a null message, and the message forms turn a null
 * message into an empty string. Range, size and index failures build a message that includes the
 * offending values.
 */
package com.landicorp.android.eptapi.utils;

import java.util.Locale;
import java.util.Objects;

public final class Precondition {

	private Precondition() {
	}

	public static void checkArgument(boolean expression) {
		if (!expression) {
			throw new IllegalArgumentException();
		}
	}

	public static void checkArgumentWithMessage(boolean expression, String message) {
		if (!expression) {
			throw new IllegalArgumentException(nullToEmpty(message));
		}
	}

	/**
	 * A null array and a zero-length array both raise IllegalArgumentException, not
	 * NullPointerException.
	 */
	public static <T> void checkArrayNotEmpty(T[] array) {
		if (array == null || array.length == 0) {
			throw new IllegalArgumentException();
		}
	}

	public static <T> void checkArrayNotEmptyWithMessage(T[] array, String message) {
		if (array == null || array.length == 0) {
			throw new IllegalArgumentException(nullToEmpty(message));
		}
	}

	/**
	 * Both bounds are inclusive: val 10 with min 0 and max 10 is in range. isOutOfRange is its
	 * exact complement.
	 */
	public static boolean isInRange(long val, long min, long max) {
		return val >= min && val <= max;
	}

	public static boolean isOutOfRange(long val, long min, long max) {
		return val < min || val > max;
	}

	/**
	 * For val 11, min 0 and max 10 the message is "actual:<11> but range:[0, 10]".
	 */
	public static void checkInRange(long val, long min, long max) {
		if (!isInRange(val, min, max)) {
			throw new IllegalArgumentException(formatRangeMessage(val, min, max, null));
		}
	}

	public static void checkInRangeWithMessage(long val, long min, long max, String message) {
		if (!isInRange(val, min, max)) {
			throw new IllegalArgumentException(formatRangeMessage(val, min, max, message));
		}
	}

	public static void checkState(boolean expression) {
		if (!expression) {
			throw new IllegalStateException();
		}
	}

	public static void checkStateWithMessage(boolean expression, String message) {
		if (!expression) {
			throw new IllegalStateException(nullToEmpty(message));
		}
	}

	/**
	 * Throws IllegalStateException when the expression is true, the reverse of checkState.
	 */
	public static void checkFalse(boolean expression) {
		checkState(!expression);
	}

	public static void checkFalseWithMessage(boolean expression, String message) {
		checkStateWithMessage(!expression, message);
	}

	/**
	 * Throws NullPointerException with no message, unlike checkNotNullWithMessage.
	 */
	public static <T> void checkNotNull(T reference) {
		Objects.requireNonNull(reference);
	}

	public static <T> void checkNotNullWithMessage(T reference, String message) {
		if (reference == null) {
			throw new NullPointerException(nullToEmpty(message));
		}
	}

	public static void checkStringNotEmpty(String string) {
		checkStringNotEmptyWithMessage(string, null);
	}

	public static void checkStringNotEmptyWithMessage(String string, String message) {
		if (string == null || string.length() == 0) {
			throw new IllegalArgumentException(nullToEmpty(message));
		}
	}

	public static void checkByteLength(byte[] buf, int length) {
		checkByteLengthWithMessage(buf, length, null);
	}

	/**
	 * Null is checked first and raises NullPointerException. A non-null array of any other length
	 * raises IllegalArgumentException: with a null message, length 4 against 8 gives "expected
	 * size:<8> but real size:<4>".
	 */
	public static void checkByteLengthWithMessage(byte[] buf, int length, String message) {
		if (buf == null) {
			throw new NullPointerException(nullToEmpty(message));
		}
		if (buf.length != length) {
			throw new IllegalArgumentException(formatSizeMessage(buf,length,message));
		}
	}

	public static void checkByteArrayNotEmpty(byte[] buf) {
		checkByteArrayNotEmptyWithMessage(buf, null);
	}

	public static void checkByteArrayNotEmptyWithMessage(byte[] buf, String message) {
		if (buf == null || buf.length == 0) {
			throw new IllegalArgumentException(nullToEmpty(message));
		}
	}

	public static void checkIndex(int index, int size) {
		checkIndexWithMessage(index, size, null);
	}

	/**
	 * Valid indexes run from 0 to size - 1, so index 3 with size 3 throws
	 * IndexOutOfBoundsException.
	 */
	public static void checkIndexWithMessage(int index, int size, String message) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException(formatIndexMessage(index, size, message));
		}
	}

	static String formatRangeMessage(long val, long min, long max, String message) {
		// A non-null message is followed by one space before the value part, and a null message
		// adds nothing.
		StringBuilder sb = new StringBuilder((message != null) ? message + " " : "");

		sb.append("actual:");
		sb.append("<" + val + ">");
		sb.append(" but range:[");
		sb.append(min);
		sb.append(", ");
		sb.append(max);
		sb.append("]");

		return sb.toString();
	}

	private static String formatSizeMessage(byte[] buf, int length, String message) {
		StringBuilder sb = new StringBuilder((message != null) ? message : "");
		sb.append("expected size:");
		sb.append("<" + length + ">");
		sb.append(" but real size:");
		sb.append("<" + buf.length + ">");
		return sb.toString();
	}

	private static String formatIndexMessage(int index, int size, String message) {
		message = (message != null) ? message : "";
		// Cases are tested in order, so a negative index wins over a negative size: index -1 with
		// size -5 reports the index. With a null message the text begins with a space, as in " (3)
		// must be less than size: 3.".
		if (index < 0) {
			return String.format(Locale.US, "%s (%d) must not be negative.", message, index);
		}
		// Reached only with index >= 0, so any negative size has already failed the index check.
		if (size < 0) {
			return String.format(Locale.US, "%s negative size: %d.", message, size);
		}
		return String.format(Locale.US, "%s (%d) must be less than size: %d.", message, index, size);
	}

	private static String nullToEmpty(String message) {
		return message != null ? message : "";
	}
}
