/*
 * Names when picture-in-picture applies to page navigation and maps raw strings to those modes.
 */
package com.meituan.msi.pip;

/**
 * @classDesc 画中画模式
 */
public enum PictureInPictureMode {
    NONE, // 无效模式
    PUSH,//push时生效
    POP,//pop时生效
    PUSH_AND_POP;//push和pop时均生效

    public static final String PUSH_VALUE = "push";
    public static final String POP_VALUE = "pop";

    public static PictureInPictureMode fromString(String rawValue) {
        // Matching is exact and case-sensitive after trimming, so Push or any unknown text gives
        // NONE; a null string throws.
        switch (rawValue.trim()) {
            case "push":
                return PUSH;
            case "pop":
                return POP;
            case "pushAndPop":
                return PUSH_AND_POP;
            default:
                return NONE;
        }
    }

    /**
     * NONE and null never match; PUSH_AND_POP matches both directions.
     */
    public static boolean isModeMatching(boolean isPush, PictureInPictureMode mode) {
        if (mode == null) {
            return false;
        }
        if (mode.equals(PUSH_AND_POP)) {
            return true;
        }
        if (isPush && mode.equals(PUSH)) {
            return true;
        }
        if (!isPush && mode.equals(POP)) {
            return true;
        }
        return false;
    }

    public static boolean isPipModeFlag(int flag) {
        // Only flags 1 and 16 count.
        return flag == 1 || flag == 16;
    }
}
