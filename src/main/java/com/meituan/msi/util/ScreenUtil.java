package com.meituan.msi.util;

import android.content.res.Configuration;

/**
 * Screen values as MSI's APIs give them.
 */
public final class ScreenUtil {

    public static final String ORIENTATION_PORTRAIT = "portrait";
    public static final String ORIENTATION_LANDSCAPE = "landscape";

    private ScreenUtil() {
    }

    /**
     * A configuration's orientation as MSI names it: "landscape", else "portrait".
     */
    public static String convertOrientation(int configOrientation) {
        return configOrientation == Configuration.ORIENTATION_LANDSCAPE ? ORIENTATION_LANDSCAPE : ORIENTATION_PORTRAIT;
    }
}
