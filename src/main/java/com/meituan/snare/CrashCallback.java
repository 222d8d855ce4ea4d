package com.meituan.snare;

import java.util.Map;

/**
 * Told of each crash Snare catches; may add extra fields to the crash report.
 */
public abstract class CrashCallback {

    /**
     * @param crashMessage   the crash text (stack trace and thread)
     * @param isStoreSuccess whether the crash was written to disk completely
     * @param isJavaCrash    true for a Java crash, false for a native one
     */
    public abstract void onCrash(String crashMessage, boolean isStoreSuccess, boolean isJavaCrash);

    /**
     * Extra fields for the crash report; none by default.
     */
    public Map<String, String> getCrashExtraInfo(String crashMessage, boolean isAnr) {
        return null;
    }
}
