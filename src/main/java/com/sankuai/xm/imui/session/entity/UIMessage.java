package com.sankuai.xm.imui.session.entity;

import com.sankuai.xm.im.message.bean.IMMessage;

/**
 * A message as the chat page shows it: the IM message it wraps, handed to the page's adapters,
 * side views and the opposite logic that picks the latest message.
 */
public class UIMessage<T extends IMMessage> {
    private final T message;

    public UIMessage(T message) {
        this.message = message;
    }

    public T getMessage() {
        return message;
    }

    /**
     * The server's time of the message, or the client's while the server has not stamped it.
     */
    public long getTimestamp() {
        return message.getSts() > 0 ? message.getSts() : message.getCts();
    }
}
