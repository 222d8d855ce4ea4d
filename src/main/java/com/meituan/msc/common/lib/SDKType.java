/*
 * Two SDK kinds, each with a fixed numeric id: MMP is 1 and MSC is 2.
 */
package com.meituan.msc.common.lib;

public enum SDKType {
    MMP(1),
    MSC(2);

    SDKType(int sdkId) {
        this.sdkId = sdkId;
    }
    int sdkId;

    public int getSdkId() {
        return sdkId;
    }
}
