/*
 * Throttles camera-change handling. It never processes while the user is operating the map, always
 * processes in overview, and otherwise processes at most once per second.
 */
package com.meituan.sankuai.navisdk_ui.map.suggest;

import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;

public class CameraChangeFilter {

    private long lastChangeTime = -1;
    private final static long MIN_CHANGE_INTERVAL_MS = 1000;

    public boolean shouldProcess(BaseNaviAgent naviControlAgent) {
        // A null agent is never throttled.
        if (naviControlAgent == null) {
            return true;
        }
        // 当正在处于拖拽状态时
        if (naviControlAgent.getStateMachineAdapter().isOperating()) {
            return false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        //不跟随状态，不限频
        if (!(!naviControlAgent.getStateMachineAdapter().isOperating() && !naviControlAgent.getStateMachineAdapter().isOverview())) {
            lastChangeTime = currentTimeMillis;
            return true;
        }
        //跟随状态，限频
        if (currentTimeMillis - lastChangeTime > MIN_CHANGE_INTERVAL_MS) {
            lastChangeTime = currentTimeMillis;
            return true;
        }
        return false;
    }

}
