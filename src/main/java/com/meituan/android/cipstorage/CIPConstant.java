package com.meituan.android.cipstorage;

/**
 * 全局的一些常量值
 **/
class CIPConstant {
    // cips的tag
    static final String TAG_KEY = "cips_tag";

    // cips存储根目录
    static final String CIPS_DIR = "cips";

    // cips提供的用户隔离作用的 scope
    static final String SCOPE_USER = "user";

    // cips提供的公用 scope
    static final String SCOPE_COMMON = "common";

    // cips提供的策略淘汰算法策略名 lru，Least-Recently-Used
    static final String STRATEGY_LRU = "lru";

    static final int MODE_DEFAULT = 0;

    // Low 级别的大小
    static final int LIMIT_LOW = 100;

    // Medium 级别的大小
    static final int LIMIT_MEDIUM = 300;

    // Higher 级别的大小
    static final int LIMIT_HIGH = 350;

    // 最小级别的大小
    static final int LIMIT_MIN = 30;

    // 动态进程名 的后缀
    static final String DYN_PROCESS_SUFFIX = ":cipsdyn:";

    // 业务名 的 分隔符
    static final char[] NAME_SEPARATORS = {'_', '-', '/'};
}
