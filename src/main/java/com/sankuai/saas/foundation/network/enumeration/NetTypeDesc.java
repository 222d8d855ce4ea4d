/*
 * Detailed labels stored as NetType.type. Unlike FuzzyNetTypeDesc, each cellular type gets its own
 * label, from "1G" to "4G".
 */
package com.sankuai.saas.foundation.network.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The constants of network type description
 */
@Retention(RetentionPolicy.SOURCE)
public @interface NetTypeDesc {

    String UNKNOWN = "unknown";
    String NONE = "none";
    String WIFI = "wifi";
    String WAP = "1G";
    String GSM = "2G";
    String SCDMA = "3G";
    String LTE = "4G";
}
