package com.sankuai.saas.framework.bundle.factory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.framework.bundle.IBundle;
import com.sankuai.saas.framework.bundle.model.BundleInfo;

/**
 * Returning null lets DefaultBundleFactory try the next registered factory and finally fall back
 * to DefaultBundle.
 */
public interface BundleFactory {
    /**
     * Return the instance of {@link IBundle} with specified parameters
     *
     * @return if cannot create return null
     */
    @Nullable
    IBundle create(@NonNull BundleInfo info);
}
