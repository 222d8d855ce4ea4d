/*
 * Text messages: both constructors set type 1, and copyTo passes the text on along with the base
 * fields.
 */
package com.sankuai.xm.im.message.bean;

/**
 * A plain text message (type 1).
 */
public class TextMessage extends IMMessage {
    private String text;

    public TextMessage() {
        super();
        this.setMsgType(1);
    }

    public TextMessage(String text) {
        this();
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void copyTo(IMMessage newMsg) {
        super.copyTo(newMsg);
        // A target of another message kind gets only the base fields, not the text.
        if (newMsg instanceof TextMessage) {
            ((TextMessage) newMsg).text = text;
        }
    }
}
