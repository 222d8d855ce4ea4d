/*
 * Callback for hardware info reported for the printer with the given puid.
 */
package com.sankuai.erp.core;

import com.sankuai.erp.core.bean.DriverHardWareInfo;

/**
 * 打印机硬件信息监听回调
 */
public interface OnDriverHardWareInfoListener {
    void onHardWareInfo(String puid, DriverHardWareInfo hardWareInfo);
}
