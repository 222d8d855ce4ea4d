/*
 * Callback that receives a print-job status info object from a driver.
 */
package com.sankuai.erp.core;

import com.sankuai.erp.core.bean.DriverStatusInfo;

/**
 * 打印机打印任务状态状态监听回调
 */
public interface OnDriverStatusInfoListener {

    void onStatusInfo(DriverStatusInfo statusInfo);

}
