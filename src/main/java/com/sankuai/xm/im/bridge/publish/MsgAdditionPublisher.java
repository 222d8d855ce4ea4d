/*
 * Bridges message-addition updates for one channel to frontends under dxsdk.msgAddition. The
 * listener is attached to and detached from the MsgAdditionService found through ServiceManager,
 * keyed by the publisher's channel.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.IProtoEventResult;
import com.sankuai.xm.im.bridge.business.proto.im.EventLogicUtil;
import com.sankuai.xm.im.message.api.MsgAdditionService;

public class MsgAdditionPublisher extends BridgePublisher<MsgAdditionService.MsgAdditionListener> {

    public MsgAdditionPublisher(short channel) {
        // A channel of NO_CHANNEL omits channelId from envelopes; any other value is included.
        super("dxsdk.msgAddition", channel);
    }

    @Override
    protected MsgAdditionService.MsgAdditionListener createCallback(IProtoEventResult result) {
        return EventLogicUtil.msgAdditionListener(result);
    }

    @Override
    protected boolean registerCallback(short channel, MsgAdditionService.MsgAdditionListener callback) {
        // The service is looked up on every call rather than cached, and success is reported
        // unconditionally.
        ServiceManager.getService(MsgAdditionService.class).addListener(channel, callback);
        return true;
    }

    @Override
    protected boolean unregisterCallback(short channel, MsgAdditionService.MsgAdditionListener callback) {
        ServiceManager.getService(MsgAdditionService.class).removeListener(channel, callback);
        // Always true, which clears the registered flag in unbindEvent.
        return true;
    }
}
