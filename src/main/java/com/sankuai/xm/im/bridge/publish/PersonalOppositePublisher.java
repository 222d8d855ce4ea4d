/*
 * Bridges one-to-one opposite-change notifications for one channel to frontends under
 * dxsdk.personOpposite. Both registration and removal go through the IM client with the
 * publisher's channel.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.IProtoEventResult;
import com.sankuai.xm.im.bridge.business.proto.im.EventLogicUtil;
import com.sankuai.xm.im.message.opposite.OppositeController;

public class PersonalOppositePublisher extends BridgePublisher<OppositeController.OnOppositeChangeListener> {

    public PersonalOppositePublisher(short channel) {
        // Called from PublisherRepo.createPublisher with the requested channel.
        super("dxsdk.personOpposite", channel);
    }

    @Override
    protected OppositeController.OnOppositeChangeListener createCallback(IProtoEventResult result) {
        return EventLogicUtil.personOppositeListener(result);
    }

    @Override
    protected boolean registerCallback(short channel, OppositeController.OnOppositeChangeListener callback) {
        IMClient.getInstance().registerOppositeChangeListener(channel, callback);
        // Unconditionally reports success, so the publisher counts as registered after this call.
        return true;
    }

    @Override
    protected boolean unregisterCallback(short channel, OppositeController.OnOppositeChangeListener callback) {
        IMClient.getInstance().unregisterOppositeChangeListener(channel, callback);
        // Always true, so the registered flag clears once the last container unbinds.
        return true;
    }
}
