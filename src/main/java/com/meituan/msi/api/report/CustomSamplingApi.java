/*
 * Applies per-API sampling rates sent by the caller to the container's reporter. Each scope and
 * name pair is turned into a map key holding its rate. The map and the general rate go to the
 * reporter only when it is an InnerApiReporter.
 */
package com.meituan.msi.api.report;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.context.IApiReporter;
import com.meituan.msi.defaultcontext.InnerApiReporter;

import java.util.HashMap;
import java.util.Map;

public class CustomSamplingApi implements IMsiApi {
    @MsiApiMethod(name = "customSampling", request = SamplingParam.class)
    public void customSampling(SamplingParam request, MsiContext context) {
        HashMap<String, Integer> apiRateMap = new HashMap<>();
        if (request.apiSampling != null) {
            for (SamplingParam.ApiSampling value : request.apiSampling) {
                // A repeated scope and name pair keeps the last rate, because put overwrites the
                // earlier entry.
                apiRateMap.put(InnerApiReporter.buildKey(value.scope, value.name), value.sampleRate);
            }
        }
        if (context.apiRequest != null) {
            IApiReporter reporter = context.apiRequest.getContainerContext().getApiReporter();
            if (reporter instanceof InnerApiReporter) {
                ((InnerApiReporter) reporter).setLevelConfig(request.generalRate, apiRateMap);
            }
            context.onSuccess(null);
        }
    }
}
