/*
 * Event payload holding, as a JSON object, the header sent back once a socket connection opens.
 */
package com.meituan.msi.api.websocket;

import com.meituan.msi.annotations.MsiSupport;

import org.json.JSONObject;

@MsiSupport
public class OnSocketOpenEvent {

    /**
     * 连接成功后，服务器返回的 header
     */
    public JSONObject header;

    OnSocketOpenEvent() {}
}
