/*
 * Event payload holding, as a JSON object, the header of an opened connection.
 */
package com.meituan.msi.api.websocket;

import com.meituan.msi.annotations.MsiSupport;

import org.json.JSONObject;

@MsiSupport
public class OnOpenEvent {
    public JSONObject header;

    OnOpenEvent() {}
}
