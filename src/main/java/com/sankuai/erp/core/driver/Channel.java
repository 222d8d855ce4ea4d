/*
 * Common contract for a printer connection: asynchronous connect with a success callback, a
 * monitor call returning the current DriverStatus, queries for the last error reason and hardware
 * info, and release to free the connection.
 */
package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.ErrorReason;

/**
 * 通道接口，定义连接接口
 */
public interface Channel {

    /**
     * 连接事件监听
     */
    interface OnConnectListener {
        /**
         * 连接事件处理
         *
         * @param connected 连接是否成功
         */
        void onConnect(boolean connected);
    }

    /**
     * 连接
     */
    void connect(OnConnectListener listener);

    /**
     * 监控打印机连接状态
     *
     * @return 成功或者返回错误
     */
    DriverStatus monitor();

    ErrorReason queryErrorReason();

    DriverHardWareInfo queryDriverHardWareInfo();

    void release();
}
