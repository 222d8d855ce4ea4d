package com.meituan.passport.plugins;

import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.singleton.ContextSingleton;

/**
 * The hooks a host app may replace in the sign-in SDK.
 */
public final class PassportPlugins {

    private static final PassportPlugins INSTANCE = new PassportPlugins();

    private volatile ObservableHook observableHook;
    private volatile ImageDownloadHook imageDownloader;
    private volatile IPermissionGuard privacyHook;

    public static PassportPlugins getInstance() {
        return INSTANCE;
    }

    public ObservableHook getObservableHook() {
        if (observableHook == null) {
            observableHook = new ObservableHook();
        }
        return observableHook;
    }

    public ImageDownloadHook getImageDownloader() {
        if (imageDownloader == null) {
            imageDownloader = new ImageDownloadHook();
        }
        return imageDownloader;
    }

    /**
     * The host's privacy guard, which says whether the app runs in privacy mode; null where the
     * host sets none.
     */
    public IPermissionGuard getPrivacyHook() {
        return privacyHook;
    }

    /**
     * The SDK's requests need the host's context; without it this throws.
     */
    public void checkPlugins() {
        if (ContextSingleton.getContext() == null) {
            throw new IllegalStateException("passport: the host's context is not set");
        }
    }

    public void registerObservableHook(ObservableHook hook) {
        observableHook = hook;
    }
}
