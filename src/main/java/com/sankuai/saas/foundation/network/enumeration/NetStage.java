package com.sankuai.saas.foundation.network.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The constants of network stage(dev or stage)
 */
@Retention(RetentionPolicy.SOURCE)
public @interface NetStage {
    /**
     * Each value is a distinct bit, so the values can be combined with |.
     */
    int DEV = 0x1;
    int STAGE = 0x2;
}
