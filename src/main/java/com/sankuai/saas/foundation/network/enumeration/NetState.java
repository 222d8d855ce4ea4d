/*
 * Deprecated source-only constants for the connected and disconnected states; the two values are
 * distinct single bits.
 */
package com.sankuai.saas.foundation.network.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The constants of network state
 */
@Deprecated
@Retention(RetentionPolicy.SOURCE)
public @interface NetState {

    int CONNECTED = 0x00000004;
    int DISCONNECTED = 0x00000008;
}
