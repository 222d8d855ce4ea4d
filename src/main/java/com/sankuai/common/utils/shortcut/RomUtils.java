package com.sankuai.common.utils.shortcut;

/**
 * ROM quirks of shortcut and widget pinning.
 */
class RomUtils {
    /**
     * Whether the ROM refuses to pin widgets though the platform says it can; no such ROM is
     * known to this library, so the platform's answer stands.
     */
    static boolean isWidgetPinRestricted() {
        return false;
    }
}
