package com.meituan.msi.api.component.input;

import android.graphics.Typeface;

/**
 * The typeface that input views take on Xiaomi devices (MSIEdiText): the system's default sans-serif face.
 */
public class FontMonkeyUtil {

    private FontMonkeyUtil() {
    }

    public static Typeface getTypeface() {
        return Typeface.DEFAULT;
    }
}
