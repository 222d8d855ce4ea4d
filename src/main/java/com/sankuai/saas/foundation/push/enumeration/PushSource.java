/*
 * Source-retained string constants for the two message channels; PUSH carries the value
 * "NOTIFICATION", not "PUSH".
 */
package com.sankuai.saas.foundation.push.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PushSource {
    /**
     * 渠道 尖峰
     */
    String SHARK = "SHARK";

    /**
     * 渠道 长连接
     */
    String PUSH = "NOTIFICATION";
}
