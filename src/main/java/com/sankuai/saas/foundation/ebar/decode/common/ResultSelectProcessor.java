/*
 * Caps how many decoded results reach the rest of the pipeline, using EBarDetectorConfig:
 * single-code mode keeps only the first result, and multi-code mode keeps the first maxCodeNumber
 * in input order.
 */
package com.sankuai.saas.foundation.ebar.decode.common;

import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.ebar.EBarcodeResult;
import com.sankuai.saas.foundation.ebar.util.EBarDetectorConfig;

import java.util.ArrayList;
import java.util.List;

public class ResultSelectProcessor extends BarcodeProcessor {

    @Override
    public List<EBarcodeResult> doProcess(FrameMetadata processingMetaData, List<EBarcodeResult> results) {
        if (CollectionUtils.isEmpty(results)) {
            return results;
        }
        if (results.size() == 1) {
            return results;
        }
        List<EBarcodeResult> data = new ArrayList<>();
        if (!EBarDetectorConfig.multicodeScanTrigger) {
            data.add(results.get(0));
        } else {
            // With 5 results and maxCodeNumber 3 this keeps results 0 to 2; a maxCodeNumber of 0
            // or less yields an empty list, though a lone result is returned earlier and is never
            // trimmed.
            int maxCount = EBarDetectorConfig.maxCodeNumber;
            for (int i = 0; i < maxCount; i++) {
                if (i < results.size()) {
                    data.add(results.get(i));
                }
            }
        }
        return data;
    }

}
