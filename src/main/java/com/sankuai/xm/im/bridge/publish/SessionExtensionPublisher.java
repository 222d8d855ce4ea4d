/*
 * Bridges session extension changes to frontends under dxsdk.sessionExtensionChange through the
 * event service from ServiceManager. The callback subscribes to SessionExtensionEvent filtered by
 * the publisher's channel and is later unsubscribed from that event type.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.base.callback.OnEventListener;
import com.sankuai.xm.base.service.EventService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.IProtoEventResult;
import com.sankuai.xm.im.bridge.business.proto.im.EventLogicUtil;
import com.sankuai.xm.im.session.listener.SessionExtensionEvent;

public class SessionExtensionPublisher extends BridgePublisher<OnEventListener<SessionExtensionEvent>> {

    public SessionExtensionPublisher(short channel) {
        // NO_CHANNEL here drops channelId from envelopes; any other channel is included and also
        // used as the subscription filter.
        super("dxsdk.sessionExtensionChange", channel);
    }

    @Override
    protected OnEventListener<SessionExtensionEvent> createCallback(IProtoEventResult result) {
        return EventLogicUtil.sessionExtensionListener(result);
    }

    @Override
    protected boolean registerCallback(short channel, OnEventListener<SessionExtensionEvent> callback) {
        // Subscribes with withChannel(channel), so only events for this publisher's channel reach
        // the callback; success is reported unconditionally.
        ServiceManager.getService(EventService.class).ofEvent(SessionExtensionEvent.class)
                .withChannel(channel).subscribe(callback);
        return true;
    }

    @Override
    protected boolean unregisterCallback(short channel, OnEventListener<SessionExtensionEvent> callback) {
        // Unsubscribes the callback from the SessionExtensionEvent stream without passing a
        // channel.
        ServiceManager.getService(EventService.class).ofEvent(SessionExtensionEvent.class)
                .unsubscribe(callback);
        // Returns true, so unbindEvent clears the registered flag after the last container
        // unbinds.
        return true;
    }
}
