/*
 * Callbacks for the loader's internal monitoring events. They cover strategy changes, successful
 * resource loads, the start, success, failure and cancel of a load request, and each stage of a
 * download task. buildMonitorData turns an outcome flag and an optional exception into a
 * DDDMonitorData record.
 */
package com.meituan.met.mercury.load.core;

import com.meituan.met.mercury.load.bean.DDDMonitorData;
import com.meituan.met.mercury.load.repository.BaseLoadRequest;
import com.meituan.met.mercury.load.repository.task.AbstractDownloadTask;

import java.util.List;

/**
 * 框架内部监控事件统一接口
 */
public interface DDDEventListener {
    
    void onStrategyChanged(DDLoadStrategy strategy);
    
    void onLoadSuccess(DDResource resource);
    
    void onRequestStart(BaseLoadRequest request);
    
    /**
     * fromServer holds the resources that the request's response returned.
     */
    void onRequestSuccess(BaseLoadRequest request, List<DDResource> fromServer);
    
    void onRequestFailure(BaseLoadRequest request);
    
    void onRequestCancel(BaseLoadRequest request);
    
    void onDownloadStart(AbstractDownloadTask task);
    
    void onDownloadProgress(AbstractDownloadTask task, long progress);
    
    void onDownloadPause(AbstractDownloadTask task);
    
    void onDownloadResume(AbstractDownloadTask task);
    
    void onDownloadCancel(AbstractDownloadTask task);
    
    void onDownloadRetry(AbstractDownloadTask task);
    
    void onDownloadSuccess(AbstractDownloadTask task);
    
    /**
     * Reports the total size in bytes expected for the task's download.
     */
    void onDownloadTotalBytes(AbstractDownloadTask task, long totalBytes);
    
    void onDownloadFinish(AbstractDownloadTask task);
    
    DDDMonitorData buildMonitorData(boolean success, Exception exception);
    
    void onDownloadAbort(AbstractDownloadTask task);
    
    /**
     * Delivers a failed download together with its error code and message.
     */
    void onDownloadError(AbstractDownloadTask t, int errorCode, String errorMessage);
}
