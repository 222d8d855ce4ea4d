package com.dianping.picasso;

import java.util.List;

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

    /** The respond-laggy (RCF) monitor's switches. */
    public static class PicassoRCFConfig {
        /** The business categories whose actions are monitored; null monitors none. */
        public List<String> picasso_business_category_name;
    }

    private static final PicassoRCFConfig picassoRCFConfig = new PicassoRCFConfig();

    public static PicassoRCFConfig getPicassoRCFConfig() {
        return picassoRCFConfig;
    }
}
