package com.sankuai.xm.imui;

import com.sankuai.xm.im.session.SessionId;

/**
 * Which chat the UI has open, if any.
 */
public class SessionCenter {
    private static final SessionCenter INSTANCE = new SessionCenter();

    private volatile SessionId currentSessionId;

    public static SessionCenter getInstance() {
        return INSTANCE;
    }

    public SessionId getCurrentSessionId() {
        return currentSessionId;
    }

    public void enterSession(SessionId sessionId) {
        currentSessionId = sessionId;
    }

    /**
     * Leaves only the given chat, so a later chat that is already open stays current.
     */
    public void leaveSession(SessionId sessionId) {
        if (sessionId != null && sessionId.equals(currentSessionId)) {
            currentSessionId = null;
        }
    }
}
