// Stand-in for the Kwai player engine's (wayne) network-engine config holder: keeps the last config given.
package com.kwai.video.waynecommon.b;

public class a_2 {
    private static volatile String config;

    public static void a(String newConfig) {
        config = newConfig;
    }
}
