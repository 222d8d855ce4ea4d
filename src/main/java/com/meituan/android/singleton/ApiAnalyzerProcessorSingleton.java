/*
 * Wraps the network factory from RetrofitCallFactorySingleton in an IApiAnalyzerProcessor that
 * hands URL decoration straight to it.
 */
package com.meituan.android.singleton;

import com.meituan.android.base.analyse.IApiAnalyzerProcessor;
import com.sankuai.meituan.kernel.net.INetFactory;

public class ApiAnalyzerProcessorSingleton {

    /**
     * The JVM initializes this holder on the first getApiAnalyzerProcessor call, so the factory is
     * looked up once, at that moment, and kept by the anonymous processor.
     */
    private static class SingletonHolder {
        private static IApiAnalyzerProcessor processor = createProcessor();

        private static IApiAnalyzerProcessor createProcessor() {
            final INetFactory factory = RetrofitCallFactorySingleton.getNetFactory();
            return new IApiAnalyzerProcessor() {
                @Override
                public String appendAnalyzeParams(String url) {
                    return factory.appendAnalyzeParams(url);
                }
            };
        }
    }

    public static IApiAnalyzerProcessor getApiAnalyzerProcessor() {
        return SingletonHolder.processor;
    }
}
