/*
 * Lists the ways a successful scan result can be delivered, as distinct single-bit values stored
 * under the KEY_PROCESS_TYPE parameter key. Because the IntDef does not set flag=true, lint
 * expects exactly one of these values rather than a combination.
 */
package com.sankuai.saas.foundation.scancode.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 扫码成功后的事件回调类型
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({
        ProcessType.INTENT,
        ProcessType.ROUTE,
        ProcessType.BROADCAST}
)
public @interface ProcessType {

    String KEY_PROCESS_TYPE = "Key_ProcessType";

    /**
     * Activity跳转的方式
     */
    int INTENT = 1;
    /**
     * 路由跳转方式
     */
    int ROUTE = 1 << 1;
    /**
     * 广播跳转方式
     */
    int BROADCAST = 1 << 2;
}
