/*
 * Handles a bridge request to stop receiving an event: it reads action and idIMEvent from the
 * params, finds the publisher kept for that action and channel, and unbinds this container's id.
 * Once nothing is registered on the publisher, it is removed from the repo. Missing params or
 * fields report 10009; an unknown publisher or a failed unbind reports -1.
 */
package com.sankuai.xm.im.bridge.handler;

import com.sankuai.xm.base.util.TextUtils;
import com.sankuai.xm.im.bridge.base.util.BridgeLog;
import com.sankuai.xm.im.bridge.publish.BridgePublisher;
import com.sankuai.xm.im.bridge.publish.PublisherRepo;

import org.json.JSONObject;

/**
 * Unbinds the calling container from the event that RegisterEventHandler bound (its idIMEvent);
 * a publisher that no container listens to any more leaves the repo.
 */
public class UnregisterEventHandler extends IMBridgeHandler {

    @Override
    public void handle() {
        if (getParams() == null) {
            reportError(10009, "params is null.");
            return;
        }
        String event = getParams().optString("action", "");
        String eventId = getParams().optString("idIMEvent", "");
        if (TextUtils.isEmpty(event) || TextUtils.isEmpty(eventId)) {
            reportError(10009, "action or idIMEvent is null.");
            return;
        }
        // channelId defaults to -1 when absent. The repo looks publishers up by event and channel
        // together, so the channel has to match the one used when registering.
        short channel = (short) getParams().optInt("channelId", -1);
        BridgePublisher publisher = PublisherRepo.getPublisher(event, channel);
        if (publisher == null || !publisher.unbindEvent(getFrontendContainer(), eventId)) {
            BridgeLog.logWarn("UnregisterEventJsHandler::handle::event %s not bound for channel %d", event, channel);
            reportError(-1, "event not registered " + event);
            return;
        }
        if (!publisher.isRegistered()) {
            PublisherRepo.removePublisher(event, channel);
        }
        reportSuccess(new JSONObject());
    }
}
