package com.meituan.android.cipstorage;

import java.util.Map;

/**
 * CIPStorage Babel 日志监控接口
 */
public interface ICIPBabel {
    /**
     * 上报自定义事件
     *
     * @param event    事件名称
     * @param value    事件值
     * @param data     事件数据
     */
    void reportEvent(String event, long value, Map<String, Object> data);
    
    /**
     * 上报错误信息
     *
     * @param errorKey  错误key
     * @param throwable 错误信息
     */
    void reportError(String errorKey, Throwable throwable);
}
