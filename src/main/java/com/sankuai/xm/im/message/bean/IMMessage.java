package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.SessionId;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The base of every IM message: for group messages acted on by an administrator, that
 * administrator's uid.
 */
public class IMMessage extends Message {
    // 群管理员uid，非管理员操作时为0
    private long adminUid;
    // 是否需要回执：收方读后告知发方
    private boolean receipt;

    public long getAdminUid() {
        return adminUid;
    }

    public void setAdminUid(long adminUid) {
        this.adminUid = adminUid;
    }

    public boolean isReceipt() {
        return receipt;
    }

    public void setReceipt(boolean receipt) {
        this.receipt = receipt;
    }

    /**
     * 将当前内容复制到目标消息
     */
    public void copyTo(IMMessage newMsg) {
        if (newMsg == null) {
            return;
        }
        copyRouteTo(newMsg);
        newMsg.adminUid = adminUid;
        newMsg.receipt = receipt;
    }

    /** Points the message at the chat of sessionId. */
    public void setSessionId(SessionId sessionId) {
        setChatId(sessionId.getChatId());
        setPeerUid(sessionId.getPeerUid());
        setCategory(sessionId.getCategory());
        setPeerAppId(sessionId.getPeerAppId());
        setChannel(sessionId.getChannel());
        setSID(sessionId.getSid());
    }

    /**
     * The message as the IM server's HTTP API takes it: its type, creation time, content (as the
     * long connection carries it) and extension; null for a type with no content form.
     */
    public JSONObject toJson() throws JSONException {
        byte[] content = IMClient.encodeContent(this);
        if (content == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("type", getMsgType());
        json.put("cts", getCts());
        json.put("body", new String(content, StandardCharsets.UTF_8));
        if (getExtension() != null && !getExtension().isEmpty()) {
            json.put("extension", getExtension());
        }
        return json;
    }
}
