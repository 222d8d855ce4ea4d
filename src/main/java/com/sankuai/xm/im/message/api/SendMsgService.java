package com.sankuai.xm.im.message.api;

import com.sankuai.xm.base.service.IService;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;

/**
 * Sends an IMMessage either over HTTP or through the message processor. sendMessage returns 0 once
 * the request is queued, and any other value is an error code.
 */
public interface SendMsgService extends IService {

    /**
     * 通过HTTP请求发送消息
     * @param imMessage 消息内容
     * @param sender  发送方
     * @param sessionId 会话信息
     * @param callback 回调
     * @return 错误码
     */
    int sendMessage(IMMessage imMessage, Sender sender, SessionId sessionId, IMClient.SendMessageCallback callback);

    /**
     * 直接交由消息处理器发送
     * @param message 消息
     * @param sender  发送方
     * @param sessionId 会话信息
     * @param isUpdateCts 是否更新cts
     * @param callback 回调
     * @return 错误码
     */
    int sendMessageDirect(IMMessage message, Sender sender, SessionId sessionId, boolean isUpdateCts, IMClient.SendMessageCallback callback);

    /**
     * 发送方定义
     */
    class Sender {
        /**
         * The sender identity written into outgoing messages. A uid of 0 makes sendMessage reject
         * the call.
         */
        public String name;
        public long uid;
    }
}
