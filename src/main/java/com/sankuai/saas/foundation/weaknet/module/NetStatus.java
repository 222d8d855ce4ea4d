/*
 * Source-only annotation holding the network status codes that the heartbeat service emits:
 * normal, weak and none.
 */
package com.sankuai.saas.foundation.weaknet.module;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NetStatus {

    int NET_STATUS_NORMAL = 0; // 正常网络

    int NET_STATUS_WEAK = 1; // 弱网

    int NET_STATUS_NONE = 2; // 无网络
}
