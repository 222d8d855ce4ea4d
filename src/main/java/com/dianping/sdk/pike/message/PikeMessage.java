/*
 * Shared base for sent, received and rrpc messages, holding a tag and a message id. Both fields
 * are marked @Expose, so Gson serialization restricted to exposed fields includes them.
 */
package com.dianping.sdk.pike.message;

import com.google.gson.annotations.Expose;

/**
 * 发送和接收的message都是这个类的子类，共性抽象放这里
 */

public abstract class PikeMessage {

    @Expose
    private String tag;

    @Expose
    private String messageId;

    public String getTag() {
        return tag;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

}
