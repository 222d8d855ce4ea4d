/*
 * Same three names as AppAuthId with different values, also with SOURCE retention.
 */
package com.sankuai.saas.biz.common.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AppIdDP {
    int FULFILLMENT = 152;
    int SHU_GUO_PAI = 272;
    int INTELLIGENCE = 341;
}
