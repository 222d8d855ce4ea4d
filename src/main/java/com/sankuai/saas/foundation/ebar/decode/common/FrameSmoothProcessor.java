/*
 * Stabilises single bar-code results across frames by feeding each frame's string to a smoothing
 * strategy and emitting only what the strategy returns. A frame without exactly one result, or
 * whose result is a QR code, clears the strategy and the cache and passes straight through.
 * Smoothing therefore spans only unbroken runs of one-bar-code frames, and its state persists in
 * the instance between calls.
 */
package com.sankuai.saas.foundation.ebar.decode.common;

import android.text.TextUtils;

import com.sankuai.saas.foundation.ebar.EBarcodeResult;
import com.sankuai.saas.foundation.ebar.decode.common.smooth.IStrategy;
import com.sankuai.saas.foundation.ebar.decode.common.smooth.StrategyConfig;
import com.sankuai.saas.foundation.ebar.decode.common.smooth.StrategyConsecutive;
import com.sankuai.saas.foundation.ebar.decode.common.smooth.StrategySlidingWindow;
import com.sankuai.saas.foundation.ebar.util.EBarCodeFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrameSmoothProcessor extends BarcodeProcessor {

    private static final String TAG = "FrameSmoothProcessor";

    private final IStrategy iStrategy;

    /**
     * Maps each string seen since the last reset to its latest full result, so an emitted string
     * can carry real geometry; only reset empties it.
     */
    private final Map<String, EBarcodeResult> resultCache = new HashMap<>();

    public FrameSmoothProcessor(StrategyConfig strategyConfig) {
        if (strategyConfig == null) {
            strategyConfig = new StrategyConfig();
        }
        // SLIDING_WINDOW picks the sliding-window strategy; CONSECUTIVE and any other name fall to
        // the consecutive one, and both are sized by the configured smooth window.
        switch (strategyConfig.getStrategy()) {
            case "SLIDING_WINDOW":
                iStrategy = new StrategySlidingWindow(strategyConfig.getSmoothWindow());
                break;
            case "CONSECUTIVE":
            default:
                iStrategy = new StrategyConsecutive(strategyConfig.getSmoothWindow());
                break;
        }
    }

    private void reset() {
        iStrategy.reset();
        resultCache.clear();
    }

    @Override
    public List<EBarcodeResult> doProcess(FrameMetadata processingMetaData, List<EBarcodeResult> data) {
        if (data == null || data.size() != 1) {
            reset();
            return data;
        }
        EBarcodeResult result = data.get(0);
        if (EBarCodeFormat.isQRCode(result.getFormatType())) {
            reset();
            return data;
        }
        if (result.result != null) {
            resultCache.put(result.result, result);
        }
        String calcResult = iStrategy.process(result.result);


        // When the strategy returns null or empty, this frame emits an empty list instead of the
        // raw result.
        if (TextUtils.isEmpty(calcResult)) {
            return new ArrayList<>();
        }
        EBarcodeResult printData = resultCache.get(calcResult);

        // If the emitted string was never cached, a result is built from the current frame's
        // format and box.
        if (printData == null) {
            printData = new EBarcodeResult();
            printData.result = calcResult;
            printData.formatType = result.formatType;
            printData.left = result.left;
            printData.top = result.top;
            printData.right = result.right;
            printData.bottom = result.bottom;
        }
        List<EBarcodeResult> list = new ArrayList<>();
        list.add(printData);
        return list;

    }

}
