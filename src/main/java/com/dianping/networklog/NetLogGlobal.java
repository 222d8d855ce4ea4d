/*
 * Deprecated global on/off flag held in one static field that starts true, with a getter and a
 * setter.
 */
package com.dianping.networklog;

@Deprecated
public class NetLogGlobal {
    @Deprecated
    private static boolean enabled = true;

    @Deprecated
    public static boolean isEnabled() {
        return enabled;
    }

    @Deprecated
    public static void setEnabled(boolean enabled) {
        NetLogGlobal.enabled = enabled;
    }
}
