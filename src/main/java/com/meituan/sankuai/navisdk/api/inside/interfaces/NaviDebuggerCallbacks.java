/*
 * Static helpers for the debug flag and map zoom events; both bodies are empty, so calls do
 * nothing and a null listener is accepted.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

import com.meituan.sankuai.map.navi.naviengine.model.AutoMapZoom;

/**
 * 调试监听回调的默认空实现。
 */
public final class NaviDebuggerCallbacks {

    public static void notifyDebugFlagChanged(INavigateDebuggerListener listener, boolean enable) {
    }

    public static void notifyMapZoomChanged(INavigateDebuggerListener listener, AutoMapZoom autoMapZoom) {
    }
}
