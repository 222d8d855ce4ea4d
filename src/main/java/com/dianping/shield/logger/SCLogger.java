package com.dianping.shield.logger;

import android.util.Log;

/**
 * Shield's logger: writes to the device log under its tag, or under the calling class's name when
 * no tag is set.
 */
public class SCLogger {

    private String tag;

    public SCLogger setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public void logError(Class<?> cls, String message) {
        Log.e(tag != null ? tag : cls.getSimpleName(), message);
    }
}
