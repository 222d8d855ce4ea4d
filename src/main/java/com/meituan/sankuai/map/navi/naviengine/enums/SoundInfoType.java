/*
 * Holds int constants SOUND_0 = 0 and SOUND_1 = 1 with a source-only annotation; javac inlines
 * both values into callers.
 */
package com.meituan.sankuai.map.navi.naviengine.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SoundInfoType {

    public static final int SOUND_0 = 0;

    public static final int SOUND_1 = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SoundInfoTypeDef {

    }
}
