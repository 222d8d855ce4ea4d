package com.sankuai.xm.im.session.listener;

import com.sankuai.xm.im.session.SessionId;

import org.json.JSONObject;

import java.util.Map;

/**
 * The extensions of some sessions changed: each session's new extension object.
 */
public class SessionExtensionEvent {
    private final Map<SessionId, JSONObject> data;

    public SessionExtensionEvent(Map<SessionId, JSONObject> data) {
        this.data = data;
    }

    public Map<SessionId, JSONObject> getData() {
        return data;
    }
}
