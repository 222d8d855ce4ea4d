/*
 * Callback that EngineTypeHelper.addListener invokes with the fields of each engine-type change
 * event.
 */
package com.meituan.sankuai.navisdk_ui.guide.enginetype;

import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;

public interface EngineTypeListener {
    void onEngineTypeChanged(boolean initial, NaviRouteMode currentMode, NaviRouteMode previousMode);
}
