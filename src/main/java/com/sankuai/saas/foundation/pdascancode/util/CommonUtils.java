/*
 * Helpers that match strings against regexes and turn a JSON array string into a set of scanner
 * type ids, with a fixed default set when nothing is configured.
 */
package com.sankuai.saas.foundation.pdascancode.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.sankuai.saas.common.util.parser.JsonParser;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * 未配置扫码器类型时使用的默认类型集合
     */
    private static final Set<Integer> SUNMI_NON_SCANNER_TYPES = new HashSet<>();

    static {
        SUNMI_NON_SCANNER_TYPES.add(-1);
        SUNMI_NON_SCANNER_TYPES.add(100);
    }

    /**
     * Returns false when either argument is null or empty. Otherwise the whole string must match,
     * ignoring case, e.g. match("ABC12", "abc\\d+") is true but match("xABC12", "abc\\d+") is
     * false. The pattern is compiled on every call.
     */
    public static boolean match(String str, String regex) {
        return !TextUtils.isEmpty(regex) && !TextUtils.isEmpty(str) &&
                Pattern.compile(regex, Pattern.CASE_INSENSITIVE)
                        .matcher(str)
                        .matches();
    }

    @NonNull
    public static Set<Integer> parseScannerTypes(@Nullable String scannerTypeListStr) {
        // When JsonParser yields null or an empty array, the static default set itself is
        // returned, not a copy. Otherwise duplicates collapse, e.g. "[3,3,5]" gives {3,5}.
        JSONArray scannerTypeListJson = JsonParser.parseJsonArray(scannerTypeListStr);
        if (scannerTypeListJson == null || scannerTypeListJson.size() == 0) {
            return SUNMI_NON_SCANNER_TYPES;
        }

        Set<Integer> scannerTypeSet = new HashSet<>();
        for (int i = 0, size = scannerTypeListJson.size(); i < size; ++i) {
            scannerTypeSet.add(scannerTypeListJson.getInteger(i));
        }

        return scannerTypeSet;
    }

}
