package com.meituan.met.mercury.load.core;

import com.meituan.met.mercury.load.bean.ExtraParamsBean;

import java.util.List;

/**
 * Options of one load request: whether it is user-triggered (1) or background (0), extra
 * key/value parameters sent along, the business SDK version and a preload tag.
 */
public class DDLoadParams {
    public final int loadType;
    public List<ExtraParamsBean> extraParams;
    public int preloadTag;
    /** Download from the delivery service only over Wi-Fi. */
    public boolean limitWifi;
    private String businessSdkVersion;

    public DDLoadParams(int loadType) {
        this.loadType = loadType;
    }

    public String getBusinessSdkVersion() {
        return businessSdkVersion;
    }

    public void setBusinessSdkVersion(String businessSdkVersion) {
        this.businessSdkVersion = businessSdkVersion;
    }
}
