/*
 * Key names for scan options: code type, gallery and manual input support, process type and
 * copying to the clipboard, plus the calling bundle's name and version.
 */
package com.sankuai.saas.foundation.scancode.utils;

public final class ScanConfig {

    public static final String KEY_CODE_TYPE = "Key_CodeType";
    public static final String KEY_SUPPORT_GALLERY = "supportGallery";
    public static final String KEY_SUPPORT_INPUT = "supportInput";
    public static final String KEY_PROCESS_TYPE = "Key_ProcessType";
    public static final String KEY_COPY_2_CLIPBOARD = "Key_Copy2Clipboard";

    public static final String KEY_FROM_BIZ_BUNDLE_NAME = "fromBundleName";
    public static final String KEY_FROM_BIZ_BUNDLE_VERSION = "fromBundleVersion";

}
