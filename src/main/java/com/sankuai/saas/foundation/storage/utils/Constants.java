package com.sankuai.saas.foundation.storage.utils;

/**
 * 常量
 **/
public class Constants {

    /**
     * 日志统一 scene
     */
    public static final String LOG_SCENE = "storage";

    /**
     * 每个事务乘以的倍数
     */
    public static int MAX_TRANSACTION_MULTIPLE = 2;

    /**
     * 查询的最大次数
     */
    public static int MAX_QUERY_TIMES = 3;
}
