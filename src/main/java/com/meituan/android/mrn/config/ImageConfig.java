package com.meituan.android.mrn.config;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.mrn.config.horn.MRNFeatureHornConfig;

import java.util.Collections;
import java.util.List;

/**
 * Image settings of MRN pages.
 */
public final class ImageConfig {

    private static final String HORN_CONFIG_NAME = "mrn_feature_config_android";
    private static final String KEY_ENABLE_CONTEXT = "imageEnableContextList";
    private static final String KEY_OVERRIDE_SIZE = "imageOverrideSizeList";
    private static final String KEY_DISABLE_REMOTE_URI = "imageDisableRemoteUriList";

    private static final ImageConfig INSTANCE = new ImageConfig();

    /** The per-bundle image switches: each a list of business (or bundle) names, empty by default. */
    private ImageConfig() {
        MRNFeatureConfigManager.registerConfigWithOptions(KEY_ENABLE_CONTEXT, new TypeToken<List<String>>() {
        }.getType(), Collections.emptyList(), HORN_CONFIG_NAME, "图片加载是否带页面上下文", null);
        MRNFeatureConfigManager.registerConfigWithOptions(KEY_OVERRIDE_SIZE, new TypeToken<List<String>>() {
        }.getType(), Collections.emptyList(), HORN_CONFIG_NAME, "图片是否按视图尺寸加载", null);
        MRNFeatureConfigManager.registerConfigWithOptions(KEY_DISABLE_REMOTE_URI, new TypeToken<List<String>>() {
        }.getType(), Collections.emptyList(), HORN_CONFIG_NAME, "图片是否不加载远程地址", null);
    }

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

    public boolean isEnableContext(String name) {
        return isListed(KEY_ENABLE_CONTEXT, name);
    }

    public boolean isOverrideSize(String name) {
        return isListed(KEY_OVERRIDE_SIZE, name);
    }

    public boolean isRemoteUriDisabled(String name) {
        return isListed(KEY_DISABLE_REMOTE_URI, name);
    }

    private static boolean isListed(String key, String name) {
        Object list = MRNFeatureConfigManager.instance.get(key);
        return list instanceof List && ((List) list).contains(name);
    }

    // The app gives MRN no image pipeline of its own (caller context, pipeline config, listeners,
    // controller builder), so React Native's image manager keeps its defaults.
    public Object getCallerContext() {
        return null;
    }

    public Object getImagePipelineConfig() {
        return null;
    }

    public Object getControllerListener() {
        return null;
    }

    public Object getDraweeControllerBuilder() {
        return null;
    }

    public Object getImageRequestListener() {
        return null;
    }
}
