// Stand-in for the dynamic loader's library paths: where downloaded libraries would be kept.
package com.meituan.android.loader;

public final class SoPathUtils {
    /** Libraries come from the app package only. */
    public static final int MODE_APK = 0;
    /** Libraries are delivered dynamically into apkDynLibDir / cpuDynLibDir. */
    public static final int MODE_DYNAMIC = 3;

    /**
     * Where libraries are loaded from: MODE_APK unless the dynamic loader delivered them.
     */
    public static volatile int libDirMode = MODE_APK;

    /**
     * Directory of libraries delivered with the app package's dynamic part.
     */
    public static volatile String apkDynLibDir;

    /**
     * Directory of libraries delivered for this CPU.
     */
    public static volatile String cpuDynLibDir;

    private SoPathUtils() {
    }
}
