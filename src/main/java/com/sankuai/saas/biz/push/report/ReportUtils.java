/*
 * Static check of push report responses.
 */
package com.sankuai.saas.biz.push.report;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;

/**
 * 上报工具类
 */
public class ReportUtils {

    private ReportUtils() {
        throw new IllegalStateException("shouldn't init instance");
    }

    /**
     * Returns 1 only for a non-null response with a code key equal to 0, otherwise 9; the
     * throwable argument is never read.
     */
    public static int isSuccessResponse(@Nullable JSONObject resp, @Nullable Throwable throwable) {
        return  (resp != null
                && resp.containsKey("code")
                && resp.getIntValue("code") == 0)
                ? 1
                : 9;
    }

}
