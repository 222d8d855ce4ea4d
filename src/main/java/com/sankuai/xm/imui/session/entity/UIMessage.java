package com.sankuai.xm.imui.session.entity;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;

/**
 * A message as the chat page shows it: the IM message it wraps, handed to the page's adapters,
 * side views and the opposite logic that picks the latest message.
 */
public class UIMessage<T extends IMMessage> {
    private final T message;
    private int progress;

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

    public String getUuid() {
        return message.getMsgUuid();
    }

    /**
     * How its sending stands, as the chat draws it: 2 while it goes out, 3 when it failed, else 1.
     */
    public int getSendStatus() {
        switch (message.getMsgStatus()) {
            case IMClient.STATUS_SENDING:
                return 2;
            case IMClient.STATUS_SEND_FAILED:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * How far its file's upload or download is, in percent.
     */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
