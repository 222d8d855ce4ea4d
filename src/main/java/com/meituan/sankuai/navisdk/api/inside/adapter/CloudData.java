/*
 * Holds the remotely delivered business and tile-cache configs, plus loading and enabled flags,
 * for the navigation SDK. Both config getters create a default object on first read, so they never
 * return null. The numeric lookups return -1 while no business config exists. Once
 * getBusinessConfig has run, they read from the default object instead. Nothing here synchronizes
 * access.
 */
package com.meituan.sankuai.navisdk.api.inside.adapter;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.horn.HornManager;
import com.meituan.sankuai.navisdk.utils.TypeUtil;

public class CloudData {
    private HornManager.BusinessConfig businessConfig;
    private HornManager.TileCacheConfig tileCacheConfig;
    /**
     * Set only through setLoading and never changed by the class itself.
     */
    private boolean loading = false;
    /**
     * Enabled by default until setEnabled(false) is called.
     */
    private boolean enabled = true;

    @NonNull
    public HornManager.BusinessConfig getBusinessConfig() {
        // Lazily creates a default config, so a later setBusinessConfig(null) makes the next call
        // create a new default.
        if (businessConfig == null) {
            businessConfig = new HornManager.BusinessConfig();
        }
        return businessConfig;
    }

    @NonNull
    public HornManager.TileCacheConfig getTileCacheConfig() {
        if (tileCacheConfig == null) {
            tileCacheConfig = new HornManager.TileCacheConfig();
        }
        return tileCacheConfig;
    }

    public boolean shouldShowFloatingWindow() {
        // This reads through the Navigator singleton's CloudData, not this instance, and creates
        // the navigator if none exists yet.
        return Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_floating_window_should_show;
    }

    public int getCameraShowCountLimit() {
        // The -1 result appears only while businessConfig is null; getBusinessConfig removes that
        // case by creating a default.
        if (businessConfig == null) {
            return -1;
        }
        return businessConfig.mt_navi_camera_show_count_limit;
    }

    public int getCrossImageForce(int key) {
        if (businessConfig == null) {
            return -1;
        }
        // The key's boxed value from the map goes through TypeUtil.unboxOrMinusOne, so a missing
        // key gives whatever that helper returns for null.
        return TypeUtil.unboxOrMinusOne(businessConfig.mt_navi_cross_image_force.get(key));
    }

    public int getMultiPathForce(int key) {
        if (businessConfig == null) {
            return -1;
        }
        return TypeUtil.unboxOrMinusOne(businessConfig.mt_navi_multi_path_force.get(key));
    }

    public int getRaptorUploadLimit(String key) {
        if (businessConfig == null) {
            return -1;
        }
        return TypeUtil.unboxOrMinusOne(businessConfig.mt_navi_raptor_upload_limit.get(key));
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setBusinessConfig(HornManager.BusinessConfig businessConfig) {
        this.businessConfig = businessConfig;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTileCacheConfig(HornManager.TileCacheConfig tileCacheConfig) {
        this.tileCacheConfig = tileCacheConfig;
    }

}
