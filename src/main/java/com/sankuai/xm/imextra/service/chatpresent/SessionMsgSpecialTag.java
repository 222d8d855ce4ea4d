package com.sankuai.xm.imextra.service.chatpresent;

/**
 * A special mark that a message sets on its session in the session list (for example an
 * @-mention), keyed by T: the session or its id.
 */
public class SessionMsgSpecialTag<T> {
    private final T session;
    private final String tag;

    public SessionMsgSpecialTag(T session, String tag) {
        this.session = session;
        this.tag = tag;
    }

    public T getSession() {
        return session;
    }

    public String getTag() {
        return tag;
    }
}
