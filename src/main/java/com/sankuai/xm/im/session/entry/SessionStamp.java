package com.sankuai.xm.im.session.entry;

/** How far a chat's stored messages go: the highest message id of the chat. */
public class SessionStamp {
    private final long maxMsgId;

    public SessionStamp(long maxMsgId) {
        this.maxMsgId = maxMsgId;
    }

    public long getMaxMsgId() {
        return maxMsgId;
    }
}
