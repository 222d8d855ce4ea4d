/*
 * Holds string constants shared across the package as static fields.
 */
package com.sankuai.meituan.retrofit2;

public class Constant {
	/**
	 * 请求超时时间的header
	 */
    public static final String RETRY_TIMEOUT_HEADER = "retrofit-mt-request-timeout";
    public static final String CAT_CMD = "catCmd";
}
