/*
 * Reads the first line of the robust.apkhash asset and keeps it in a static field for later calls.
 * readRobustApkHash serves the cached value, otherwise asks readRobustApkHashFile, which returns
 * empty for a null context, reports unexpected errors, and leaves opening the asset to
 * readFirstLine. Every failure ends as an empty string, and an empty value is never treated as
 * cached, so the asset is read again on the next call.
 */
package com.sankuai.saas.foundation.appevent.util;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ApkHashUtils {
    public static final String ROBUST_APK_HASH_FILE_NAME = "robust.apkhash";
    private static String robustApkHashValue;

    private static String readFirstLine(Context context, String str) {
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open(str)))) {
            // An empty asset makes readLine return null, which TextUtils.isEmpty treats the same
            // as an empty string.
            return bufferedReader.readLine();
        } catch (IOException e) {
            SaLogger.warnWithThrowable("ApkHashUtils", "readFirstLine exception", e);
            return "";
        }
    }

    public static String readRobustApkHash(Context context) {
        if (TextUtils.isEmpty(robustApkHashValue)) {
            robustApkHashValue = readRobustApkHashFile(context);
        }
        if (TextUtils.isEmpty(robustApkHashValue)) {
            robustApkHashValue = readRobustApkHashFile(context);
        }
        return robustApkHashValue;
    }

    private static String readRobustApkHashFile(Context context) {
        String str = "";
        if (context == null) {
            return str;
        }
        try {
            str = readFirstLine(context, ROBUST_APK_HASH_FILE_NAME);
        } catch (Exception e) {
            CodeLogger.reportErrorWithDefaultTitle("appEvent", "readApkHash", "result", null, e);
        }
        return str;
    }
}
