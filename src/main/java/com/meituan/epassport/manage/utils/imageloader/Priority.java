package com.meituan.epassport.manage.utils.imageloader;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Load priorities an image request can be given: 0 low, 1 normal, 2 high, 3 immediate.
 */
public class Priority {

    public static final int LOW = 0;

    public static final int NORMAL = 1;

    public static final int HIGH = 2;

    public static final int IMMEDIATE = 3;

    @IntDef({LOW, NORMAL, HIGH, IMMEDIATE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PriorityType {
    }
}
