// Stand-in for the dynamic loader's library paths: where downloaded libraries would be kept.
package com.meituan.android.loader;

public final class SoPathUtils {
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
