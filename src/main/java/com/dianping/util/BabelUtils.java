/*
 * Writes model fields as JSON-style text into a caller's StringBuilder. appendField writes one
 * "name":value pair and appendArray writes "name":[...]; both go through appendValue, which either
 * escapes the value's toString() as a quoted string, appends it raw, or hands it to
 * BasicModel.appendTo. The isLast flag only controls the trailing comma, so the caller must pass
 * true for the final member of an object.
 */
package com.dianping.util;

import com.dianping.model.BasicModel;

public class BabelUtils {

	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_STRING = 1;
	public static final int TYPE_MODEL = 2;
	public static final int TYPE_RAW = 3;

	/**
	 * 为Model类生成toString方法
	 * 
	 * @param name
	 *            array名
	 * @param type
	 *            array内容类型
	 * @param isLast
	 *            若为true, 不在末尾加','
	 */
	public static void appendArray(StringBuilder sb, String name, Object[] array, int type, boolean isLast) {
		sb.append("\"").append(name).append("\":");
		if (array == null) {
			sb.append("null");
		} else {
			int last = array.length - 1;
			// An empty array is written as "[]", and a null array as null.
			if (last < 0) {
				sb.append("[]");
			} else {
				sb.append('[');
				// The loop has no exit test; it stops through the break once the last index is
				// written, and appendValue adds the comma after every element before it.
				for (int i = 0;; i++) {
					appendValue(sb, name, array[i], type, i == last, true);
					if (i == last) {
						sb.append("]");
						break;
					}
				}
			}
		}
		if (!isLast) {
			sb.append(",");
		}
	}

	private static void appendEscapedString(StringBuilder sb, String string) {
		sb.append("\"");
		final int length = string.length();
		char c;
		for (int i = 0; i < length; i++) {
			c = string.charAt(i);
			switch (c) {
			case '"':
			case '\\':
			// The forward slash is escaped as well, so "a/b" is written as "a\/b".
			case '/':
				sb.append('\\').append(c);
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case '\r':
				sb.append("\\r");
				break;
			default:
				if (c <= 0x1F) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append("\"");
	}

	/**
	 * 为Model添加一个int type类型的field
	 * 
	 * @param name
	 *            field名
	 * @param value
	 *            field值
	 * @param type
	 *            field类型
	 * @param isLast
	 *            若为true，不在末尾加','
	 */
	private static void appendValue(StringBuilder sb, String name, Object value, int type, boolean isLast,
			boolean inArray) {
		// Array elements are written without a name prefix.
		if (!inArray) {
			sb.append("\"").append(name).append("\":");
		}
		// TYPE_DEFAULT is treated the same as TYPE_STRING; the value must be non-null here because
		// toString() is called on it.
		if (type == TYPE_DEFAULT || type == TYPE_STRING) {
			appendEscapedString(sb, value.toString());
		} else if (type == TYPE_RAW) {
			sb.append(value);
		} else {
			((BasicModel) value).appendTo(sb);
		}
		if (!isLast) {
			sb.append(",");
		}
	}

	/**
	 * 为Model类生成toString方法
	 * 
	 * @param name
	 *            field名
	 * @param value
	 *            field值
	 * @param type
	 *            field类型
	 * @param isLast
	 *            若为true，不在末尾加','
	 */
	public static void appendField(StringBuilder sb, String name, Object value, int type, boolean isLast) {
		appendValue(sb, name, value, type, isLast, false);
	}

}
