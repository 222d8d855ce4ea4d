// Stand-in for the bundled WebView engine's factory: the system WebView is the engine here, and it
// has no downloaded engine package to preload.
package com.meituan.mtwebkit;

public final class MTWebViewFactory {
    private MTWebViewFactory() {
    }

    /**
     * Preloads the downloaded engine for the given reason; with no such engine there is nothing to load.
     */
    public static void preload(int reason) {
    }

    /**
     * The bundled engine's provider, loaded on first call: none here, as the engine is absent.
     */
    public static Object getProvider() {
        return null;
    }
}
