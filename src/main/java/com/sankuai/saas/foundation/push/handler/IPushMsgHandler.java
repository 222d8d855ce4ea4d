/*
 * Callback contract for incoming push messages, with every callback annotated to run on a worker
 * thread. Long-connection messages arrive as a parsed PushMessage. Shark messages arrive as a JSON
 * body with a message ID and an optional PushMessage. Each channel has a separate callback for
 * redundant copies.
 */
package com.sankuai.saas.foundation.push.handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.foundation.push.model.PushMessage;

public interface IPushMsgHandler {

    /**
     * 接收 长连接消息
     *
     * @param data
     */
    @WorkerThread
    void onReceiveDpPushMsg(@NonNull PushMessage data);

    /**
     * 接收 尖峰消息(标准化的消息)
     *
     * @param data
     */
    @WorkerThread
    void onReceiveOperationMsg(@NonNull JSONObject data, String msgID, @Nullable PushMessage pushMessage);

    /**
     * 接收冗余消息
     *
     * @param data
     */
    @WorkerThread
    void onReceiveRedundantOperationMsg(@NonNull JSONObject data, String msgID, @Nullable PushMessage pushMessage);

    /**
     * 接收冗余消息
     *
     * @param data
     */
    @WorkerThread
    void onReceiveRedundantDpPushMsg(@NonNull PushMessage data);
}
