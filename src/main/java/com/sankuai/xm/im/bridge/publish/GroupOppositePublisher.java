/*
 * Bridges group opposite-change notifications for one channel to frontends under
 * dxsdk.groupOpposite. Registration and removal both pass the publisher's channel to the IM
 * client.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.IProtoEventResult;
import com.sankuai.xm.im.bridge.business.proto.im.EventLogicUtil;
import com.sankuai.xm.im.message.opposite.GroupOppositeController;

public class GroupOppositePublisher extends BridgePublisher<GroupOppositeController.OnGroupOppositeChangeListener> {

    public GroupOppositePublisher(short channel) {
        // The channel comes from PublisherRepo.createPublisher; NO_CHANNEL here makes envelopes
        // omit channelId.
        super("dxsdk.groupOpposite", channel);
    }

    @Override
    protected GroupOppositeController.OnGroupOppositeChangeListener createCallback(IProtoEventResult result) {
        return EventLogicUtil.groupOppositeListener(result);
    }

    @Override
    protected boolean registerCallback(short channel, GroupOppositeController.OnGroupOppositeChangeListener callback) {
        IMClient.getInstance().registerGroupOppositeChangeListener(channel, callback);
        // Reports success unconditionally, so bindEvent marks the publisher registered after this
        // call.
        return true;
    }

    @Override
    protected boolean unregisterCallback(short channel, GroupOppositeController.OnGroupOppositeChangeListener callback) {
        IMClient.getInstance().unregisterGroupOppositeChangeListener(channel, callback);
        // Always true, so the publisher is marked unregistered once its last container unbinds.
        return true;
    }
}
