/*
 * Gives callers one shared AnalyseInfos, created in the provider's createInstance and returned
 * through the provider's get.
 */
package com.meituan.android.singleton;

import com.meituan.android.base.analyse.AnalyseInfos;

public class AnalyseInfosSingleton {
    private static final LazySingletonProvider<AnalyseInfos> analyseInfosProvider = new LazySingletonProvider<AnalyseInfos>() {
        @Override
        protected AnalyseInfos createInstance() {
            return new AnalyseInfos();
        }
    };

    public static AnalyseInfos getAnalyseInfos() {
        return analyseInfosProvider.get();
    }
}
