/*
 * Installs one MRNComponentHornConfigDelegate as ComponentHornDelegate's config interface and
 * answers its queries, passing image config to ImageConfig and always reporting Horn and component
 * as enabled.
 */
package com.meituan.android.mrn.config;

import com.meituan.android.mrn.horn.ComponentHornDelegate;
import com.meituan.android.mrn.horn.IComponentHornConfigInterface;

public class MRNComponentHornConfigDelegate implements IComponentHornConfigInterface {
    private static boolean initialized = false;

    /**
     * The second check, made under the class lock, keeps concurrent first calls from installing a
     * second delegate.
     */
    public static void initialize() {
        if (initialized) {
            return;
        }

        synchronized (MRNComponentHornConfigDelegate.class) {
            if (initialized) {
                return;
            }

            ComponentHornDelegate.setConfigInterface(new MRNComponentHornConfigDelegate());
            initialized = true;
        }
    }

    @Override
    public boolean isImageConfigEnabled() {
        return ImageConfig.getInstance().isComponentHornEnabled();
    }

    @Override
    public boolean isHornEnabled() {
        return true;
    }

    @Override
    public boolean isComponentEnabled() {
        return true;
    }
}
