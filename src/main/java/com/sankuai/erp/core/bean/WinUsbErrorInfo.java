/*
 * Records one USB transfer error code, the time window it was counted over and how many times it
 * occurred. toString renders the window as timestamps in the default time zone.
 */
package com.sankuai.erp.core.bean;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Windows USB 错误收集信息.
 */

public class WinUsbErrorInfo {

    /**
     * Each instance builds its own formatter. It turns the epoch-millisecond start and end values
     * into text, so an unset time of 0 prints as the epoch.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ", Locale.CHINA);

    /**
     * usb com 传输错误代码
     */
    private String errorCode;

    /**
     * 统计时间段起始时间
     */
    private long startTime;

    /**
     * 统计时间段结束时间
     */
    private long endTime;

    /**
     * 累计传输错误次数
     */
    private int frequencies;

    @Override
    public String toString() {
        return "{Windows错误代码='" + errorCode + '\'' +
                ", 统计时间段为：" + dateFormat.format(startTime) + "到 " + dateFormat.format(endTime) +
                ", 累计报错次数=" + frequencies +
                '}';
    }

    public long getEndTime() {
        return endTime;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getFrequencies() {
        return frequencies;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setFrequencies(int frequencies) {
        this.frequencies = frequencies;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
