/*
 * Single-method callback contract: onAppear receives a JSONObject of info.
 */
package com.dianping.gcmrnmodule.protocols;

import org.json.JSONObject;

public interface MRNModuleBaseWrapperViewOnAppearProtocol {
    void onAppear(JSONObject info);
}
