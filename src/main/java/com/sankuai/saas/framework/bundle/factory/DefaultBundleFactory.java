/*
 * Chooses how a bundle is built. Registered factories are asked in registration order and the
 * first non-null result wins; otherwise a DefaultBundle is made. The process-wide instance comes
 * from a lazily initialized holder.
 */
package com.sankuai.saas.framework.bundle.factory;

import androidx.annotation.NonNull;

import com.sankuai.saas.framework.bundle.DefaultBundle;
import com.sankuai.saas.framework.bundle.IBundle;
import com.sankuai.saas.framework.bundle.model.BundleInfo;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DefaultBundleFactory implements BundleFactory {
    /**
     * The copy-on-write list lets create iterate a snapshot while factories are registered or
     * removed.
     */
    private final List<BundleFactory> factories = new CopyOnWriteArrayList<>();

    @NonNull
    @Override
    public IBundle create(@NonNull BundleInfo info) {
        IBundle bundle = null;
        // traverse factories, select one bundle instance
        for (BundleFactory factory : factories) {
            bundle = factory.create(info);
            if (bundle != null) {
                break;
            }
        }
        // The fallback means the result is never null, even though BundleFactory permits null.
        return bundle == null ? createDefaultBundle(info) : bundle;
    }

    public void registerFactory(BundleFactory factory) {
        if (factory != null) {
            // Registering an equal factory twice fails this check instead of adding a duplicate.
            Preconditions.checkArgumentWithMessage(!factories.contains(factory), "u have registered the same bundle factory proxy");
            factories.add(factory);
        }
    }

    public void unregisterFactory(BundleFactory factory) {
        if (factory != null && factories.contains(factory)) {
            factories.remove(factory);
        }
    }

    private DefaultBundleFactory() {
    }

    @NonNull
    private IBundle createDefaultBundle(@NonNull BundleInfo info) {
        return new DefaultBundle(info);
    }

    public static DefaultBundleFactory getInstance() {
        return InnerHolder.instance;
    }

    private static class InnerHolder {
        private static final DefaultBundleFactory instance = new DefaultBundleFactory();
    }
}
