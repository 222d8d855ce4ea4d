/*
 * Single-method callback contract: onHoverStatusChanged receives a JSONObject of info.
 */
package com.dianping.gcmrnmodule.protocols;

import org.json.JSONObject;

public interface MRNModuleBaseWrapperViewOnHoverStatusChangedProtocol {
    void onHoverStatusChanged(JSONObject info);
}
