// Stand-in for the hot-patch engine's pre-verification settings: where the verify process marks
// that it has run, and the lock file that guards that mark.
package com.meituan.robust.assistant;

public final class PreVerifyUtils {
    public static final String PATCH_VERIFY_FILE = "/data/local/tmp/robust/patch_verify";
    public static final String PATCH_VERIFY_FILE_LOCK = "/data/local/tmp/robust/patch_verify.lock";

    private PreVerifyUtils() {
    }
}
