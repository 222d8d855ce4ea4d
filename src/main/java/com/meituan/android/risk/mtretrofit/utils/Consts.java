/*
 * Names the response headers that mark a request as blocked by risk control, each in an exact-case
 * and a lower-case spelling, and the header value that means forbidden.
 */
package com.meituan.android.risk.mtretrofit.utils;

public class Consts {
    // 客户端风控拦截相关的header字段
    public static final String headerSharkDuration = "M-SHARK-DURATION";
    public static final String headerUfeForbiddenLower = "x-ufe-forbidden";
    public static final String headerUfeForbidden = "X-UFE-Forbidden";
    public static final String headerForbidReasonLower = "x-forbid-reason";
    public static final String headerForbidReason = "X-Forbid-Reason";

    public static final String forbiddenValue = "1";
}
