package com.sankuai.saas.foundation.sync.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 同步数据时机枚举
 */
@Retention(RetentionPolicy.SOURCE)
public @interface DataSyncFlag {

    /**
     * 应用启动完成后同步
     */
    int START_APP = 1 << 0;

    /**
     * 手动触发同步
     */
    int MANUAL = 1 << 1;

    /**
     * 间隔触发同步
     */
    int TIMING_INTERVAL = 1 << 2;

    /**
     * 每次登录完成后同步
     */
    int LOGIN_SUCCESS = 1 << 3;

    /**
     * 网络连接成功触发同步
     */
    int NET_CHANGE = 1 << 4;

}
