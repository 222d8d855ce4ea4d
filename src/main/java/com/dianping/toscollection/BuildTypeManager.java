package com.dianping.toscollection;

import android.content.pm.ApplicationInfo;

/**
 * The app's build type: a debuggable app is a debug build, any other a release build.
 */
public class BuildTypeManager {

    public enum BuildType {
        DEBUG, RELEASE
    }

    public static BuildType getBuildType() {
        return (TosProvider.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? BuildType.DEBUG : BuildType.RELEASE;
    }
}
