package com.sankuai.peripheral.manage.constant;

/**
 * Description : 对应各个模块的实现
 */
public enum InstanceType {
    OLD,        // 老版实现
    NEW_SYNC,   // 新版 同步实现
    NEW_ASYNC,  // 新版 异步实现
    PCOMM       // 使用pcomm实现
}
