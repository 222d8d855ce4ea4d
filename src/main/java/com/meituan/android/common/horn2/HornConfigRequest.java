/*
 * Wraps a controller for one load, with flags for cache use, network use and a source label;
 * creating it marks the controller as registering and release clears that mark.
 */
package com.meituan.android.common.horn2;

import androidx.annotation.NonNull;

class HornConfigRequest {

    public static final String CACHE_SOURCE = "cache";

    @NonNull
    public final HornConfigController controller;

    public boolean useCache;
    public boolean allowNetwork = true;

    public String source;

    public HornConfigRequest(@NonNull HornConfigController controller) {
        this.controller = controller;
        controller.setRegistering(true);
    }

    public HornConfigRequest enableCache() {
        useCache = true;
        return this;
    }

    public boolean isCacheSource() {
        return CACHE_SOURCE.equals(source);
    }

    /**
     * Must be called when the request ends, or isRegistering stays true; clearing the flag may
     * also send a lost-callback event.
     */
    public void release() {
        controller.setRegistering(false);
    }

    public HornConfigRequest setSource(String source) {
        this.source = source;
        return this;
    }

    public HornConfigRequest disableNetwork() {
        allowNetwork = false;
        return this;
    }
}
