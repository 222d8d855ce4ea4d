/*
 * Single-method callback contract: onSelect receives a JSONObject of info.
 */
package com.dianping.gcmrnmodule.protocols;

import org.json.JSONObject;

public interface MRNModuleBaseWrapperViewOnSelectProtocol {
    void onSelect(JSONObject info);
}
