/*
 * Holds one snapshot of monitoring statistics through plain getters and setters with no
 * validation; numeric fields stay 0 and statusInfo stays null until set.
 */
package com.sankuai.erp.core.bean;

public class LastMonitorInfo {
    private int frequencies;        //成功命令统计次数
    private float lossRate;         //丢包率
    private float maxRtt;           //最大通信时延
    private String statusInfo;    //其他统计
    private long time;              //当间作为统计的开始时间
    private int usbMinTime;

    public int getFrequencies() {
        return frequencies;
    }

    public float getLossRate() {
        return lossRate;
    }

    public float getMaxRtt() {
        return maxRtt;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public long getTime() {
        return time;
    }

    public int getUsbMinTime() {
        return usbMinTime;
    }

    public void setFrequencies(int frequencies) {
        this.frequencies = frequencies;
    }

    public void setLossRate(float lossRate) {
        this.lossRate = lossRate;
    }

    public void setMaxRtt(float maxRtt) {
        this.maxRtt = maxRtt;
    }

    public void setStatusInfo(String statusInfo) {
        this.statusInfo = statusInfo;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUsbMinTime(int usbMinTime) {
        this.usbMinTime = usbMinTime;
    }

    /**
     * Prints time first and usbMinTime right after frequencies, so the output order differs from
     * the field order; statusInfo is quoted and shows as 'null' when unset.
     */
    @Override
    public String toString() {
        return "LastMonitorInfo{" +
                "time=" + time +
                ", frequencies=" + frequencies +
                ", usbMinTime=" + usbMinTime +
                ", lossRate=" + lossRate +
                ", maxRtt=" + maxRtt +
                ", statusInfo='" + statusInfo + '\'' +
                '}';
    }
}
