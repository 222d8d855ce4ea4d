/*
 * A mutable holder for one print job. It stores the job identity, the content (as a template, raw
 * bytes or an encoded string), layout settings and device side effects such as opening the drawer,
 * cutting paper, feeding lines and beeping. There are only getters and setters, with no validation
 * or defaults beyond Java's zero, false and null. toString renders every field.
 */
package com.sankuai.data.request;

import java.util.Arrays;

public class PrintJobParameter {
    private String puid;
    private String jobId;
    private String template; // 模板
    /**
     * The array reference is stored and returned as is. A caller that changes the array after
     * setPrintData therefore changes what this object holds.
     */
    private byte[] printData; // 打印数据byte数组
    private String encodingData; // 打印数据转码后数据
    private int jobType; // 任务类型
    private int width; // 打印宽度
    /**
     * The boolean accessors use isX and setX names. Accessor-based tools therefore see properties
     * such as bitmap or openBox, while field-based tools see isBitmap or isOpenBox.
     */
    private boolean isBitmap; // 是否Bitmap
    private boolean isOpenBox; // 是否自动开钱箱
    private boolean isCutPaper;
    /**
     * Stored without a range check, so zero or negative values pass through to whatever consumes
     * them.
     */
    private int feedLine; // 换行个数
    private boolean isBizz;
    /**
     * The beep count and time are kept as given, with no relation between them enforced.
     */
    private int beepCount;
    private int beepTime;
    private long timestamp;
    private String source;

    /**
     * 是否包含指令
     */
    @Deprecated
    private boolean isContainsInstructions;

    public int getBeepCount() {
        return beepCount;
    }

    public int getBeepTime() {
        return beepTime;
    }

    public String getEncodingData() {
        return encodingData;
    }

    public int getFeedLine() {
        return feedLine;
    }

    public String getJobId() {
        return jobId;
    }

    public int getJobType() {
        return jobType;
    }

    public byte[] getPrintData() {
        return printData;
    }

    public String getPuid() {
        return puid;
    }

    public String getSource() {
        return source;
    }

    public String getTemplate() {
        return template;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getWidth() {
        return width;
    }

    public boolean isBitmap() {
        return isBitmap;
    }

    public boolean isBizz() {
        return isBizz;
    }

    public boolean isContainsInstructions() {
        return isContainsInstructions;
    }

    public boolean isCutPaper() {
        return isCutPaper;
    }

    public boolean isOpenBox() {
        return isOpenBox;
    }

    public void setBeepCount(int beepCount) {
        this.beepCount = beepCount;
    }

    public void setBeepTime(int beepTime) {
        this.beepTime = beepTime;
    }

    public void setBitmap(boolean bitmap) {
        isBitmap = bitmap;
    }

    public void setBizz(boolean bizz) {
        isBizz = bizz;
    }

    public void setContainsInstructions(boolean containsInstructions) {
        isContainsInstructions = containsInstructions;
    }

    public void setCutPaper(boolean cutPaper) {
        isCutPaper = cutPaper;
    }

    public void setEncodingData(String encodingData) {
        this.encodingData = encodingData;
    }

    public void setFeedLine(int feedLine) {
        this.feedLine = feedLine;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setJobType(int jobType) {
        this.jobType = jobType;
    }

    public void setOpenBox(boolean open) {
        isOpenBox = open;
    }

    public void setPrintData(byte[] printData) {
        this.printData = printData;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each byte as a signed decimal, so a large payload makes a long
        // string. For example, bytes {27, 64} appear as [27, 64], and a null array appears as
        // null.
        return "PrintJobParameter{" +
                "puid='" + puid + '\'' +
                ", jobId='" + jobId + '\'' +
                ", template='" + template + '\'' +
                ", printData=" + Arrays.toString(printData) +
                ", encodingData='" + encodingData + '\'' +
                ", jobType=" + jobType +
                ", width=" + width +
                ", isBitmap=" + isBitmap +
                ", isOpenBox=" + isOpenBox +
                ", isCutPaper=" + isCutPaper +
                ", feedLine=" + feedLine +
                ", isBizz=" + isBizz +
                ", beepCount=" + beepCount +
                ", beepTime=" + beepTime +
                ", timestamp=" + timestamp +
                ", source='" + source + '\'' +
                ", isContainsInstructions=" + isContainsInstructions +
                '}';
    }
}
