/*
 * Holds the map orientation mode as one of three integer constants and tells registered listeners
 * about changes. The mode is only written through the package-private setMode. setMode drops
 * values outside the three constants and notifies only when the caller asks. Each notification
 * builds a fresh CarHeadSnapshot carrying the current mode. Static helpers give a display name for
 * a mode and step a mode to the next one in a fixed cycle.
 */
package com.meituan.sankuai.navisdk.state.adapter;

import com.meituan.sankuai.navisdk.state.data.CarHeadSnapshot;
import com.meituan.sankuai.navisdk.utils.NaviLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class OrientationAdapter {

    /**
     * 路线向上模式
     */
    public static final int MODE_ROUTE_UP = 0;


    /**
     * 正北向上模式
     */
    public static final int MODE_NORTH_UP = 1;

    /**
     * 车头向上模式
     */
    public static final int MODE_HEAD_UP = 2;

    /**
     * 当前默认路线向上模式
     */
    private volatile int mode = MODE_ROUTE_UP;

    /**
     * Plain list: listeners are called in insertion order, and a listener added twice is called
     * twice. Removal drops one occurrence.
     */
    private final List<StateMachineAdapter.OnOrientationChangeListener> listeners = new ArrayList<>();

    private void notifyListeners() {
        CarHeadSnapshot carHeadSnapshot = new CarHeadSnapshot();
        // The snapshot carries the current mode integer, set through setHeading.
        carHeadSnapshot.setHeading(getMode());
        for (StateMachineAdapter.OnOrientationChangeListener l : listeners) {
            if (l == null) continue;
            l.onOrientationChanged(carHeadSnapshot);
        }
    }



    void setMode(@NavigationViewMode int mode, boolean needNotify) {
        // A rejected value leaves the mode alone and notifies nobody, even when needNotify is
        // true.
        if (mode != MODE_ROUTE_UP && mode != MODE_NORTH_UP && mode != MODE_HEAD_UP) {
            return;
        }
        this.mode = mode;
        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("NAVI_MACHINE", "NavigationViewMode : " + (mode == 0 ? "路线向上" : mode == 1 ? "正北向上" : "视角跟随") + " needNotify : " +needNotify);
        }
        if (needNotify){
            notifyListeners();
        }
    }

    /**
     * 获取模式对应中文
     */
    public static String getModeName(@NavigationViewMode int mode) {
        switch (mode) {
            case MODE_ROUTE_UP:
                return "路线向上";
            case MODE_NORTH_UP:
                return "正北向上";
            case MODE_HEAD_UP:
                return "视角跟随";
            default:
                return "";
        }
    }

    /**
     * 从old mode转换为新mode
     */
    public static @NavigationViewMode
    int convertMode(final int mode) {
        // Steps 0 to 1 and 1 to 2; 2 or any unknown value goes back to 0. For example,
        // convertMode(2) gives MODE_ROUTE_UP.
        switch (mode) {
            case MODE_ROUTE_UP: // 0 -> 1
                return OrientationAdapter.MODE_NORTH_UP;
            case MODE_NORTH_UP: // 1 -> 2
                return OrientationAdapter.MODE_HEAD_UP;
        }
        return OrientationAdapter.MODE_ROUTE_UP;
    }

    public void addListener(StateMachineAdapter.OnOrientationChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 获取当前模式
     */
    public int getMode() {
        return mode;
    }


    /**
     * 视图导向视角跟随模式
     */
    public boolean isHeadUp() {
        return mode == MODE_HEAD_UP;
    }

    /**
     * 视图处于是否是正北向上模式
     */
    public boolean isNorthUp() {
        return mode == MODE_NORTH_UP;
    }

    /**
     * 视图处于是否是路线向上模式
     */
    public boolean isRouteUp() {
        return mode == MODE_ROUTE_UP;
    }


    public boolean removeListener(StateMachineAdapter.OnOrientationChangeListener listener) {
        if (listener != null) {
            return listeners.remove(listener);
        }
        return false;
    }

    /**
     * Source-only marker for ints meant to be one of the three mode constants; it performs no
     * check of its own.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NavigationViewMode {
    }
}
