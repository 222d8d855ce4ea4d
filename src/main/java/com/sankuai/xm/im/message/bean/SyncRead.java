package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.session.SessionId;

/**
 * How far a session has been read: on this device (lsts) and as the server knows it from the
 * account's other devices (rsts), both message timestamps.
 */
public class SyncRead {
    private SessionId sessionId;
    private long lsts;
    private long rsts;

    public SyncRead(SessionId sessionId, long lsts, long rsts) {
        this.sessionId = sessionId;
        this.lsts = lsts;
        this.rsts = rsts;
    }

    public SessionId getSessionId() {
        return sessionId;
    }

    public long getLsts() {
        return lsts;
    }

    public long getRsts() {
        return rsts;
    }
}
