/*
 * Value passed through AltKeyboardHelper's subject: an event type paired with either one typed
 * character or the whole buffered line.
 */
package com.sankuai.saas.common.util.altkeyboard;

public class AltKeyBoardInput {
    private AltKeyEventEnum eventType;
    private String text;

    public AltKeyBoardInput(AltKeyEventEnum eventType, String text) {
        this.eventType = eventType;
        this.text = text;
    }

    public AltKeyEventEnum getEventType() {
        return this.eventType;
    }

    public String getText() {
        return this.text;
    }
}
