package com.meituan.mtwebkit.internal;

/**
 * The engine mode the WebView SDK runs in (2: the downloaded engine), which its reports carry; 0
 * until the engine sets it.
 */
public class MTWebViewModeBase {
    public static volatile int currentMode;
}
