/*
 * Loads the camera config as a JSON string from HornService, parses it into MRNCameraConfig, and
 * caches it with the string it came from. getConfig parses only on first use and otherwise returns
 * the cache; refreshConfig re-reads the string and reparses only when it differs from the cached
 * one. Missing, blank, unparsable or invalid JSON falls back to a default listing EDFU then
 * PEACOCK, with both fallback switches off.
 */
package com.sankuai.saas.foundation.media.mrncamera;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.media.camera.AbsCameraView;
import com.sankuai.saas.framework.BundlePlatform;

public class MRNCameraConfigHornUtils {
    private static final String TAG = "CameraConfigHelper";
    /**
     * 配置内容为 {@link MRNCameraConfig} 的 json：cameras、previewFallBack、captureFallBack、captureTimeoutMs
     */
    private static final String CONFIG_KEY = "mrn_camera_config";
    private static final String CONFIG_FILE = "empower_scanner_config";
    private static final Gson GSON = new Gson();
    private static final MRNCameraConfig DEFAULT_CONFIG = new MRNCameraConfig(
            ImmutableLists.of(
                    AbsCameraView.CameraViewType.EDFU.getValue(),
                    AbsCameraView.CameraViewType.PEACOCK.getValue()
            )
    );
    /**
     * Declared after GSON and DEFAULT_CONFIG, because static fields are initialized in declaration
     * order.
     */
    private static final String DEFAULT_CONFIG_JSON = GSON.toJson(DEFAULT_CONFIG);

    /**
     * Holds the string and its parsed config in one immutable object, so a single volatile write
     * publishes both together.
     */
    private static class ConfigCache {
        final String configStr;
        final MRNCameraConfig config;

        ConfigCache(String configStr, MRNCameraConfig config) {
            this.configStr = configStr;
            this.config = config;
        }
    }

    private static volatile ConfigCache cache = null;

    public static MRNCameraConfig getConfig() {
        ConfigCache item = cache;
        // Only the first call parses; later config changes reach callers only after refreshConfig
        // runs.
        if (item == null) {
            return refreshConfig();
        }
        return item.config;
    }

    public static synchronized MRNCameraConfig refreshConfig() {
        HornService horn = BundlePlatform.getService(HornService.class);
        String configJson = horn.getString(CONFIG_FILE, CONFIG_KEY, DEFAULT_CONFIG_JSON);
        if (configJson == null || configJson.trim().isEmpty()) {
            configJson = DEFAULT_CONFIG_JSON;
        }

        ConfigCache cacheItem = cache;
        // Identical text skips parsing and returns the same config object.
        if (cacheItem != null && configJson.equals(cacheItem.configStr)) {
            return cacheItem.config;
        }

        MRNCameraConfig config;
        try {
            config = GSON.fromJson(configJson, MRNCameraConfig.class);
            if (config == null || !config.isValid()) {
                SaLogger.error(TAG, "invalid camera config, use default: " + configJson);
                // On fallback the cache records the default JSON, not the remote text, so the same
                // bad remote text is parsed again on every refresh.
                configJson = DEFAULT_CONFIG_JSON;
                config = DEFAULT_CONFIG;
            }
        } catch (JsonSyntaxException e) {
            SaLogger.debugWithThrowable(TAG, "parse camera config failed, use default: " + configJson, e);
            configJson = DEFAULT_CONFIG_JSON;
            config = DEFAULT_CONFIG;
        }
        cache = new ConfigCache(configJson, config);
        return config;
    }

    public static long getCaptureTimeoutMs() {
        return getConfig().getCaptureTimeoutMs();
    }

    public static AbsCameraView.CameraViewType getFallbackCameraType() {
        return getConfig().getFallbackCameraType();
    }

    public static AbsCameraView.CameraViewType getPrimaryCameraType() {
        return getConfig().getPrimaryCameraType();
    }

    public static boolean isCaptureFallBackEnabled() {
        return getConfig().isCaptureFallBackEnabled();
    }

    public static boolean isPreviewFallBackEnabled() {
        return getConfig().isPreviewFallBackEnabled();
    }
}
