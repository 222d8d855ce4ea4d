/*
 * Event payload for a received socket message, holding its content and type.
 */
package com.meituan.msi.api.websocket;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class OnMessageEvent {
    public String data;
    public String type;

    OnMessageEvent() {}
}
