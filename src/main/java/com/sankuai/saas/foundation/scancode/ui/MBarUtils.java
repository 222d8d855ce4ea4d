/*
 * Turns the numeric format codes in MBar decode results into format names, and answers simple
 * questions about multi-code results. A static table maps each known integer code to a name, and
 * getBarcodeFormat(int) looks the code up there. The Result overload sends a single-code scan
 * through the result's own format code and a multi-code scan through the list overload. The
 * list-walking methods here all skip null entries in multiCodeResult.
 */
package com.sankuai.saas.foundation.scancode.ui;

import android.text.TextUtils;

import com.meituan.android.edfu.mbar.camera.decode.MBarResult;
import com.meituan.android.edfu.mbar.util.Result;
import com.sankuai.saas.common.util.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MBarUtils {

    /**
     * Filled once in the static block and only read after that; a code missing from it resolves to
     * "UNKNOWN".
     */
    private static HashMap<Integer, String> mbarCodeFormat = new HashMap<>();


    static {
        mbarCodeFormat.put(8, "EAN8");
        mbarCodeFormat.put(9, "UPCE");
        mbarCodeFormat.put(10, "ISBN10");
        mbarCodeFormat.put(12, "UPCA");
        mbarCodeFormat.put(13, "EAN13");
        mbarCodeFormat.put(25, "I25");
        mbarCodeFormat.put(38, "CODABAR");
        mbarCodeFormat.put(39, "CODE39");
        mbarCodeFormat.put(57, "PDF417");
        mbarCodeFormat.put(64, "QRCODE");
        mbarCodeFormat.put(93, "CODE93");
        mbarCodeFormat.put(128, "CODE128");
        mbarCodeFormat.put(3, "DMCODE");

        mbarCodeFormat.put(0, "OLD_QRCODE");
        mbarCodeFormat.put(1, "OLD_BARCODE");
        mbarCodeFormat.put(2, "OLD_PDF417");
    }

    public static String getBarcodeFormat(int type) {
        String code = "UNKNOWN";
        if (type < 0) {
            return code;
        }
        // get returns null for a code that is not in the table, such as 7; TextUtils.isEmpty
        // treats null as empty, so the "UNKNOWN" fallback applies.
        code = mbarCodeFormat.get(type);
        return TextUtils.isEmpty(code) ? "UNKNOWN" : code;
    }

    public static MBarResult getFirstMBarResult(Result result) {
        if (result == null) return null;
        if (CollectionUtils.isEmpty(result.multiCodeResult)) {
            return null;
        }
        for (MBarResult mBarResult : result.multiCodeResult) {
            if (mBarResult != null) {
                return mBarResult;
            }
        }
        return null;
    }

    public static boolean hasMultiCode(Result result) {
        if (result == null) return false;
        return hasMultiCode(result.multiCodeResult);
    }

    /**
     * Counts only non-null entries and returns as soon as the count reaches two, so [null, a,
     * null, b] gives true while [a, null] gives false.
     */
    public static boolean hasMultiCode(List<MBarResult> data) {
        if (CollectionUtils.isEmpty(data)) return false;
        int count = 0;
        for (MBarResult result : data) {
            if (result != null) {
                count++;
            }
            if (count > 1) {
                return true;
            }
        }
        return false;
    }

    public static String[] getBarcodeFormat(Result rawResult) {
        if (rawResult == null) {
            return new String[0];
        }
        // A single-code scan gives a one-element array from getCodeformat, and multiCodeResult is
        // not read.
        if (!rawResult.isMultiCodeScan) {
            return new String[]{getBarcodeFormat(rawResult.getCodeformat())};
        }
        return getBarcodeFormat(rawResult.multiCodeResult);
    }

    public static String[] getBarcodeFormat(List<MBarResult> resultList) {
        if (resultList == null || CollectionUtils.isEmpty(resultList)) {
            return new String[0];
        }
        List<String> fList = new ArrayList<>();
        for (MBarResult result : resultList) {
            if (result != null) {
                // The type is cast to int before the lookup. Order follows the list with nulls
                // dropped, so the array can be shorter than the list.
                fList.add(getBarcodeFormat((int) result.type));
            }
        }
        return fList.toArray(new String[0]);
    }
}
