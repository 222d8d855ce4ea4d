// Stand-in for the analytics SDK's init-mode report switch: the modes are not reported here.
package com.meituan.android.common.statistics.utils;

public final class ModeReportUtil {

    public static boolean shouldReportMode() {
        return false;
    }
}
