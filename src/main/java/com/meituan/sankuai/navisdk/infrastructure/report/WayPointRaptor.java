/*
 * Sends a way-point error under WAY_POINT_ERROR with the given code and info as tags, each turned
 * into text, so a null info becomes "null".
 */
package com.meituan.sankuai.navisdk.infrastructure.report;

import java.util.HashMap;
import java.util.Map;

public class WayPointRaptor {
    public static final int ERROR_TYPE_WAY_POINT = 1;

    /**
     * 用于上报途径点功能错误
     */
    public static void reportWayPointError(int errCode, String errInfo) {
        Map<String, String> tags = new HashMap<>();
        tags.put(RaptorHelper.ERR_CODE, errCode + "");
        tags.put(RaptorHelper.ERR_INFO, errInfo + "");
        NaviRaptor.getInstance().reportWithParams(RaptorConstant.WAY_POINT_ERROR, tags, "");
    }
}
