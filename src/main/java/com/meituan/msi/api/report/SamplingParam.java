package com.meituan.msi.api.report;

import com.meituan.msi.annotations.MsiSupport;

import java.util.List;

/**
 * The sampling rates a page sets (parts per ten thousand): one for every API, and one per API by
 * scope and name.
 */
@MsiSupport
public class SamplingParam {
    public int generalRate;
    public List<ApiSampling> apiSampling;

    public static class ApiSampling {
        public String scope;
        public String name;
        public int sampleRate;
    }
}
