/*
 * Parses color strings and changes the alpha channel of ARGB ints. The parsers use
 * Color.parseColor, treat null or empty input and parse failures alike, and return false, 0 or a
 * default instead of throwing.
 */
package com.dianping.util;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils {
	/**
	 * 是否是合法的color String
	 * 
	 * @param color
	 *            color
	 */
	public static boolean isValidColor(String color) {
		if (TextUtils.isEmpty(color)) {
			return false;
		}
		try {
			// Color.parseColor throws IllegalArgumentException for unknown names or malformed hex;
			// the exception is caught below and printed.
			Color.parseColor(color);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 解析颜色值
	 * 
	 * @param color
	 *            #ff00ff, #f0f, red...
	 * @return int
	 */
	public static int parseColor(String color) {
		if (TextUtils.isEmpty(color)) {
			return 0;
		}
		try {
			return Color.parseColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed parse returns 0, which cannot be told apart from a parsed fully transparent
		// black.
		return 0;
	}

	/**
	 * 解析颜色值
	 * 
	 * @param color
	 *            #ff00ff, #f0f, red...
	 * @param defaultColor
	 *            default Color
	 * @return int
	 */
	public static int parseColorWithDefault(String color, int defaultColor) {
		if (TextUtils.isEmpty(color)) {
			return defaultColor;
		}
		try {
			return Color.parseColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultColor;
	}

	/**
	 * 给color加上不透明的alpha
	 * 
	 * @param relativeColor
	 *            basicColor
	 * @return int
	 */
	public static int makeOpaque(int relativeColor) {
		// Keeps the RGB bytes and forces alpha to 0xff, so 0x80112233 becomes 0xff112233.
		return 0xff000000 | (((relativeColor >> 16) & 0xff) << 16) | (((relativeColor >> 8) & 0xff) << 8)
				| (relativeColor & 0xff);
	}

	public static int withAlpha(double alpha, int color) {
		if (alpha < 0.0) {
			alpha = 0.0;
		} else if (alpha > 1) {
			alpha = 1;
		}
		// Alpha is clamped to [0,1] and scaled by 256, so 0.5 gives 0x80. A value of 1 is
		// special-cased because 256 << 24 overflows an int to 0, which would make the color fully
		// transparent.
		int basic = (alpha == 1) ? 0xff000000 : ((int) (alpha * 256) << 24);
		int red = ((color >> 16) & 0xff) << 16;
		int green = ((color >> 8) & 0xff) << 8;
		int blue = (color & 0xff);
		return basic | red | green | blue;
	}

	/**
	 * 获取color的alpha部分
	 */
	public static int getAlpha(int color) {
		// The mask is needed because >> keeps the sign; 0x80112233 >> 24 is 0xffffff80, which
		// masks to 0x80.
		return (color >> 24) & 0xff;
	}

}
