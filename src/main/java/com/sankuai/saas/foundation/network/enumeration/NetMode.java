package com.sankuai.saas.foundation.network.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The constants of network mode(online or offline)
 */
@Retention(RetentionPolicy.SOURCE)
public @interface NetMode {
    /**
     * Source-retained, so the annotation only serves compile-time checks.
     */
    int ONLINE = 1;
    int OFFLINE = 2;
}
