package com.sankuai.meituan.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a model class whose names must survive shrinking (it is read and written by reflection).
 */
@Retention(RetentionPolicy.CLASS)
public @interface NoProguard {
}
