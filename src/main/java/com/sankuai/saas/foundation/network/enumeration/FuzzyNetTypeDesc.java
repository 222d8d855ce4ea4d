/*
 * Coarse network labels for NetType: all cellular types share MOBILE, while WiFi, unknown and none
 * keep separate labels.
 */
package com.sankuai.saas.foundation.network.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The constants of fuzzy network type description
 */
@Retention(RetentionPolicy.SOURCE)
public @interface FuzzyNetTypeDesc {
    String WIFI = "wifi";
    String MOBILE = "mobile";
    String UNKNOWN = "unknown";
    String NONE = "none";
}
