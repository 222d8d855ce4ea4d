/*
 * Provides the shared FingerprintManager, built from the context, a GroupFingerprintInfoProvider
 * and the default-key HTTP client, and lets startup code swap in another provider.
 */
package com.meituan.android.singleton;

import com.meituan.android.common.fingerprint.FingerprintManager;
import com.sankuai.meituan.fingerprint.GroupFingerprintInfoProvider;

public class FingerprintManagerSingleton {

    private static volatile LazySingletonProvider<FingerprintManager> fingerprintManagerProvider = new LazySingletonProvider<FingerprintManager>() {
        @Override
        protected FingerprintManager createInstance() {

            FingerprintManager fingerprintManager = new FingerprintManager(ContextSingleton.getContext(),
                    new GroupFingerprintInfoProvider(), HttpClientSingleton.getHttpClient(HttpClientSingleton.DEFAULT_KEY));
            return fingerprintManager;
        }

    };

    /**
     * A null provider is ignored so the built-in one stays. The field is volatile and read on each
     * get, so a replacement affects later calls, while managers already returned stay with their
     * holders.
     */
    public static void setFingerprintManagerProvider(LazySingletonProvider<FingerprintManager> provider) {
        if (provider == null) {
            return;
        }
        fingerprintManagerProvider = provider;
    }


    public static FingerprintManager getFingerprintManager() {
        return fingerprintManagerProvider.get();
    }
}
