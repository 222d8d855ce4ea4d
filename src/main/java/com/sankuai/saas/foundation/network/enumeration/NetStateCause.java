/*
 * Source-only constants naming the cause of a network state: none, network or business, with the
 * values 0, 1 and 2.
 */
package com.sankuai.saas.foundation.network.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The constants of network state cause
 */
@Retention(RetentionPolicy.SOURCE)
public @interface NetStateCause {
    int NONE = 0x00000000;
    int NETWORK = 0x00000001;
    int BIZ = 0x00000002;
}
