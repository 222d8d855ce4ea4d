/*
 * Integer codes 1 to 3 for where route data comes from, with an IntDef so lint can flag other
 * values wherever the annotation is used.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NaviRouteDataSource {

    public static final int SOURCE_PRIMARY = 1;

    public static final int SOURCE_SECONDARY = 2;

    public static final int SOURCE_TERTIARY = 3;

    /**
     * SOURCE retention keeps the annotation out of class files, so the check happens only at build
     * time.
     */
    @IntDef({SOURCE_PRIMARY, SOURCE_SECONDARY, SOURCE_TERTIARY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NaviRouteDataSourceType {
    }
}
