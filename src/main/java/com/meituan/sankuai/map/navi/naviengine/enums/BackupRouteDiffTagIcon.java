/*
 * Holds int constants ICON_0 = 0 and ICON_1 = 1 with a source-only annotation; javac inlines both
 * values into calling code.
 */
package com.meituan.sankuai.map.navi.naviengine.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BackupRouteDiffTagIcon {
    public static final int ICON_0 = 0;
    public static final int ICON_1 = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface BackupTagIconDef {
    }
}
