/*
 * Turns a dotted version string into one integer by weighting up to four parts by 1000000, 10000,
 * 100 and 1; for example "1.2.3" gives 1000000 + 20000 + 300 = 1020300.
 */
package com.meituan.android.loader.impl;

import android.text.TextUtils;

public class RobustVersion {
    public static final String version = "";

    public static int toVersionCode() {
        if (TextUtils.isEmpty(version)) {
            return 0;
        }
        String[] vs = version.split("\\.");
        if (vs == null) {
            return 0;
        }
        int[] is = new int[]{1000000, 10000, 100, 1};
        // This local shadows the version field; from here on, the name refers to the running sum.
        int version = 0;
        for (int i = 0; i < is.length; ++i) {
            int versionNum;
            // Missing parts and parts that are not integers count as 0, and parts past the fourth
            // are ignored.
            if (i < vs.length) {
                try {
                    versionNum = Integer.parseInt(vs[i]);
                } catch (Throwable e) {
                    versionNum = 0;
                }
            } else {
                versionNum = 0;
            }
            version += is[i] * versionNum;
        }
        return version;
    }
}
