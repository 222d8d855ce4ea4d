package com.sankuai.xm.im.cache;

import android.content.Context;

/**
 * The IM SDK's local database (the app's SQLite database xm_im.db): the message table and the
 * session, session-stamp and server read-state views over it.
 */
public class DBProxy {
    private static final DBProxy INSTANCE = new DBProxy();

    private MessageDBProxy messageDBProxy;
    private SessionDBProxy sessionDBProxy;
    private SessionStampDBProxy sessionStampDBProxy;
    private SyncReadDBProxy syncReadDBProxy;

    public static DBProxy getInstance() {
        return INSTANCE;
    }

    /** Opens the database for the app; a second call keeps the first. */
    public synchronized void init(Context context) {
        if (messageDBProxy != null) {
            return;
        }
        messageDBProxy = new MessageDBProxy(context);
        sessionDBProxy = new SessionDBProxy(messageDBProxy);
        sessionStampDBProxy = new SessionStampDBProxy(messageDBProxy);
        syncReadDBProxy = new SyncReadDBProxy(messageDBProxy);
    }

    public MessageDBProxy getMessageDBProxy() {
        return messageDBProxy;
    }

    public SessionDBProxy getSessionDBProxy() {
        return sessionDBProxy;
    }

    public SessionStampDBProxy getSessionStampDBProxy() {
        return sessionStampDBProxy;
    }

    public SyncReadDBProxy getSyncReadDBProxy() {
        return syncReadDBProxy;
    }
}
