package com.meituan.sankuai.map.navi.naviengine.callback;

/**
 * 回调数据包
 */
public class AsyncResult<T> {
    /**
     * 接口返回值.不需要返回值的接口请使用Void.
     */
    public T value;

    /**
     * 报错信息
     */
    public Throwable error;
}
