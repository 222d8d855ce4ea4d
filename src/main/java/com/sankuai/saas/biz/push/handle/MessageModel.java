/*
 * Mutable description of a received push message that is handed to ReportManager with each
 * outcome: its content, numeric type, source and id.
 */
package com.sankuai.saas.biz.push.handle;

import androidx.annotation.Nullable;

public class MessageModel {
    @Nullable
    private String content;
    private int type;
    private String source;
    private long msgId;

    public long getMsgId() {
        return this.msgId;
    }

    @Nullable
    public String getContent() {
        return this.content;
    }

    public int getType() {
        return this.type;
    }

    public String getSource() {
        return source;
    }

    /**
     * A msgId of 0, the field default, counts as no id, so a message whose real id is 0 reads as
     * having none.
     */
    public boolean hasMsgId() {
        return this.msgId != 0;
    }

    public void setMsgId(final long msgId) {
        this.msgId = msgId;
    }

    public void setContent(@Nullable final String content) {
        this.content = content;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public void setSource(final String source) {
        this.source = source;
    }
}
