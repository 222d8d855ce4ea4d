/*
 * Mutable settings for the tunnel clients. The constructor fills in defaults, which can then be
 * adjusted through setters, withCache and public fields before the object goes to
 * TunnelClient.configure or STMonitor.setConfig. Durations are longs in milliseconds, matching
 * DEFAULT_TIME_UNIT, and sizes are in kilobytes. No setter checks its argument, and the list
 * setters keep the caller's list rather than copying it, so later changes by the caller show
 * through.
 */
package com.sankuai.statictunnel.Tunnel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TunnelConfig {

    /**
     * Not final, so changing it affects only configs built afterwards; STMonitor compares a
     * uniform sample against the copied value, so 0.1 reports about one metric in ten.
     */
    public static float DEFAULT_METRIC_SAMPLING_RATE = 0.1f;
    /**
     * 102400 KB is 100 MB; it is the default for both the cache size and sizeLimitKb.
     */
    public static final int DEFAULT_SIZE_KB = 102400;
    /**
     * Also not final; the constructor never reads it, and the timeout fields are filled in this
     * unit.
     */
    public static TimeUnit DEFAULT_TIME_UNIT = TimeUnit.MILLISECONDS;

    /**
     * Public fields are read and written directly, with no accessors; STMonitor reads this rate
     * and the two priority flags below, which become "1"/"0" tags on queue-wait metrics.
     */
    public float metricUploadSamplingRate;
    public int sizeLimitKb;

    public int dispatcherMaxConcurrent;
    public int progressCacheSizeKb;
    public int progressUploadCacheSizeKb;
    public boolean supportDownloadPriority;
    public boolean chooseStPriorityQueue;

    private String cachePath;
    private int cacheSizeKb;
    private long connectTimeout;
    private long readTimeout;
    private long writeTimeout;
    private long callTimeout;
    private int maxDownloadConcurrent;
    /**
     * Public with no accessor, while its download counterpart is private behind a getter and
     * setter.
     */
    public int maxUploadConcurrent;
    /**
     * STMonitor sends useCdnRecovery and useHttpDns as "1"/"0" tags on response-time metrics.
     */
    private boolean useCdnRecovery;
    private boolean useHttpDns;
    private boolean httpToHttps;
    private int maxIdleConnections;
    private long keepAliveDuration;
    /**
     * setConfig copies this into STMonitor's upload switch, which gates the PV and response-time
     * reports.
     */
    private boolean raptorUpload;
    private boolean ipv4First;
    private List<String> cdnRecoveryKeyList;
    private int raptorSamplingRate;
    private String bizId;
    private boolean useJarvis;
    private List<String> retryCodeList;
    /**
     * Not set by the constructor, so retryCount defaults to 0.
     */
    private int retryCount;
    public TunnelConfig() {
        cachePath = "";
        cacheSizeKb = DEFAULT_SIZE_KB;

        // Each of these three is 60 000 ms.
        connectTimeout = TimeUnit.SECONDS.toMillis(60);
        readTimeout = TimeUnit.SECONDS.toMillis(60);
        writeTimeout = TimeUnit.SECONDS.toMillis(60);
        // Zero is stored as is; any meaning it has is up to the client that reads it.
        callTimeout = 0;

        maxDownloadConcurrent = 5;
        maxUploadConcurrent = 5;
        dispatcherMaxConcurrent = 3;

        maxIdleConnections = 8;
        // 300 s becomes 300 000 ms.
        keepAliveDuration = TimeUnit.SECONDS.toMillis(300);

        httpToHttps = true;
        useCdnRecovery = true;
        useHttpDns = true;

        raptorUpload = true;
        ipv4First = true;

        // singletonList is immutable, so callers must replace this default through
        // setCdnRecoveryKeyList rather than add to it.
        cdnRecoveryKeyList = Collections.singletonList("network_tool_image_config");

        raptorSamplingRate = 10;
        bizId = "";
        useJarvis = false;
        // A new mutable list per instance, unlike the immutable key-list default above.
        retryCodeList = new ArrayList<>();
        metricUploadSamplingRate = DEFAULT_METRIC_SAMPLING_RATE;
        sizeLimitKb = DEFAULT_SIZE_KB;

        progressCacheSizeKb = 50;
        progressUploadCacheSizeKb = 1024;

        supportDownloadPriority = false;
        chooseStPriorityQueue = false;
    }

    /**
     * The only method that returns this for chaining; the setters all return void.
     */
    public TunnelConfig withCache(String cachePath, int sizeKB) {
        this.cachePath = cachePath;
        this.cacheSizeKb = sizeKB;
        return this;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setCdnRecoveryKeyList(List<String> cdnRecoveryKeyList) {
        this.cdnRecoveryKeyList = cdnRecoveryKeyList;
    }

    public void setHttpToHttps(boolean httpToHttps) {
        this.httpToHttps = httpToHttps;
    }

    public void setIpv4First(boolean ipv4First) {
        this.ipv4First = ipv4First;
    }

    public void setRaptorSamplingRate(int raptorSamplingRate) {
        this.raptorSamplingRate = raptorSamplingRate;
    }

    public void setRaptorUpload(boolean raptorUpload) {
        this.raptorUpload = raptorUpload;
    }

    public void setRetryCodeList(List<String> retryCodeList) {
        this.retryCodeList = retryCodeList;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setUseJarvis(boolean useJarvis) {
        this.useJarvis = useJarvis;
    }

    public void setUseCdnRecovery(boolean useCdnRecovery) {
        this.useCdnRecovery = useCdnRecovery;
    }

    public void setUseHttpDns(boolean useHttpDns) {
        this.useHttpDns = useHttpDns;
    }

    public void setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public void setCallTimeout(long timeout) {
        this.callTimeout = timeout;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Only the size drops to zero and cachePath is kept; withCache sets both again.
     */
    public void disableCache() {

        this.cacheSizeKb = 0;
    }

    public String getBizId() {
        return bizId;
    }

    public String getCachePath() {
        return cachePath;
    }

    public int getCacheSizeKb() {
        return cacheSizeKb;
    }

    public long getCallTimeout() {
        return callTimeout;
    }

    public List<String> getCdnRecoveryKeyList() {
        return cdnRecoveryKeyList;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getKeepAliveDuration() {
        return keepAliveDuration;
    }

    public int getMaxDownloadConcurrent() {
        return maxDownloadConcurrent;
    }

    public void setMaxDownloadConcurrent(int maxDownloadConcurrent) {
        this.maxDownloadConcurrent = maxDownloadConcurrent;
    }

    public int getMaxIdleConnections() {
        return maxIdleConnections;
    }

    public void setMaxIdleConnections(int maxIdleConnections) {
        this.maxIdleConnections = maxIdleConnections;
    }

    public int getRaptorSamplingRate() {
        return raptorSamplingRate;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public List<String> getRetryCodeList() {
        return retryCodeList;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public boolean isHttpToHttps() {
        return httpToHttps;
    }

    public boolean isIpv4First() {
        return ipv4First;
    }

    public boolean isRaptorUpload() {
        return raptorUpload;
    }

    public boolean isUseCdnRecovery() {
        return useCdnRecovery;
    }

    public boolean isUseHttpDns() {
        return useHttpDns;
    }

    public boolean isUseJarvis() {
        return useJarvis;
    }

    public void setKeepAliveDuration(long keepAliveDuration) {
        this.keepAliveDuration = keepAliveDuration;
    }

    /**
     * Includes all 28 instance fields, private and public, but not the static defaults.
     */
    @Override
    public String toString() {
        return "TunnelConfig{" +
                "cachePath='" + cachePath + '\'' +
                ", cacheSizeKB=" + cacheSizeKb +
                ", connectTimeout=" + connectTimeout +
                ", readTimeout=" + readTimeout +
                ", writeTimeout=" + writeTimeout +
                ", callTimeout=" + callTimeout +
                ", maxDownloadConcurrent=" + maxDownloadConcurrent +
                ", maxUploadConcurrent=" + maxUploadConcurrent +
                ", useCDNRecovery=" + useCdnRecovery +
                ", useHttpDNS=" + useHttpDns +
                ", httpToHttps=" + httpToHttps +
                ", maxIdleConnections=" + maxIdleConnections +
                ", keepAliveDuration=" + keepAliveDuration +
                ", raptorUpload=" + raptorUpload +
                ", ipv4First=" + ipv4First +
                ", cdnRecoveryKeyList=" + cdnRecoveryKeyList +
                ", raptorSamplingRate=" + raptorSamplingRate +
                ", bizId='" + bizId + '\'' +
                ", useJarvis=" + useJarvis +
                ", retryCodeList=" + retryCodeList +
                ", retryCount=" + retryCount +
                ", metricUploadSamplingRate=" + metricUploadSamplingRate +
                ", sizeLimitKB=" + sizeLimitKb +
                ", dispatcherMaxConcurrent=" + dispatcherMaxConcurrent +
                ", progressCacheSizeKB=" + progressCacheSizeKb +
                ", progressUploadCacheSizeKB=" + progressUploadCacheSizeKb +
                ", supportDownloadPriority=" + supportDownloadPriority +
                ", chooseSTPriorityQueue=" + chooseStPriorityQueue +
                '}';
    }
}
