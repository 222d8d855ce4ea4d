/*
 * Outgoing message that the app builds; it carries a topic, payload, deadline, an ack flag and a
 * retry flag. Its id comes from the shared generator at construction. The overridden setMessageId
 * never stores a value, so only the framework can replace the id, through renewMessageId.
 */
package com.dianping.sdk.pike.message;

import com.dianping.sdk.pike.PikeCoreConfig;

/**
 * app层可变消息对象
 */
public class PikeSendMessage extends PikeMessage {

    private String topic;

    private byte[] payload;

    private long deadline;

    private boolean needAck;

    /**
     * Whether a failed send is retried; on unless the sender turns it off.
     */
    private boolean retryEnable = true;

    public PikeSendMessage() {
        // This bypasses the overridden setter, which would discard the id.
        super.setMessageId(MessageIdGenerator.getInstance().nextMessageId());
    }

    /**
     * 重写该方法，使messageId只能由框架内部来设置
     */
    @Override
    public void setMessageId(String messageId) {
        // In non-strict mode the call silently does nothing, so the generated id stays in place.
        if(PikeCoreConfig.isStrictMode()) {
            throw new IllegalArgumentException("message id not support to set by biz.");
        }
    }

    @Deprecated
    public void renewMessageId() {
        // Draws a fresh id from the generator, which moves its counter forward.
        super.setMessageId(MessageIdGenerator.getInstance().nextMessageId());
    }

    public String getTopic() {
        return topic;
    }

    public byte[] getPayload() {
        return payload;
    }

    public long getDeadline() {
        return deadline;
    }

    public boolean isNeedAck() {
        return needAck;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setNeedAck(boolean needAck) {
        this.needAck = needAck;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public boolean isRetryEnable() {
        return retryEnable;
    }

    public void setRetryEnable(boolean retryEnable) {
        this.retryEnable = retryEnable;
    }
}
