/*
 * Callback pair that reports either a JSON result or an error code with a reason.
 */
package com.sankuai.xm.im.bridge.base.bridge_impl.proto_result;

import org.json.JSONObject;

public interface IProtoMethodResult {
    void onSuccess(JSONObject jsonObject);
    void onFailure(int code, String reason);
}
