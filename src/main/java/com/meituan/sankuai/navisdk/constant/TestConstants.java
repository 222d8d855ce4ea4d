package com.meituan.sankuai.navisdk.constant;

/**
 * Switches set from the debug panel while testing.
 */
public class TestConstants {

    /**
     * When set, calls that switch the alternative (multiple) route mode are ignored.
     */
    public static boolean interceptAltRouteSwitch = false;
}
