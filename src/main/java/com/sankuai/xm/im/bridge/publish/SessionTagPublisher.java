/*
 * Turns a session-tag service's add and remove callbacks for one channel into
 * dxsdk.specialTagChange bridge events. createCallback builds a listener tied to one result sink;
 * each callback flattens the map of per-session tag lists into tags keyed by SessionId and
 * publishes them through ProtoUtil.specialTagsToJson. registerCallback and unregisterCallback look
 * the service up on every call and return false when ServiceManager has none.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.IProtoEventResult;
import com.sankuai.xm.im.bridge.base.util.BridgeLog;
import com.sankuai.xm.im.bridge.business.proto.im.ProtoUtil;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.imextra.service.chatpresent.SessionMsgSpecialTag;
import com.sankuai.xm.imextra.service.chatpresent.SessionPresentService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Publishes the special tags (e.g. @-mentions) added to or removed from sessions of a channel, as
 * {status: "add" | "remove", specialTags}. Without a session tag service nothing is registered.
 */
public class SessionTagPublisher extends BridgePublisher<SessionPresentService.Listener> {

    public SessionTagPublisher(short channel) {
        super("dxsdk.specialTagChange", channel);
    }

    @Override
    protected SessionPresentService.Listener createCallback(final IProtoEventResult result) {
        return new SessionPresentService.Listener() {
            @Override
            public void onTagsAdded(Map<Session, List<SessionMsgSpecialTag<Session>>> tags) {
                publish(result, "add", tags);
            }

            @Override
            public void onTagsRemoved(Map<Session, List<SessionMsgSpecialTag<Session>>> tags) {
                publish(result, "remove", tags);
            }
        };
    }

    private static void publish(IProtoEventResult result, String status, Map<Session, List<SessionMsgSpecialTag<Session>>> tags) {
        try {
            // The map keys are not used: each tag's own session supplies its SessionId, and the
            // tags of all sessions go into one flat list in the map's iteration order.
            List<SessionMsgSpecialTag<SessionId>> all = new ArrayList<>();
            for (List<SessionMsgSpecialTag<Session>> list : tags.values()) {
                for (SessionMsgSpecialTag<Session> tag : list) {
                    all.add(new SessionMsgSpecialTag<>(tag.getSession().getSessionId(), tag.getTag()));
                }
            }
            JSONObject event = new JSONObject();
            event.put("status", status);
            event.put("specialTags", ProtoUtil.specialTagsToJson(all));
            result.publish(event);
        } catch (Throwable e) {
            BridgeLog.logDebug("specialTagChange exception:" + e);
        }
    }

    @Override
    protected boolean registerCallback(short channel, SessionPresentService.Listener callback) {
        SessionPresentService service = ServiceManager.getService(SessionPresentService.class);
        if (service == null) {
            return false;
        }
        service.registerListener(channel, callback);
        return true;
    }

    @Override
    protected boolean unregisterCallback(short channel, SessionPresentService.Listener callback) {
        // The service is fetched again here, so a service that was present at registration but is
        // gone now makes this return false without unregistering.
        SessionPresentService service = ServiceManager.getService(SessionPresentService.class);
        if (service == null) {
            return false;
        }
        service.unregisterListener(channel, callback);
        return true;
    }
}
