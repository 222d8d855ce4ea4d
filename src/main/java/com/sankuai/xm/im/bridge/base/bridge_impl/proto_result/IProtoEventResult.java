package com.sankuai.xm.im.bridge.base.bridge_impl.proto_result;

import org.json.JSONObject;

/**
 * Where an SDK event goes as JSON: each call publishes one event.
 */
public interface IProtoEventResult {
    void publish(JSONObject result);
}
