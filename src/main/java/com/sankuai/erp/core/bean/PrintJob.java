/*
 * Describes one print job as a mutable bean. It holds identity and source, a payload as template
 * text or raw bytes, paper, media and dpi settings, and beep, cut, feed and open-box settings. It
 * also holds retry and timeout settings and the status the job reaches. A copy constructor makes a
 * shallow copy, and PrintJobWrapper reads most fields through its delegating getters.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.bean.media.MediaType;
import com.sankuai.erp.core.utils.KeepThis;

/**
 * Project 打印任务
 */
@KeepThis
public class PrintJob {
    private String jobId;
    private String puid;
    private boolean isBitmap;
    private Paper paper;
    private JobType type;
    private JobStatus status;
    /**
     * Stored and returned by reference, never copied, so later writes to the array by any holder
     * show through this job and its copies.
     */
    private byte[] printData;
    private String template;
    private boolean isBizz;
    private boolean isSchdule;
    private String reason;
    private long timestamp;

    private int beepCount;
    private int beepTime;
    private boolean isOpenBox;

    /**
     * Defaults to true, so isCutPaper() reports true unless setCutPaper(false) is called.
     */
    private boolean isCutPaper = true;
    /**
     * Starts at -1, not 0, and keeps that value until setFeedLine is called or a copy carries
     * another value over.
     */
    private int feedLine = -1;

    /**
     * Still copied by the copy constructor and read by PrintJobWrapper.getWidth, so removing it
     * affects both.
     */
    @Deprecated
    private int width;

    private String source;

    @Deprecated
    private boolean isContainsInstructions;

    /**
     * PrintJobWrapper.isRepeat treats any nonzero value, negative ones included, as a repeat.
     */
    private int repeat;

    /**
     * 打印分辨率
     */
    private int dpi;

    /**
     * 纸张类型
     */
    private MediaType mediaType;

    /**
     * 提交打印任务等待回调的时间超时时间
     */
    private long timeoutInterval;

    /**
     * 重复打印的补打次数
     */
    private int autoRetryCount;


    /**
     * 保留驱动的状态
     */
    private boolean needOriginalStatus;

    /**
     * Only its setter is deprecated; getLineSpacing still feeds PrintJobWrapper.getLineSpacing.
     */
    private int lineSpacing;

    private long fishingTime;

    /**
     * Leaves every field at its Java default except isCutPaper (true) and feedLine (-1).
     */
    public PrintJob() {

    }

    /**
     * Shallow copy of all 28 fields: object fields such as printData and paper are shared with
     * other, not duplicated. A null other returns early and keeps the defaults, e.g. isCutPaper
     * true and feedLine -1. A field added to the class must also be copied here.
     */
    public PrintJob(PrintJob other) {
        if (other == null)
            return;
        this.template = other.template;
        this.isBizz = other.isBizz;
        this.jobId = other.jobId;
        this.status = other.status;
        this.timestamp = other.timestamp;
        this.puid = other.puid;
        this.type = other.type;
        this.printData = other.printData;
        this.isSchdule = other.isSchdule;
        this.reason = other.reason;
        this.isOpenBox = other.isOpenBox;
        this.isCutPaper = other.isCutPaper;
        this.feedLine = other.feedLine;
        this.beepCount = other.beepCount;
        this.beepTime = other.beepTime;
        this.source = other.source;
        this.width = other.width;
        this.isBitmap = other.isBitmap;
        this.isContainsInstructions = other.isContainsInstructions;
        this.repeat = other.repeat;
        this.paper = other.paper;
        this.dpi = other.dpi;
        this.mediaType = other.mediaType;
        this.timeoutInterval = other.timeoutInterval;
        this.autoRetryCount = other.autoRetryCount;
        this.needOriginalStatus = other.needOriginalStatus;
        this.lineSpacing = other.lineSpacing;
        this.fishingTime = other.fishingTime;
    }

    public int getAutoRetryCount() {
        return autoRetryCount;
    }

    public int getBeepCount() {
        return beepCount;
    }

