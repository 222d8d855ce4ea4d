/*
 * Serializes the record object itself through GsonUtil, giving each record subclass a JSON form.
 */
package com.meituan.sankuai.navisdk.playback.utils;

import com.meituan.sankuai.navisdk.utils.GsonUtil;

/**
 * 记录数据基类
 */

public class BaseRecordData {

    public String toJson() {
        return GsonUtil.toJson(this);
    }
}
