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

    public T getRawMsg() {
        return message;
    }

    public int getDirection() {
        return message.getDirection();
    }

    public String getNickName() {
        return message.getFromName();
    }

    /**
     * How many receivers have not read the sent message: 0 once its receipt came (read), else 1.
     */
    public int getUnreadCount() {
        return message.getMsgStatus() == IMClient.STATUS_OPPOSITE_READ ? 0 : 1;
    }

    /** The peer's receipt of the sent message: 0 read, else unread. */
    public int getPeerReceiptState() {
        return getUnreadCount();
    }

    /** A group message's receipts: 1 all read, 3 some read, else none; this client gets none. */
    public int getGroupReceiptState() {
        return 0;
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
