/*
 * Bridges incoming messages for one channel to frontends under dxsdk.messages. Besides the
 * channel-scoped message listener it manages a data-message listener and a notice listener. These
 * are built in createCallback and attached and detached alongside the main callback.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.IProtoEventResult;
import com.sankuai.xm.im.bridge.business.proto.im.EventLogicUtil;

public class ReceiveMsgPublisher extends BridgePublisher<IMClient.ReceiveMessageListener> {
    /**
     * Built on the first createCallback call and bound to that call's result sink; later calls
     * reuse it.
     */
    private IMClient.OnReceiveDataMsgListener dataMsgListener = null;
    private IMClient.ReceiveNoticeListener noticeListener = null;

    public ReceiveMsgPublisher(short channel) {
        super("dxsdk.messages", channel);
    }

    @Override
    protected IMClient.ReceiveMessageListener createCallback(IProtoEventResult result) {
        // Only the first createCallback sets the side listeners, so results from data messages and
        // notices go wherever that first sink points.
        if (dataMsgListener == null) {
            dataMsgListener = EventLogicUtil.dataMessageListener(result);
        }
        if (noticeListener == null) {
            noticeListener = EventLogicUtil.receiveNoticeListener(result);
        }
        // Unlike the side listeners, a new message listener is built on each call.
        return EventLogicUtil.receiveMessageListener(result);
    }

    @Override
    protected boolean registerCallback(short channel, IMClient.ReceiveMessageListener callback) {
        if (dataMsgListener != null) {
            IMClient.getInstance().registerDataMsgListener(dataMsgListener);
        }
        if (noticeListener != null) {
            IMClient.getInstance().registerReceiveNoticeListener(noticeListener);
        }
        // Uses getChannel(), which equals the channel argument when called from bindEvent.
        IMClient.getInstance().registerReceiveMessageListener(getChannel(), callback);
        // Always true, so the publisher is marked registered after all three listeners are
        // attached.
        return true;
    }

    @Override
    protected boolean unregisterCallback(short channel, IMClient.ReceiveMessageListener callback) {
        // The same cached side listeners that were registered are removed here, so registration
        // and removal stay paired.
        if (dataMsgListener != null) {
            IMClient.getInstance().unregisterDataMsgListener(dataMsgListener);
        }
        if (noticeListener != null) {
            IMClient.getInstance().unregisterReceiveNoticeListener(noticeListener);
        }
        IMClient.getInstance().unregisterReceiveMessageListener(getChannel(), callback);
        return true;
    }
}
