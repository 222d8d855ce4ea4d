package com.sankuai.xm.im.session.entry;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.vcard.VCardController;

/**
 * One conversation of the session list: its last message and how many received messages are
 * still unread.
 */
public class Session {
    private IMMessage message;
    private String msgUuid = "";
    private int unRead;

    public IMMessage getMessage() {
        return message;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
        if (message != null) {
            this.msgUuid = message.getMsgUuid();
        }
    }

    /**
     * The uuid of the session's last message.
     */
    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public int getUnRead() {
        return unRead;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }

    /**
     * Takes the other session's message, last message uuid and unread count.
     */
    public void copyFrom(Session other) {
        this.message = other.message;
        this.msgUuid = other.msgUuid;
        this.unRead = other.unRead;
    }

    public SessionId getSessionId() {
        return message == null ? null : SessionId.fromMessage(message);
    }

    /**
     * The profile type of the peer: 1 user, 2 group, 3 public account.
     */
    public int getSessionType() {
        return message == null ? 0 : VCardController.toVCardType(message.getCategory());
    }
}
