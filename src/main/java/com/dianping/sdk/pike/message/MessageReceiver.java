/*
 * Callback that gets received messages delivered as a list.
 */
package com.dianping.sdk.pike.message;

import java.util.List;

/**
 * 消息接收回调
 */
public interface MessageReceiver {

    void onMessagesReceived(List<PikeRecvMessage> messages);

}
