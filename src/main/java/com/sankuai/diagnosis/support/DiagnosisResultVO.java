/*
 * Carries a device id and a list of item ids as strings. Both setters store what they are given,
 * with no copy and no check, so null values pass through.
 */
package com.sankuai.diagnosis.support;

import java.util.List;

/**
 * VO对象，诊断结果：设备id与未通过的诊断项
 */
public class DiagnosisResultVO {
    private String deviceId;
    private List<String> itemIds;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<String> getItemIds() {
        return itemIds;
    }

    public void setItemIds(List<String> itemIds) {
        this.itemIds = itemIds;
    }
}
