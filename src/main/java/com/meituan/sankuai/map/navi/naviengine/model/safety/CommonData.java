/*
 * Pairs a timestamp with an extra string, both fixed at construction and read through getters.
 */
package com.meituan.sankuai.map.navi.naviengine.model.safety;

import androidx.annotation.Keep;

@Keep
public class CommonData {
    //时间戳
    long timeStamp;
    //其他信息拼接
    String extraInfo;

    /**
     * No unit or clock is applied to timeStamp; it is stored as given.
     */
    public CommonData(long timeStamp, String extraInfo) {
        this.timeStamp = timeStamp;
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
