package com.sankuai.saas.foundation.push.callback;

import androidx.annotation.WorkerThread;

/**
 * Shark回调
 *
 */
public interface SharkPushCallback {

    /**
     * 收到Shark业务数据
     *
     * @param msgId    消息ID
     * @param sendData 业务数据
     */
    @WorkerThread
    void onReceive(String msgId, byte[] sendData);

    /**
     * Shark错误回调
     *
     * @param reqId   请求ID
     * @param errCode 错误码
     * @param errMsg  错误信息
     */
    @WorkerThread
    void onError(String reqId, int errCode, String errMsg);
}
