/*
 * Bridges the IM client's connection listener to frontends under dxsdk.loginStatus. The listener
 * is registered globally, so the channel argument is ignored.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.IProtoEventResult;
import com.sankuai.xm.im.bridge.business.proto.im.EventLogicUtil;

public class ConnectionPublisher extends BridgePublisher<IMClient.IConnectListener> {

    public ConnectionPublisher() {
        // The one-argument constructor sets channel -1, so envelopes carry channelId -1.
        super("dxsdk.loginStatus");
    }

    @Override
    protected IMClient.IConnectListener createCallback(IProtoEventResult result) {
        return EventLogicUtil.connectListener(result);
    }

    @Override
    protected boolean registerCallback(short channel, IMClient.IConnectListener callback) {
        IMClient.getInstance().registerConnectListener(callback);
        // Returning true marks the publisher registered without any result from the client call.
        return true;
    }

    @Override
    protected boolean unregisterCallback(short channel, IMClient.IConnectListener callback) {
        IMClient.getInstance().unregisterConnectListener(callback);
        return true;
    }
}
