// Stand-in for the analytics SDK's page key helper: one key per page object.
package com.meituan.android.common.statistics.utils;

public final class AppUtil {
    private AppUtil() {
    }

    /**
     * The page's class name and identity, e.g. "com.example.MainActivity@1b2c3d".
     */
    public static String generatePageInfoKey(Object page) {
        if (page == null) {
            return "";
        }
        return page.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(page));
    }
}
