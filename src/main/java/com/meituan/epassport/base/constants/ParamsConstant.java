/*
 * Parameter key names for request code, response code, second verify and ticket, with a snake_case
 * form and a camelCase form of each of the two code keys.
 */
package com.meituan.epassport.base.constants;

public class ParamsConstant {

    public static final String REQUEST_CODE = "request_code";
    public static final String RESPONSE_CODE = "response_code";
    public static final String REQUEST_CODE_CAMEL = "requestCode";
    public static final String RESPONSE_CODE_CAMEL = "responseCode";
    public static final String SECOND_VERIFY = "secondVerify";
    public static final String TICKET = "ticket";
}
