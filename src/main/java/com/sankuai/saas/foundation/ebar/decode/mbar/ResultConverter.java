/*
 * Copies MBar decode results into the module's CallBackResult and EBarcodeResult types,
 * translating every format number with MBarFormatTranslator.toCodeFormat, so unregistered formats
 * become -1. convertToEBarResult copies the frame-level fields and passes the multi-code list to
 * the list overload of from, which converts each entry with the single-result from.
 */
package com.sankuai.saas.foundation.ebar.decode.mbar;

import com.meituan.android.edfu.mbar.camera.decode.MBarResult;
import com.sankuai.saas.foundation.ebar.EBarcodeResult;
import com.sankuai.saas.foundation.ebar.decode.CallBackResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 解码结果转换工具类
 *
 */
public class ResultConverter {
    public static CallBackResult convertToEBarResult(com.meituan.android.edfu.mbar.camera.decode.impl.CallBackResult mbarResult) {
        CallBackResult result = new CallBackResult();
        result.result = mbarResult.result;
        result.format = MBarFormatTranslator.toCodeFormat(mbarResult.format);

        result.width = mbarResult.width;
        result.height = mbarResult.height;

        result.isMulticodeScan = mbarResult.isMulticodeScan;
        result.multiCodeResult = from(mbarResult.multiCodeResult);

        return result;
    }

    public static EBarcodeResult from(MBarResult mbarResult) {
        EBarcodeResult result = new EBarcodeResult();
        result.result = mbarResult.result;
        // The MBar type is cast to int before lookup, because the translator table is keyed by
        // int.
        result.formatType = MBarFormatTranslator.toCodeFormat((int) mbarResult.type);
        // Corner (x0, y0) becomes left/top and (x1, y1) becomes right/bottom of the bounding box.
        result.left = mbarResult.x0;
        result.top = mbarResult.y0;
        result.right = mbarResult.x1;
        result.bottom = mbarResult.y1;

        return result;
    }

    public static List<EBarcodeResult> from(List<MBarResult> mbarResults) {
        // Null or empty input yields a new empty list, so multiCodeResult set by
        // convertToEBarResult is never null.
        if (mbarResults == null || mbarResults.isEmpty()) {
            return new ArrayList<>();
        }
        List<EBarcodeResult> results = new ArrayList<>();
        for (MBarResult mbarResult : mbarResults) {
            results.add(from(mbarResult));
        }
        return results;
    }
}
