/*
 * Groups three integer ids; SOURCE retention means uses of this annotation are dropped at compile
 * time.
 */
package com.sankuai.saas.biz.common.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AppAuthId {
    int FULFILLMENT = 1;
    int SHU_GUO_PAI = 5;
    int INTELLIGENCE = 7;
}
