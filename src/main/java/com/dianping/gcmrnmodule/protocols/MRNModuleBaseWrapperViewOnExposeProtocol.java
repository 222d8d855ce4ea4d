/*
 * Single-method callback contract: onExpose receives a JSONObject of info.
 */
package com.dianping.gcmrnmodule.protocols;

import org.json.JSONObject;

public interface MRNModuleBaseWrapperViewOnExposeProtocol {
    void onExpose(JSONObject info);
}