    public int getBeepTime() {
        return beepTime;
    }

    /**
     * 0 until set; PrintJobWrapper.getDpi uses this value only when it is above 0 and otherwise
     * falls back to the driver config's dpi.
     */
    public int getDpi() {
        return dpi;
    }

    public int getFeedLine() {
        return feedLine;
    }

    public long getFishingTime() {
        return fishingTime;
    }

    public String getJobId() {
        return jobId;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    /**
     * Null until set; PrintJobWrapper.isSupportMedia then reports false.
     */
    public MediaType getMediaType() {
        return mediaType;
    }

    public Paper getPaper() {
        return paper;
    }

    public byte[] getPrintData() {
        return printData;
    }

    public String getPuid() {
        return puid;
    }

    public String getReason() {
        return reason;
    }

    public int getRepeat() {
        return repeat;
    }

    public String getSource() {
        return source;
    }

    /**
     * Null until set; no default is applied here, unlike JobStatus.fromCode, which falls back to
     * WAITING.
     */
    public JobStatus getStatus() {
        return status;
    }

    public String getTemplate() {
        return template;
    }

    public long getTimeoutInterval() {
        return timeoutInterval;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Null until set; PaperWidth.fromValue treats a null type like any type other than ESC_XML.
     */
    public JobType getType() {
        return type;
    }

    /**
     * 判断是否为图片打印
     *
     * @return - true表示是图片打印，false表示指令打印
     */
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

    public boolean isNeedOriginalStatus() {
        return needOriginalStatus;
    }

    public boolean isOpenBox() {
        return isOpenBox;
    }

    public boolean isSchdule() {
        return isSchdule;
    }

    public void setAutoRetryCount(int autoRetryCount) {
        this.autoRetryCount = autoRetryCount;
    }

    public void setBeepCount(int beepCount) {
        this.beepCount = beepCount;
    }

    public void setBeepTime(int beepTime) {
        this.beepTime = beepTime;
    }

    /**
     * Setters for the is-prefixed fields drop the prefix, e.g. setBitmap writes isBitmap.
     */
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

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public void setFeedLine(int feedLine) {
        this.feedLine = feedLine;
    }

    public void setFishingTime(long fishingTime) {
        this.fishingTime = fishingTime;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    @Deprecated
    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void setNeedOriginalStatus(boolean needOriginalStatus) {
        this.needOriginalStatus = needOriginalStatus;
    }

    public void setOpenBox(boolean openBox) {
        isOpenBox = openBox;
    }

    public void setPaper(Paper paper) {
        this.paper = paper;
    }

    public void setPrintData(byte[] printData) {
        this.printData = printData;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setSchdule(boolean schdule) {
        isSchdule = schdule;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(JobStatus status) {
        this.status = status;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * Stored as given with no range check, so zero or negative values pass through unchanged.
     */
    public void setTimeoutInterval(long timeoutInterval) {
        this.timeoutInterval = timeoutInterval;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(JobType type) {
        this.type = type;
    }

    @Deprecated
    public int getWidth() {
        return width;
    }

    @Deprecated
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Lists only some fields: printData, reason, timestamp, isSchdule, width, timeoutInterval,
     * autoRetryCount, needOriginalStatus, lineSpacing and fishingTime are left out of the output.
     */
    @Override
    public String toString() {
        return "PrintJob{" +
                "jobId='" + jobId + '\'' +
                ", puid='" + puid + '\'' +
                ", isBitmap=" + isBitmap +
                ", paper=" + paper +
                ", type=" + type +
                ", status=" + status +
                ", template='" + template + '\'' +
                ", isBizz=" + isBizz +
                ", beepCount=" + beepCount +
                ", beepTime=" + beepTime +
                ", isOpenBox=" + isOpenBox +
                ", isCutPaper=" + isCutPaper +
                ", feedLine=" + feedLine +
                ", source='" + source + '\'' +
                ", isContainsInstructions=" + isContainsInstructions +
                ", repeat=" + repeat +
                ", dpi=" + dpi +
                ", mediaType=" + mediaType +
                '}';
    }
}
