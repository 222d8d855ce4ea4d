/*
 * Contract for sending print jobs down a channel and releasing the sender's resources.
 */
package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.bean.PrintJob;

public interface Transmitter {

    /**
     * 发送打印任务到指定的渠道中
     *
     * @param printJob 打印任务
     */
    void sendJob(PrintJob printJob);

    /**
     * 释放传输器相关资源信息
     */
    void release();
}
