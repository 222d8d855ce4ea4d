/*
 * Names the day/night display modes as ints: AUTO -1, DAY 0, NIGHT 1. The marker annotation has
 * source retention, so it is dropped from class files.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NaviDayNight {

    public static final int AUTO = -1;
    public static final int DAY = 0;
    public static final int NIGHT = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface NaviDayNightDef {
    }

}
