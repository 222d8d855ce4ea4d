/*
 * Bridges public-account opposite-change notifications for one channel to frontends under
 * dxsdk.pubOpposite. The IM client receives the publisher's channel on both registration and
 * removal.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.IProtoEventResult;
import com.sankuai.xm.im.bridge.business.proto.im.EventLogicUtil;
import com.sankuai.xm.im.message.opposite.PubOppositeController;

public class PubOppositePublisher extends BridgePublisher<PubOppositeController.PubOppositeChangeListener> {

    public PubOppositePublisher(short channel) {
        // NO_CHANNEL as the channel drops channelId from envelopes; other values are written into
        // them.
        super("dxsdk.pubOpposite", channel);
    }

    @Override
    protected PubOppositeController.PubOppositeChangeListener createCallback(IProtoEventResult result) {
        return EventLogicUtil.pubOppositeListener(result);
    }

    @Override
    protected boolean registerCallback(short channel, PubOppositeController.PubOppositeChangeListener callback) {
        IMClient.getInstance().registerPubOppositeChangeListener(channel, callback);
        // Success is reported regardless of the client call, so bindEvent continues to record the
        // event id.
        return true;
    }

    @Override
    protected boolean unregisterCallback(short channel, PubOppositeController.PubOppositeChangeListener callback) {
        IMClient.getInstance().unregisterPubOppositeChangeListener(channel, callback);
        // Returns true, so unbindEvent clears the registered flag after the last container leaves.
        return true;
    }
}
