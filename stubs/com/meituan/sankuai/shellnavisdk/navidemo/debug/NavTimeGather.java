// Stand-in for the navigation demo shell's timing helper: measures route calculation and navigation start for the debug log.
package com.meituan.sankuai.shellnavisdk.navidemo.debug;

import android.os.SystemClock;

public final class NavTimeGather {

    private static volatile long calcRouteStart;
    private static volatile long startNaviBegin;
    private static volatile long startNaviEnd;

    private NavTimeGather() {
    }

    /**
     * Marks the start of a route calculation and returns that moment (elapsed realtime, ms).
     */
    public static long startCalcRoute() {
        calcRouteStart = SystemClock.elapsedRealtime();
        return calcRouteStart;
    }

    /**
     * Milliseconds since the route calculation started.
     */
    public static long getTime() {
        return SystemClock.elapsedRealtime() - calcRouteStart;
    }

    public static long getGatherTime() {
        return SystemClock.elapsedRealtime() - calcRouteStart;
    }

    public static long calcRouteCost() {
        return SystemClock.elapsedRealtime() - calcRouteStart;
    }

    public static void startNaviBegin() {
        startNaviBegin = SystemClock.elapsedRealtime();
    }

    public static void startNaviEnd() {
        startNaviEnd = SystemClock.elapsedRealtime();
    }

    public static long startNaviCost() {
        return startNaviEnd - startNaviBegin;
    }
}
