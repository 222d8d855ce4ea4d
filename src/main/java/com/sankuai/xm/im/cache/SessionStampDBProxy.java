package com.sankuai.xm.im.cache;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.entry.SessionStamp;

/** The stamps of the signed-in account's chats, read off their stored messages. */
public class SessionStampDBProxy {
    private final MessageDBProxy messages;

    SessionStampDBProxy(MessageDBProxy messages) {
        this.messages = messages;
    }

    /** The stamp of the chat of this key, or null when it has no message with an id. */
    public SessionStamp getStamp(String sessionKey) {
        long maxMsgId = messages.queryMaxMsgId(IMClient.getInstance().getUid(), sessionKey);
        return maxMsgId == 0 ? null : new SessionStamp(maxMsgId);
    }
}
