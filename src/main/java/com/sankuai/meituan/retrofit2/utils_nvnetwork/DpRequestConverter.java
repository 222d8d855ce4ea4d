/*
 * Declares three string constants for fail-over and post-fail-over, one of them carrying ":true".
 */
package com.sankuai.meituan.retrofit2.utils_nvnetwork;

public class DpRequestConverter {
    public static final String FAIL_OVER = "fail-over";
    public static final String POST_FAIL_OVER = "post-fail-over";
    public static final String POST_FAIL_OVER_TRUE = "post-fail-over:true";
}
