package com.meituan.android.mrn.update;

import android.support.annotation.NonNull;

/**
 * Hears one BundleInstaller run: its start, then its success or its failure.
 */
public abstract class BundleInstallListener {

    public abstract void onInstallStart(@NonNull BundleInstallStartEvent event);

    public abstract void onInstallSuccess(@NonNull BundleInstallSuccessEvent event);

    public abstract void onInstallFail(@NonNull BundleInstallFailEvent event);

    public static class BundleInstallStartEvent {
        public final ResponseBundle bundle;

        public BundleInstallStartEvent(ResponseBundle bundle) {
            this.bundle = bundle;
        }
    }

    public static class BundleInstallSuccessEvent {
        public final ResponseBundle bundle;

        public BundleInstallSuccessEvent(ResponseBundle bundle) {
            this.bundle = bundle;
        }
    }

    public static class BundleInstallFailEvent {
        public final ResponseBundle bundle;
        public final Throwable error;

        public BundleInstallFailEvent(ResponseBundle bundle, Throwable error) {
            this.bundle = bundle;
            this.error = error;
        }
    }
}
