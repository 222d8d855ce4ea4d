/*
 * Ids matched by NetType.ofNetType. The negative values mark unknown and no network, and any
 * unlisted id also resolves to UNKNOWN.
 */
package com.sankuai.saas.foundation.network.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The constants of network type id
 */
@Retention(RetentionPolicy.SOURCE)
public @interface NetTypeId {

    int NETWORK_UNKNOWN = -2;
    int NETWORK_NONE = -1;
    int NETWORK_WIFI = 0;
    int NETWORK_WAP = 1;
    int NETWORK_2G = 2;
    int NETWORK_3G = 3;
    int NETWORK_4G = 4;
}
