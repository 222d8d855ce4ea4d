/*
 * Monitor whose start and release do nothing, so no polling runs.
 */
package com.sankuai.erp.core.driver.comV2.wq;

import com.sankuai.erp.core.driver.Monitor;

/**
 * 空的轮询线程
 */
public class EmptyMonitor implements Monitor {
    @Override
    public void start() {

    }

    @Override
    public void release() {

    }
}
