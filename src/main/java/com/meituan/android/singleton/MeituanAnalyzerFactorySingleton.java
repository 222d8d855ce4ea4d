/*
 * Builds a MeituanAnalyzerFactory around the shared AnalyseInfos and a LaunchInterceptor, each
 * kept in its own lazy provider. The analyzer factory takes its interceptor from the same provider
 * that getLaunchInterceptor reads.
 */
package com.meituan.android.singleton;

import com.meituan.android.base.analyse.MeituanAnalyzerFactory;

public class MeituanAnalyzerFactorySingleton {

    private static final LazySingletonProvider<MeituanAnalyzerFactory.LaunchInterceptor> launchInterceptorProvider = new LazySingletonProvider<MeituanAnalyzerFactory.LaunchInterceptor>() {
        @Override
        protected MeituanAnalyzerFactory.LaunchInterceptor createInstance() {
            // The FingerprintManager is fetched when the interceptor is created, so a provider set
            // later through setFingerprintManagerProvider does not reach this interceptor.
            return new MeituanAnalyzerFactory.LaunchInterceptor(FingerprintManagerSingleton.getFingerprintManager(),
                    ContextSingleton.getContext(), AnalyseInfosSingleton.getAnalyseInfos());
        }
    };

    private static final LazySingletonProvider<MeituanAnalyzerFactory> analyzerFactoryProvider = new LazySingletonProvider<MeituanAnalyzerFactory>() {
        @Override
        protected MeituanAnalyzerFactory createInstance() {
            return new MeituanAnalyzerFactory(AnalyseInfosSingleton.getAnalyseInfos(),
                    launchInterceptorProvider.get());
        }
    };

    public static MeituanAnalyzerFactory getAnalyzerFactory() {
        return analyzerFactoryProvider.get();
    }

    public static MeituanAnalyzerFactory.LaunchInterceptor getLaunchInterceptor() {
        return launchInterceptorProvider.get();
    }
}
