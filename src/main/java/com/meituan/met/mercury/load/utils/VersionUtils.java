/*
 * Compares dotted version strings in two ways: compareVersion parses each segment as an integer
 * and returns only 1, -1 or 0, while compareVersionLexically compares segments as text, first by
 * digit count and then character by character, and returns a raw difference whose sign carries the
 * result.
 */
package com.meituan.met.mercury.load.utils;

import android.text.TextUtils;

public class VersionUtils {
    public static final String VERSION_PATTERN = "\\d+\\.\\d+\\.\\d+";

    /**
     * @return 1 if versionCode > mVersionCode,
     * -1 if versionCode < mVersionCode,
     * 0 if they are equal or cannot be compared
     */
    public static int compareVersion(String versionCode, String mVersionCode) {
        int code = 0;
        try {
            // A null or empty argument falls through to return 0. A segment that is not an integer
            // makes parseInt throw, and the catch swallows it, so that also yields 0.
            if (!TextUtils.isEmpty(versionCode) && !TextUtils.isEmpty(mVersionCode)) {
                String[] versionArray = versionCode.split("\\.");
                String[] mVersionArray = mVersionCode.split("\\.");
                int minLength = Math.min(versionArray.length, mVersionArray.length);
                for (int i = 0; i < minLength; i++) {
                    int diff = Integer.parseInt(versionArray[i]) - Integer.parseInt(mVersionArray[i]);
                    if (diff != 0) {
                        code = (diff > 0) ? 1 : -1;
                        return code;
                    }
                }
                // Extra trailing segments count only if nonzero, so 1.2 and 1.2.0 compare equal
                // while 1.2.1 beats 1.2.
                for (int i = minLength; i < versionArray.length; i ++) {
                    if (Integer.parseInt(versionArray[i]) > 0) {
                        return 1;
                    }
                }
                for (int i = minLength; i < mVersionArray.length; i ++) {
                    if (Integer.parseInt(mVersionArray[i]) > 0) {
                        return -1;
                    }
                }
                return 0;
            }
        } catch (Exception exception) {
        }
        return code;
    }

    public static int compareVersionLexically(String currVersion, String tarVersion) {
        if (currVersion == null && tarVersion == null) {
            return 0;
        } else if (currVersion == null) {
            return -1;
        } else if (tarVersion == null) {
            return 1;
        }
        String[] currV = currVersion.split("\\.");
        String[] tarV = tarVersion.split("\\.");

        int minLength = Math.min(currV.length, tarV.length);

        int ret = 0;
        for (int i = 0; i < minLength; i++) {
            // A longer segment wins before any character is compared, so 10 sorts above 9 as
            // numbers would; segments of equal length fall back to String.compareTo.
            ret = currV[i].length() - tarV[i].length();
            if (ret != 0) {
                break;
            } else {
                ret = currV[i].compareTo(tarV[i]);
                if (ret != 0) {
                    break;
                }
            }
        }

        // When all shared segments match, the segment count decides, so 1.2 against 1.2.0 gives -1
        // here, unlike compareVersion.
        if (ret == 0) {
            ret = currV.length - tarV.length;
        }
        return ret;
    }

}
