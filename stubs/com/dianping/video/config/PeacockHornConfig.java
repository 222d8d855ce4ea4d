// Stand-in for the video SDK's remote (Horn) configuration: PeacockHornConfig.
package com.dianping.video.config;

/**
 * Switches and limits the video SDK reads from its remote configuration. No remote
 * configuration is fetched here, so each keeps its built-in default.
 */
public class PeacockHornConfig {

    /** How long (ms) the async encoder waits for a frame before timing out. */
    public static long asyncWaitTime = 3000;
    /** Whether HDR sources are tone-mapped. */
    public static boolean hdrEnabled = false;
    /** Whether a failed preview is retried with the fallback decoder. */
    public static boolean retryEnabled = true;
    /** Largest shorter side (px) the software decoder takes. */
    public static int softDecodeMaxSize = 1080;
    /** Lowest device level the software decoder runs on. */
    public static int softDecodeMinDeviceLevel = 0;
    /** Whether the async decoder posts its callbacks on a dedicated handler thread. */
    public static boolean useAsyncDecoderHandlerThread = true;

    private PeacockHornConfig() {
    }
}
