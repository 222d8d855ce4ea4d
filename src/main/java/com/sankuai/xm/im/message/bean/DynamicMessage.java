/*
 * Dynamic content message with URL, title, content and timestamp, typed 21 by the constructor.
 * Unlike most message beans here, its strings default to null rather than empty, and the timestamp
 * defaults to 0.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 动态消息
 *
 */
public class DynamicMessage extends IMMessage {
    private String url;
    private String title;
    private long timestamp;
    private String content;

    public DynamicMessage() {
        super();
        this.setMsgType(21);
    }

    @Override
    public void copyTo(IMMessage newMsg) {
        super.copyTo(newMsg);
        if (!(newMsg instanceof DynamicMessage)) {
            return;
        }

        // All four fields are copied, and only when the target is a DynamicMessage.
        DynamicMessage msg = (DynamicMessage)newMsg;
        msg.timestamp = timestamp;
        msg.content = content;
        msg.title = title;
        msg.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getContent() {
        return content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
