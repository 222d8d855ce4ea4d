package com.dianping.sdk.pike.service;

import com.dianping.sdk.pike.message.PikeRecvMessage;

import java.util.List;

/**
 * 消息接收者，用于事件的通知调用
 */
public interface ClientMessageReceiver {

    /**
     * 推送事件
     *
     * @param waitingAckMessages 等待客户端确认的消息
     */
    void onMessagesPushed(List<PikeRecvMessage> waitingAckMessages);

    /**
     * 非实时推送事件
     *
     * @param messages 非实时推送消息
     */
    void onMessagesReceived(List<PikeRecvMessage> messages);

    /**
     * ack事件
     *
     * @param ackList ack确认的消息
     */
    void onMessagesAcked(List<PikeRecvMessage> ackList);
}
