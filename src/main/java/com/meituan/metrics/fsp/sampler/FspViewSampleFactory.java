/*
 * Supplies the view sampler; each call returns a new FspViewAreaSampler.
 */
package com.meituan.metrics.fsp.sampler;

public class FspViewSampleFactory {
    public static FspViewSamplerImpl createSampler() {
        return new FspViewAreaSampler();
    }
}
