/*
 * Header names, each in mixed-case and lower-case spelling, and the string "1" kept as
 * ENABLED_VALUE.
 */
package com.meituan.android.risk.mapi.utils;

public class Consts {
    /**
     * header 里面的关键字
     */
    public static final String FORBIDDEN_HEADER = "X-UFE-Forbidden";
    public static final String FORBIDDEN_HEADER_LOWER = "x-ufe-forbidden";
    public static final String FORBID_REASON_HEADER = "X-Forbid-Reason";
    public static final String FORBID_REASON_HEADER_LOWER = "x-forbid-reason";
    public static final String ENABLED_VALUE = "1";
}
