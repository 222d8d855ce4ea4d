/*
 * Subscribes the calling container to a named event on a channel. It reads "action" and
 * "channelId" from the params, finds or creates the publisher for that pair, binds the container
 * under an id derived from container, event and channel, and answers with that id as "idIMEvent".
 * A repeated request answers with the id without binding again. A publisher is stored in
 * PublisherRepo only when this call created it and it reports itself registered after binding.
 */
package com.sankuai.xm.im.bridge.handler;

import com.sankuai.xm.base.util.HashUtils;
import com.sankuai.xm.base.util.TextUtils;
import com.sankuai.xm.im.bridge.base.util.BridgeLog;
import com.sankuai.xm.im.bridge.publish.BridgePublisher;
import com.sankuai.xm.im.bridge.publish.PublisherRepo;
import com.sankuai.xm.im.utils.IMLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterEventHandler extends IMBridgeHandler {

    private String eventName;

    private void reportEventId(String eventId) {
        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put("idIMEvent", eventId);
            reportSuccess(resultObj);
        } catch (JSONException e) {
            reportError(-1, "exception: " + e.getMessage());
        }
    }

    @Override
    public void handle() {
        if (getParams() == null) {
            reportError(10009, "params is null.");
            return;
        }

        String event = getParams().optString("action", "");
        if (TextUtils.isEmpty(event)) {
            reportError(10009, "event is null.");
            return;
        }
        this.eventName = event;

        // A missing channelId becomes -1; values outside the short range wrap, so 70000 becomes
        // 4464.
        short channel = (short) getParams().optInt("channelId", -1);
        IMLog.logDebug(
                "RegisterEventJsHandler::handle event: %s, channel: %s.", event, channel);
        BridgePublisher publisher = PublisherRepo.getPublisher(event, channel);
        boolean firstSubscript = false;
        if (publisher == null) {
            publisher = PublisherRepo.createPublisher(event, channel);
            firstSubscript = true;
            BridgeLog.logWarn("RegisterEventJsHandler::handle::create a new publisher, event %s.",
                    event);
        }

        if (publisher != null) {
            // The hashed text is the container's cache key followed by the event and channel, e.g.
            // the key then "chat" then "3", so a repeat request from the same container hashes the
            // same text, which isEventBound then detects.
            final String eventId =
                    HashUtils.hash(getFrontendContainer().getCacheKey() + event + channel);
            if (publisher.isEventBound(getFrontendContainer(), eventId)) {
                BridgeLog.logVerbose(
                        "RegisterEventJsHandler::handle::event %s has already been subscript for channel %d",
                        event, channel);
            } else {
                // bindEvent runs as an argument of this log call, so any edit to the log must keep
                // the call.
                BridgeLog.logWarn(
                        "RegisterEventJsHandler::handle::publisher bindEvent, event: %s, result :%s.",
                        event, publisher.bindEvent(getFrontendContainer(), eventId));
                if (publisher.isRegistered() && firstSubscript) {
                    BridgeLog.logWarn(
                            "RegisterEventJsHandler::handle::store publisher into repo, event: %s.",
                            event);
                    PublisherRepo.registerPublisher(event, channel, publisher);
                }
            }

            reportEventId(eventId);
        } else {
            BridgeLog.logVerbose(
                    "RegisterEventJsHandler::handle:: unknown event %s for channel %d", event,
                    channel);
            reportError(-1, "unknown event " + event);
        }
    }

    public String getEventName() {
        return eventName;
    }
}
