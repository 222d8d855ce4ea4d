/*
 * Serves HornService reads from the local copies that HornManager saves, mapping each space to the
 * storage namespace PREFIX + space, so space logan reads horn_logan. The single-key getters
 * delegate to the two-key forms, using the first entry of Constants.bizTypes as the space. The
 * storage service is looked up lazily on the first call that needs it, and refresh registers all
 * namespaces again through HornManager.
 */
package com.sankuai.saas.foundation.horn;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;

@Service(service = HornService.class)
final class HornServiceImpl extends ABundleService implements HornService {

    /**
     * HornManager uses the same prefix when it saves and removes configs, so both classes must
     * agree on it.
     */
    static final String PREFIX = "horn_";
    /**
     * HornManager stores the config digest under this key inside each namespace, so
     * getString(space, KEY_MD5, ...) can also read it.
     */
    static final String KEY_MD5 = "config_md5";

    /**
     * volatile makes the reference written inside the synchronized block visible to threads that
     * read it in the unsynchronized first check.
     */
    private volatile WeaklyConfigService configService;

    private void init() {
        if (configService == null) {
            synchronized (this) {
                if (configService == null) {
                    configService = BundlePlatform.getService(WeaklyConfigService.class);
                }
            }
        }
    }

    @Override
    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        // Reads from Constants.bizTypes[0], so changing the order of that array changes what every
        // single-key getter returns.
        return getBoolean(Constants.bizTypes[0], key, defaultValue);
    }

    @Override
    public String getConfig(@NonNull String space) {
        init();
        return configService.getConfig(PREFIX + space);
    }

    @Override
    public double getDouble(@NonNull String key, double defaultValue) {
        return getDouble(Constants.bizTypes[0], key, defaultValue);
    }

    @Override
    public float getFloat(@NonNull String key, float defaultValue) {
        return getFloat(Constants.bizTypes[0], key, defaultValue);
    }

    @Override
    public int getInt(@NonNull String key, int defaultValue) {
        return getInt(Constants.bizTypes[0], key, defaultValue);
    }

    @Override
    public long getLong(@NonNull String key, long defaultValue) {
        return getLong(Constants.bizTypes[0], key, defaultValue);
    }

    @Override
    public String getString(@NonNull String key, String defaultValue) {
        return getString(Constants.bizTypes[0], key, defaultValue);
    }

    @Override
    public void reset(@NonNull String space) {
        init();
        // Drops the local copy along with its stored digest, so the next enabled callback for this
        // space is compared against the empty default.
        configService.removeByNamespace(PREFIX + space);
    }

    @Override
    public boolean getBoolean(@NonNull String space, @NonNull String key,
                              boolean defaultValue) {
        init();
        return configService.getBoolean(PREFIX + space, key, defaultValue);
    }

    @Override
    public double getDouble(@NonNull String space, @NonNull String key,
                            double defaultValue) {
        init();
        return configService.getDouble(PREFIX + space, key, defaultValue);
    }

    @Override
    public float getFloat(@NonNull String space, @NonNull String key,
                          float defaultValue) {
        init();
        return configService.getFloat(PREFIX + space, key, defaultValue);
    }

    @Override
    public int getInt(@NonNull String space, @NonNull String key, int defaultValue) {
        init();
        return configService.getInt(PREFIX + space, key, defaultValue);
    }

    @Override
    public long getLong(@NonNull String space, @NonNull String key,
                        long defaultValue) {
        init();
        return configService.getLong(PREFIX + space, key, defaultValue);
    }

    @Override
    @Nullable
    public String getString(@NonNull String space, @NonNull String key,
                            @Nullable String defaultValue) {
        init();
        return configService.getString(PREFIX + space, key, defaultValue);
    }

    @Override
    public void refresh() {
        // Registers every namespace with Horn again, rebuilding the query parameters from the
        // current account and device state.
        HornManager.getInstance().init();
    }

}
