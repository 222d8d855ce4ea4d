package com.dianping.picasso;

/**
 * Picasso's remote switches. Until a remote config is taken in, each switch keeps its default (off).
 */
public class PicassoHorn {

    /** The general switches. */
    public static class HornConfig {
        /** Whether network callbacks run on a background thread. */
        public boolean mapiCallbackOnBackgroundThread;
    }

    private static final HornConfig hornConfig = new HornConfig();

    public static HornConfig getHornConfig() {
        return hornConfig;
    }
}
