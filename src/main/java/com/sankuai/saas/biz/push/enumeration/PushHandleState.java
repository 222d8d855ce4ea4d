/*
 * Source-only handling codes. PushMsgHandler runs operations only on SUCCESS (1), and it names
 * 101–103 as failed login, tenant and store checks.
 */
package com.sankuai.saas.biz.push.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 推送消息处理情况
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PushHandleState {
    /**
     * 冗余消息
     */
    int REDUNDANT = 2;
    /**
     * 收到消息正常处理
     */
    int SUCCESS = 1;
    int NOT_LOGIN = 101;
    int TENANT_NOT_MATCH = 102;
    int STORE_NOT_MATCH = 103;
    int UNKNOWN = 99;
}
