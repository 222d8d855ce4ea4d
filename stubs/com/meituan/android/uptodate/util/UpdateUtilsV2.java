// Stand-in for the app-update service's internal checks (looked up by reflection): no valid package is ever present.
package com.meituan.android.uptodate.util;

import android.content.Context;

public final class UpdateUtilsV2 {

    private UpdateUtilsV2() {
    }

    static boolean hasValidApk(Context context, int versionCode) {
        return false;
    }
}
