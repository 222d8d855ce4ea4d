/*
 * Callback that JobStatusManager.notifyStatus invokes for each converted job status.
 */
package com.sankuai.saas.foundation.printer.listener;

/**
 * 打印任务状态变化的监听：任务 id 与新的任务状态（PrinterService#getJobStatus 的取值）
 */
public interface OnPrinterJobStatusListener {

    void onJobStatusChange(String jobId, int status);
}
