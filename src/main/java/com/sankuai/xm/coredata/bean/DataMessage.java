package com.sankuai.xm.coredata.bean;

/**
 * A data message of the long connection: a business's bytes (appId) to or from a peer, under its
 * own uuid.
 */
public class DataMessage {
    private String msgUuid;
    private int appId;
    private String peer;
    private byte[] data;

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    /**
     * The uid or tag the message goes to or came from.
     */
    public String getPeer() {
        return peer;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
