/*
 * Single-method callback contract: onDisappear receives a JSONObject of info.
 */
package com.dianping.gcmrnmodule.protocols;

import org.json.JSONObject;

public interface MRNModuleBaseWrapperViewOnDisappearProtocol {
    void onDisappear(JSONObject info);
}
