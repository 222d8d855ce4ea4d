/*
 * Receives native log text forwarded by LocateEngineJni.onLogCallback.
 */
package com.meituan.sankuai.map.navi.naviengine;

public interface LocateModeObserver {
    void onLog(String logContent);
}
