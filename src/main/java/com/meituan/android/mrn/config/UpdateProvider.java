/*
 * Returns the update provider set on MRNStrategyManager, or otherwise a shared default.
 */
package com.meituan.android.mrn.config;

import java.util.Map;

public class UpdateProvider {
    private static class DefaultUpdateProvider implements IMRNUpdateProvider {
        @Override
        public Map<String, String> getQueryMap() {
            // Gives null, not an empty map, so callers of the default provider must handle null.
            return null;
        }
    }

    private static volatile DefaultUpdateProvider defaultProvider;

    public static IMRNUpdateProvider getUpdateProvider() {
        if (MRNStrategyManager.getInstance().getUpdateProvider() != null) {
            return MRNStrategyManager.getInstance().getUpdateProvider();
        } else {
            // Creating the default under the class lock means at most one default instance is ever
            // built.
            synchronized (IMRNUpdateProvider.class) {
                if (defaultProvider == null) {
                    defaultProvider = new DefaultUpdateProvider();
                }
                return defaultProvider;
            }
        }
    }

    private UpdateProvider() {
    }
}
