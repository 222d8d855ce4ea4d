/*
 * Adapts the send-message status callback to the bridge publisher under
 * dxsdk.messagesStatusChange. Results are delivered only through per-container callbacks, because
 * registration is a no-op.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.IProtoEventResult;
import com.sankuai.xm.im.bridge.business.proto.im.EventLogicUtil;

public class MsgStatusChangePublisher extends BridgePublisher<IMClient.SendMessagePreProcessableCallback> {

    public MsgStatusChangePublisher() {
        // Default channel -1 makes envelopes carry channelId -1.
        super("dxsdk.messagesStatusChange");
    }

    @Override
    protected IMClient.SendMessagePreProcessableCallback createCallback(IProtoEventResult result) {
        return EventLogicUtil.sendMessageCallback(result);
    }

    @Override
    protected boolean registerCallback(short channel, IMClient.SendMessagePreProcessableCallback callback) {
        // Returning false keeps the publisher unregistered, so bindEvent always fails for it.
        return false;
    }

    @Override
    protected boolean unregisterCallback(short channel, IMClient.SendMessagePreProcessableCallback callback) {
        return false;
    }
}
