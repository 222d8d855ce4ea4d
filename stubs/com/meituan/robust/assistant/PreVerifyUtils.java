// Stand-in for the hot-patch engine's pre-verification settings: where the verify process marks
// that it has run, and the lock file that guards that mark, in the process's temp folder.
package com.meituan.robust.assistant;

import java.io.File;

public final class PreVerifyUtils {
    public static final String PATCH_VERIFY_FILE = new File(System.getProperty("java.io.tmpdir"), "robust/patch_verify").getPath();
    public static final String PATCH_VERIFY_FILE_LOCK = PATCH_VERIFY_FILE + ".lock";

    private PreVerifyUtils() {
    }
}
