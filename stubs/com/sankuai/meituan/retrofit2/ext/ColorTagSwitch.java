// Stand-in for the network library's color-tag switch: whether request color tags are sent.
package com.sankuai.meituan.retrofit2.ext;

public final class ColorTagSwitch {
    private static volatile boolean enabled;

    private ColorTagSwitch() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
