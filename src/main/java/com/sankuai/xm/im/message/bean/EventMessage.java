/*
 * Generic event message that carries an event type string and content string, both defaulting to
 * empty. The constructor sets message type 12, which CancelMessage also inherits.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 事件消息，用于传递事件
 *
 */
public class EventMessage extends IMMessage {
    // 事件类型
    private String eventType = "";
    // 事件内容
    private String eventContent = "";

    public EventMessage() {
        super();
        this.setMsgType(12);
    }

    @Override
    public void copyTo(IMMessage newMsg) {
        // Base fields first, then both event strings when the target is an EventMessage.
        super.copyTo(newMsg);
        if (!(newMsg instanceof EventMessage)) {
            return;
        }

        EventMessage msg = (EventMessage)newMsg;
        msg.eventType = eventType;
        msg.eventContent = eventContent;
    }

    public String getEventContent() {
        return eventContent;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventContent(String eventContent) {
        this.eventContent = eventContent;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
}
