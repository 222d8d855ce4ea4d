/*
 * Bridges session-change notifications for one channel to frontends under dxsdk.sessionsChange.
 * The IM client is given the publisher's channel when registering and unregistering.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.IProtoEventResult;
import com.sankuai.xm.im.bridge.business.proto.im.EventLogicUtil;

public class SessionChangePublisher extends BridgePublisher<IMClient.OnSessionChangeListener> {

    public SessionChangePublisher(short channel) {
        // The channel comes from PublisherRepo.createPublisher; NO_CHANNEL omits channelId from
        // envelopes.
        super("dxsdk.sessionsChange", channel);
    }

    @Override
    protected IMClient.OnSessionChangeListener createCallback(IProtoEventResult result) {
        return EventLogicUtil.sessionChangeListener(result);
    }

    @Override
    protected boolean registerCallback(short channel, IMClient.OnSessionChangeListener callback) {
        IMClient.getInstance().registerSessionChangeListener(channel, callback);
        // Reports success unconditionally, letting bindEvent mark the publisher registered.
        return true;
    }

    @Override
    protected boolean unregisterCallback(short channel, IMClient.OnSessionChangeListener callback) {
        IMClient.getInstance().unregisterSessionChangeListener(channel, callback);
        // Always true, so unbindEvent clears the registered flag after the last container unbinds.
        return true;
    }
}
