package com.meituan.android.mrn.config;

import com.meituan.android.mrn.config.horn.MRNFeatureHornConfig;

/**
 * Image settings of MRN pages.
 */
public final class ImageConfig {

    private static final ImageConfig INSTANCE = new ImageConfig();

    public static ImageConfig getInstance() {
        return INSTANCE;
    }

    /** Whether images are shrunk to their view's size before they are shown. */
    public boolean isEnableShrink() {
        return MRNFeatureHornConfig.INSTANCE.isEnableImageShrink();
    }

    /** Whether the image components read their remote configuration. */
    public boolean isComponentHornEnabled() {
        return MRNFeatureHornConfig.INSTANCE.isEnableComponentHorn();
    }
}
