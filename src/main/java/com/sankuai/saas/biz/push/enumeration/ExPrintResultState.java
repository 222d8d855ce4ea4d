/*
 * Source-only print error codes 10–12; PushHandleState uses 101–103 for the same three cases.
 */
package com.sankuai.saas.biz.push.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 补发获取打印打印错误意义
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ExPrintResultState {
    int TENANT_NOT_MATCH = 11;
    int NOT_LOGIN = 10;
    int STORE_NOT_MATCH = 12;
}
