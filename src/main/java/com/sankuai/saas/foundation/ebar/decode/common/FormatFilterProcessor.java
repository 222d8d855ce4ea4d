/*
 * Keeps or drops decoded results by code family, driven by the global EBarDetectorConfig settings.
 * doProcess looks up a FilterStrategy on every call, so a change to scanFormat or scanPriority
 * applies from the next frame. Each strategy filters through filterByPredicate, which tests every
 * result's format type. A null or empty input gives an empty immutable list, and an unrecognised
 * priority leaves the list untouched.
 */
package com.sankuai.saas.foundation.ebar.decode.common;

import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.ebar.EBarcodeResult;
import com.sankuai.saas.foundation.ebar.util.EBarCodeFormat;
import com.sankuai.saas.foundation.ebar.util.EBarDetectorConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FormatFilterProcessor extends BarcodeProcessor {

    /**
     * Keeps the input order and returns a new mutable list, which is empty for null or empty
     * input.
     */
    private static List<EBarcodeResult> filterByPredicate(List<EBarcodeResult> results, FormatPredicate predicate) {
        if (CollectionUtils.isEmpty(results)) {
            return new ArrayList<>();
        }

        List<EBarcodeResult> resultList = new ArrayList<>();
        for (EBarcodeResult rawResult : results) {
            if (predicate.test(rawResult.getFormatType())) {
                resultList.add(rawResult);
            }
        }
        return resultList;
    }

    @Nullable
    private FilterStrategy getFilterStrategy() {
        FilterStrategy strategy = null;

        // A scanFormat of QR or BAR overrides scanPriority entirely; any other scanFormat goes to
        // the priority switch, and a priority matching none of its cases leaves the strategy null.
        if (EBarDetectorConfig.scanFormat == CodeType.QR) {
            strategy = Strategies.QR_ONLY;
        } else if (EBarDetectorConfig.scanFormat == CodeType.BAR) {
            strategy = Strategies.BAR_ONLY;
        } else {
            switch (EBarDetectorConfig.scanPriority) {
                case CodePriority.ALL_TYPES:
                    strategy = Strategies.ALL_TYPES;
                    break;
                case CodePriority.QR_FIRST:
                    strategy = Strategies.QR_FIRST;
                    break;
                case CodePriority.BAR_FIRST:
                    strategy = Strategies.BAR_FIRST;
                    break;
            }
        }

        return strategy;
    }

    @FunctionalInterface
    public interface FormatPredicate {
        boolean test(int formatType);
    }

    @FunctionalInterface
    public interface FilterStrategy {
        List<EBarcodeResult> filter(List<EBarcodeResult> results);
    }

    // Pre-configured strategy implementations
    public static final class Strategies {
        public static final FilterStrategy QR_ONLY =
                results -> filterByPredicate(results, EBarCodeFormat::isQRCode);

        public static final FilterStrategy BAR_ONLY =
                results -> filterByPredicate(results, EBarCodeFormat::isBarCode);

        public static final FilterStrategy ALL_TYPES =
                results -> new ArrayList<>(results);

        /**
         * Prefers QR codes but falls back to everything: for [bar A, QR B, bar C] it returns [B],
         * and for [bar A, bar C] it returns a copy of both.
         */
        public static final FilterStrategy QR_FIRST =
                results -> {
                    List<EBarcodeResult> filtered = filterByPredicate(results, EBarCodeFormat::isQRCode);
                    return filtered.isEmpty() ? new ArrayList<>(results) : filtered;
                };

        public static final FilterStrategy BAR_FIRST =
                results -> {
                    List<EBarcodeResult> filtered = filterByPredicate(results, EBarCodeFormat::isBarCode);
                    return filtered.isEmpty() ? new ArrayList<>(results) : filtered;
                };
    }

    @Override
    public List<EBarcodeResult> doProcess(FrameMetadata processingMetaData, List<EBarcodeResult> results) {
        // Collections.emptyList is immutable, so later links must not add to what this returns.
        if (CollectionUtils.isEmpty(results)) {
            return Collections.emptyList();
        }
        FilterStrategy strategy = getFilterStrategy();
        // With a null strategy the caller's own list is passed on, not a copy.
        return strategy != null ? strategy.filter(results) : results;
    }

}
