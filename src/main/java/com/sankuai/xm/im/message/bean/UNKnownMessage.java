package com.sankuai.xm.im.message.bean;

/**
 * A message that the chat can't render, standing in for the original it wraps.
 */
public class UNKnownMessage extends IMMessage {
    private IMMessage originalMessage;

    public void setOriginalMessage(IMMessage originalMessage) {
        this.originalMessage = originalMessage;
    }
}
