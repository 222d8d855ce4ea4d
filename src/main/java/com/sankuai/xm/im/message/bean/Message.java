/*
 * Holds a message's routing and status fields, each read and written through its own getter and
 * setter. copyRouteTo is the one method that copies them, and IMMessage.copyTo calls it before
 * subclasses add their own fields. The String fields start as empty strings rather than null, so
 * readers see "" until a setter stores something else, possibly null.
 */
package com.sankuai.xm.im.message.bean;

/**
 * The routing part of every message: who sent it to which chat, in which channel, and where it
 * stands (status, client and server time).
 */
public class Message {
    // 消息类型
    private int msgType;
    // 消息唯一标识（客户端生成）
    private String msgUuid = "";
    // 服务端消息id，发送成功后才有
    private long msgId;
    /**
     * IMMessage.setSessionId fills chatId and peerUid from one SessionId, together with category,
     * peerAppId, channel and sid.
     */
    private long chatId;
    private long peerUid;
    private long fromUid;
    private long toUid;
    private int category;
    private short channel;
    private short peerAppId;
    // 发送的应用id
    private short toAppId;
    private short fromAppId;
    private int msgStatus;
    /**
     * IMMessage.toJson sends cts as the creation time. SessionDBProxy.deleteSession hides a chat
     * up to the sts of its newest stored message.
     */
    private long cts;
    private long sts;
    private String sid = "";
    private String fromName = "";
    private String groupName = "";
    /**
     * IMMessage.toJson leaves out an empty or null extension.
     */
    private String extension = "";
    private long fromPubId;
    private String fromPubName = "";
    private byte msgSource;
    // 消息方向：1 收到的，2 自己发出的
    private int direction;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public short getToAppId() {
        return toAppId;
    }

    public void setToAppId(short toAppId) {
        this.toAppId = toAppId;
    }

    /** The fields that identify the message, for logs. */
    public String keyParamToString() {
        // Only identifying fields are printed. Names, extension and uids other than the chat id
        // stay out of log lines.
        return "uuid=" + msgUuid + ", mid=" + msgId + ", type=" + msgType + ", category=" + category
                + ", chatId=" + chatId + ", channel=" + channel + ", sts=" + sts;
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public long getPeerUid() {
        return peerUid;
    }

    public void setPeerUid(long peerUid) {
        this.peerUid = peerUid;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    public short getPeerAppId() {
        return peerAppId;
    }

    public void setPeerAppId(short peerAppId) {
        this.peerAppId = peerAppId;
    }

    public short getFromAppId() {
        return fromAppId;
    }

    public void setFromAppId(short fromAppId) {
        this.fromAppId = fromAppId;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public String getSID() {
        return sid;
    }

    /**
     * This accepts null, and getSID would then return null instead of the empty default.
     */
    public void setSID(String sid) {
        this.sid = sid;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getFromPubId() {
        return fromPubId;
    }

    public void setFromPubId(long fromPubId) {
        this.fromPubId = fromPubId;
    }

    public String getFromPubName() {
        return fromPubName;
    }

    public void setFromPubName(String fromPubName) {
        this.fromPubName = fromPubName;
    }

    public byte getMsgSource() {
        return msgSource;
    }

    public void setMsgSource(byte msgSource) {
        this.msgSource = msgSource;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * 将路由字段复制到目标消息
     */
    protected void copyRouteTo(Message newMsg) {
        // Every one of the class's 23 fields is copied by direct assignment, bypassing any
        // overridden setter. The copy therefore carries the same uuid, server id, status and times
        // as the source. newMsg must not be null; IMMessage.copyTo checks that before calling
        // this. String fields share their immutable values.
        newMsg.msgType = msgType;
        newMsg.msgUuid = msgUuid;
        newMsg.msgId = msgId;
        newMsg.chatId = chatId;
        newMsg.peerUid = peerUid;
        newMsg.fromUid = fromUid;
        newMsg.toUid = toUid;
        newMsg.category = category;
        newMsg.channel = channel;
        newMsg.peerAppId = peerAppId;
        newMsg.toAppId = toAppId;
        newMsg.fromAppId = fromAppId;
        newMsg.msgStatus = msgStatus;
        newMsg.cts = cts;
        newMsg.sts = sts;
        newMsg.sid = sid;
        newMsg.fromName = fromName;
        newMsg.groupName = groupName;
        newMsg.extension = extension;
        newMsg.fromPubId = fromPubId;
        newMsg.fromPubName = fromPubName;
        newMsg.msgSource = msgSource;
        newMsg.direction = direction;
    }
}
