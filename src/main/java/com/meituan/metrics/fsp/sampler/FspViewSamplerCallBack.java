/*
 * Receives an activity id and a status code when sampling reports.
 */
package com.meituan.metrics.fsp.sampler;

public interface FspViewSamplerCallBack {
    void onResult(int activityId, int statusCode);
}
