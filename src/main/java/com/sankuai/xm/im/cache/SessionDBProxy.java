package com.sankuai.xm.im.cache;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.bean.DBSession;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;

/**
 * The signed-in account's stored sessions: a session is the newest message of a chat that is not
 * taken off the session list.
 */
public class SessionDBProxy {
    private final MessageDBProxy messages;

    SessionDBProxy(MessageDBProxy messages) {
        this.messages = messages;
    }

    /** The stored session of the chat, or null when it has none. */
    public void get(SessionId sessionId, Callback<DBSession> callback) {
        DBSession found = null;
        for (Session session : messages.querySessions(IMClient.getInstance().getUid(), (short) -1)) {
            if (sessionId.equals(session.getSessionId())) {
                found = new DBSession();
                found.copyFrom(session);
                break;
            }
        }
        callback.onSuccess(found);
    }

    /** Takes the chat off the session list up to its newest stored message. */
    public Result deleteSession(SessionId sessionId) {
        long uid = IMClient.getInstance().getUid();
        IMMessage last = messages.queryLast(uid, sessionId);
        if (last != null) {
            messages.hideSession(uid, sessionId.toKeyString(), last.getSts());
        }
        return new Result(true);
    }

    /** The outcome of a write. */
    public static class Result {
        private final boolean success;

        Result(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
