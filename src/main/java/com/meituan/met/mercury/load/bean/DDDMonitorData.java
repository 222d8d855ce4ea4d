/*
 * Collects timing, size and error details for one bundle load, with nested per-request and
 * per-download-task records. Fields are public and filled directly by callers. setFailReason
 * records an error pair, toJson serializes the whole tree, and copy yields a snapshot whose two
 * lists and their elements are duplicated, so later edits to the original records do not reach it.
 */
package com.meituan.met.mercury.load.bean;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.utils.ConversionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 与浅度统计比较，额外的耗时统计：
 * - 多个Http请求（含重试）总耗时
 * - 每个Http请求（含重试）耗时
 * - 预加载信息（bundle修复文件长度）
 * - 多次md5计算耗时，疑似修复耗时，修复总耗时
 */

@Keep
public class DDDMonitorData implements Cloneable {

    // 开始加载时间
    public long loadStart;
    // 结束加载时间
    public long loadEnd;
    // 校验策略
    public DDLoadStrategy loadStrategy;
    // 下载方式（全量、差量）
    public String downloadType;
    /**
     * 实际下载长度
     * 当最终结果是成功时，以下三个数据统一：
     * 1. bundle最终长度; 2.上报给服务器下载的长度; 3.包括赛马和重试，累计下载总长度
     */
    public long downloadLengthForSuccess = -1;
    /**
     * Like downloadLengthForSuccess, this starts at -1, which keeps an unset size distinct from a
     * genuine zero.
     */
    public long bundleSize = -1;

    // 接口用时（最新的值，多个请求可能多次赋值）
    public List<RequestData> requestData;
    public long requestCost;

    // 错误码
    public int code;
    // 错误信息
    public String source;


    public String curResumedActivityName;
    public String curUriForActivity;

    public List<DownloadTaskMonitorData> downloadTaskData;
    /**
     * 下载耗时，Activity在foreground时的时间（包括文件校验，解压，patch）
     * <p>
     * loadEnd - loadStart包含等待下载队列时间，不够准确，另外需要增加一个只统计下载过程阶段的时间。
     */
    public long downloadTaskCost;

    /**
     * Overwrites any earlier code and message; the message lands in the field named source.
     */
    public void setFailReason(int code, String message) {
        this.code = code;
        this.source = message;
    }

    /**
     * Any exception from ConversionUtil is caught and its toString returned instead, so callers
     * always get a string but must not assume it is valid JSON.
     */
    public String toJson() {
        try {
            return ConversionUtil.toJson(this);
        } catch (Exception e) {
            return e.toString();
        }
    }

    @Override
    protected DDDMonitorData clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so both lists are still shared with the original
        // until they are replaced below.
        DDDMonitorData dddMonitorData = (DDDMonitorData) super.clone();

        if (requestData != null) {
            List<RequestData> requestDataCopy = new ArrayList<>(requestData.size());
            for (RequestData requestData : requestData) {
                // Null entries are dropped rather than copied, so a list of [a, null, b] becomes a
                // two-element copy [a', b'].
                if (requestData != null) {
                    requestDataCopy.add(requestData.clone());
                }
            }

            dddMonitorData.requestData = requestDataCopy;
        }

        // Same copy for task records; each element's own clone suffices because it holds only
        // primitives and Strings.
        if (downloadTaskData != null) {
            List<DownloadTaskMonitorData> downloadTaskDataCopy = new ArrayList<>(downloadTaskData.size());
            for (DownloadTaskMonitorData downloadTaskData : downloadTaskData) {
                if (downloadTaskData != null) {
                    downloadTaskDataCopy.add(downloadTaskData.clone());
                }
            }

            dddMonitorData.downloadTaskData = downloadTaskDataCopy;
        }

        return dddMonitorData;
    }

    /**
     * Wraps clone for callers that cannot handle the checked exception; because the class
     * implements Cloneable, the null branch is not expected to be taken.
     */
    @Nullable
    public DDDMonitorData copy() {
        try {
            return clone();
        } catch (CloneNotSupportedException exception) {
            return null;
        }
    }

    @Override
    public String toString() {
        // Field order differs from declaration, with loadEnd printed last; list fields use each
        // element's toString.
        return "DDDMonitorData{" +
                "loadStart=" + loadStart +
                ", loadStrategy=" + loadStrategy +
                ", downloadType='" + downloadType + '\'' +
                ", downloadLengthForSuccess=" + downloadLengthForSuccess +
                ", bundleSize=" + bundleSize +
                ", requestData=" + requestData +
                ", requestCost=" + requestCost +
                ", source='" + source + '\'' +
                ", curActName=" + curResumedActivityName +
                ", curUri=" + curUriForActivity +
                ", downloadTaskData=" + downloadTaskData +
                ", downloadTaskCost=" + downloadTaskCost +
                ", code=" + code +
                ", loadEnd=" + loadEnd +
                '}';
    }

    /**
     * Per-task record of queue, file, MD5, patch and unzip timestamps or costs, plus resulting
     * sizes and an error pair. Its clone is shallow, which is enough because every field is a
     * primitive or a String.
     */
    @Keep
    public static class DownloadTaskMonitorData implements Cloneable {
        public String taskType;

        public long downloadTaskEnqueued;
        public long downloadTaskStart;
        public long downloadTaskEnd;

        public long downloadFileStart;
        public long downloadFileEnd;
        public long downloadMD5Cost;

        public long finalMD5Cost;
        public long patchStart;
        public long patchEnd;
        public long unzipStart;
        public long unzipEnd;

        /**
         * -1 marks a length not yet known, as in the outer record.
         */
        public long downloadedLength = -1;
        public long bundleSize = -1;


        public int code;
        public String message;


        @Override
        protected DownloadTaskMonitorData clone() throws CloneNotSupportedException {
            return (DownloadTaskMonitorData) super.clone();
        }

        @Override
        public String toString() {
            return "DownloadTaskMonitorData{" +
                    "taskType=" + taskType +
                    ", downloadTaskEnqueued=" + downloadTaskEnqueued +
                    ", downloadTaskStart=" + downloadTaskStart +
                    ", downloadFileStart=" + downloadFileStart +
                    ", downloadFileEnd=" + downloadFileEnd +
                    ", patchStart=" + patchStart +
                    ", patchEnd=" + patchEnd +
                    ", unzipStart=" + unzipStart +
                    ", unzipEnd=" + unzipEnd +
                    ", downloadTaskEnd=" + downloadTaskEnd +
                    ", finalMD5Cost=" + finalMD5Cost +
                    ", downloadMD5Cost=" + downloadMD5Cost +
                    ", downloadedLength=" + downloadedLength +
                    ", bundleSize=" + bundleSize +
                    ", code=" + code +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    /**
     * Enqueue, start and end times of one request. All fields are primitive, so the shallow clone
     * is a full copy.
     */
    @Keep
    public static class RequestData implements Cloneable {
        public long requestEnqueued;
        public long requestStart;
        public long requestEnd;

        @Override
        protected RequestData clone() throws CloneNotSupportedException {
            return (RequestData) super.clone();
        }

        @Override
        public String toString() {
            return "RequestData{" +
                    "requestEnqueued=" + requestEnqueued +
                    ", requestStart=" + requestStart +
                    ", requestEnd=" + requestEnd +
                    '}';
        }
    }

}
