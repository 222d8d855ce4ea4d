package com.sankuai.xm.im.cache.bean;

import com.sankuai.xm.im.session.SessionId;

/**
 * The IM server's read state of one chat: the account has read the chat's messages up to the
 * read stamp (a message time).
 */
public class DBSyncRead {
    private SessionId sessionId;
    private long readStamp;

    public DBSyncRead(SessionId sessionId, long readStamp) {
        this.sessionId = sessionId;
        this.readStamp = readStamp;
    }

    public SessionId getSessionId() {
        return sessionId;
    }

    public long getReadStamp() {
        return readStamp;
    }
}
