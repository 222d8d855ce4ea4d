/*
 * Plain data holder for one log file's upload state; hasPath reports whether path is non-null and
 * non-empty.
 */
package com.dianping.networklog.upload;

import android.text.TextUtils;

@Deprecated
class LogFileInfo {
    String path;
    boolean compressed;
    long encryptFlag;
    String appendTag = "";

    long appendValue;

    @SuppressWarnings( {"WeakerAccess", "unused"})
    long lastUploadSize;
    int zipState;
    String []zipPaths;

    long modifiedTime;

    boolean hasPath() {
        return !TextUtils.isEmpty(path);
    }
}
