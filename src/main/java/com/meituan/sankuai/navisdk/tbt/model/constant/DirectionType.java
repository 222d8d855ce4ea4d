/*
 * Four direction kinds; the ordinal of UNKNOWN is 0.
 */
package com.meituan.sankuai.navisdk.tbt.model.constant;

import androidx.annotation.Keep;

@Keep
public enum DirectionType {
    UNKNOWN,
    ENTRANCE, // 有进入
    EXIT, // 无进入，有出去
    DIRECTION // 有水平的行驶
}
