/*
 * Copies each field of a VersionInfo into a new UpdateInfo: isUpdated becomes hasUpdated,
 * versionname becomes versionName and forceupdate becomes forceUpdate. String fields share their
 * references, and reassigning fields on the VersionInfo afterwards does not change the returned
 * copy.
 */
package com.sankuai.saas.foundation.appupdate.util;

import androidx.annotation.NonNull;

import com.meituan.android.uptodate.model.VersionInfo;
import com.sankuai.saas.foundation.appupdate.model.UpdateInfo;

public class ConvertUtils {

    public static @NonNull UpdateInfo convert2UpdateInfo(@NonNull VersionInfo versionInfo) {
        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.hasUpdated = versionInfo.isUpdated;
        updateInfo.currentVersion = versionInfo.currentVersion;
        updateInfo.changeLog = versionInfo.changeLog;
        updateInfo.versionName = versionInfo.versionname;
        updateInfo.appHttpsUrl = versionInfo.appHttpsUrl;
        updateInfo.md5 = versionInfo.md5;
        updateInfo.forceUpdate = versionInfo.forceupdate;

        return updateInfo;
    }

}
