/*
 * Sends a message bean with a timeout, can switch channel first, and reports the result through a
 * callback.
 */
package com.dianping.sdk.pike.message;

import com.dianping.sdk.pike.CommonCallback;
import com.dianping.sdk.pike.packet.MessageBaseSendBean;

public interface MessageSender {

    void sendMessage(MessageBaseSendBean baseSendBean, long timeout, boolean switchChannelFirst, CommonCallback callback);

}
