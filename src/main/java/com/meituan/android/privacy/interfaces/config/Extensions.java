/*
 * Keeps a process-wide IExtension. A custom one installed through setExtension takes priority;
 * otherwise a default whose value is -1 is built on first use and returned.
 */
package com.meituan.android.privacy.interfaces.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Extensions {

    private static volatile IExtension customExtension;
    private static volatile IExtension defaultExtension;

    public static IExtension getDefaultExtension() {
        if (defaultExtension == null) {
            defaultExtension = new DefaultExtension(-1);
        }
        return defaultExtension;
    }

    @NonNull
    public static IExtension getExtension() {
        // Reading the volatile field once into a local keeps the null check and the returned value
        // consistent if another thread calls setExtension in between.
        IExtension extension = customExtension;
        return extension != null ? extension : getDefaultExtension();
    }

    public static void setExtension(@Nullable IExtension extension) {
        // Passing null makes getExtension fall back to the default again.
        customExtension = extension;
    }

    public static boolean hasExtension() {
        return customExtension != null;
    }

    public static class DefaultExtension implements IExtension {
        private final long value;

        public DefaultExtension(long value) {
            this.value = value;
        }

        @Override
        public long getValue() {
            return value;
        }
    }
}
