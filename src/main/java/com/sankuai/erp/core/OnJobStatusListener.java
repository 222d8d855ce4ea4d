package com.sankuai.erp.core;

import com.sankuai.erp.core.bean.JobStatus;

/**
 * 任务的打印状态
 */
public interface OnJobStatusListener {

    /**
     * 打印状态回调
     *
     * @param printerId 串口Printer的标识
     * @param status    任务状态
     */
    void onJobStatusChange(String printerId, JobStatus status);
}
