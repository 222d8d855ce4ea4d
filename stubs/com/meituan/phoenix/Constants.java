// Stand-in for the CDN fail-over SDK's switches.
package com.meituan.phoenix;

public final class Constants {
    public static volatile boolean DEBUG = false;

    private Constants() {
    }
}
