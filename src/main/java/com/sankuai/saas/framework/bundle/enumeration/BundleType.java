package com.sankuai.saas.framework.bundle.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @description bundle type enumeration
 */
@IntDef(value = {
        BundleType.DEBUG,
        BundleType.RELEASE,
        BundleType.ALL,
})

@Retention(RetentionPolicy.SOURCE)
public @interface BundleType {
    /**
     * debug bundle
     */
    int DEBUG = 0x01;
    /**
     * release bundle
     */
    int RELEASE = 0x02;
    /**
     * DEBUG | RELEASE
     */
    int ALL = 0x03;
}
