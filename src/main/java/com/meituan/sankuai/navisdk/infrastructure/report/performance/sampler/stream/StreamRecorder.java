package com.meituan.sankuai.navisdk.infrastructure.report.performance.sampler.stream;

import androidx.annotation.Keep;

/**
 * The traffic recordings the performance files store.
 */
public class StreamRecorder {

    /**
     * One recording, written to the performance files as JSON.
     */
    @Keep
    public static class StreamRecord {
    }
}
