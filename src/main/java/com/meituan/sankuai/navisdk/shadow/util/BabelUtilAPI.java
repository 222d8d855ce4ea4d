package com.meituan.sankuai.navisdk.shadow.util;

import android.text.TextUtils;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.sankuai.navisdk.shadow.lightNavi.lightConst.LightNaviRuntimeDataHolder;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends navigation events through Babel. Each call builds its own parameter map, so no values
 * carry over between reports.
 */
public class BabelUtilAPI {
    private static final String TAG = "BabelUtil";
    private static final String TOKEN = "YOUR_BABEL_TOKEN";
    private static final String SDK_NAME = "maplocatesdk";
    private static final String LOCATE_NAVI_KEY = "locatenavi";

    private static final String LOCATE_TEST_NAVI = "locatetestnavi";

    public static final int REPORT_ID = 303;

    private BabelUtilAPI() {
    }

    /**
     * Skips null or empty keys and values. A blank value leaves that key absent from the map.
     */
    private static void putIfNotEmpty(ConcurrentHashMap<String, Object> params, String key, String value) {
        if (params == null) {
            return;
        }
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        params.put(key, value);
    }

    /**
     * A null sEvent drops the report. A blank sDes or uuid is left out of the report.
     */
    public static void report(final int nType, final String sEvent, final String sDes) {
        if (sEvent == null) return;


        try {
            final ConcurrentHashMap<String, Object> reportParams = new ConcurrentHashMap<>();
            putIfNotEmpty(reportParams, "logtype", String.valueOf(nType));
            putIfNotEmpty(reportParams, "event", sEvent);
            putIfNotEmpty(reportParams, "desc", sDes);
            putIfNotEmpty(reportParams, "uuid", LightNaviRuntimeDataHolder.uuid);

            putIfNotEmpty(reportParams, "key", LOCATE_NAVI_KEY);
            Babel.log(new Log.Builder(SDK_NAME)
                    .tag(SDK_NAME)
                    .optional(reportParams)
                    .reportChannel(SDK_NAME)
                    .token(TOKEN)
                    .build());
        } catch (Exception ex) {
            // Any exception while building or sending is only logged, never rethrown to the
            // caller.
            LoganProxy.w("Shadow-MtNavi-BabelUtil" + "reportRt() called with: " + "nType = [" + nType + "], sEvent = [" + sEvent + "], sDes = [" + sDes + "]",3);
        }
    }
}
