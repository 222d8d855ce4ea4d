package com.meituan.sankuai.map.navi.naviengine.callback;

/**
 * 异步结果的回调接口
 */
public interface ICallback<T> {

    /**
     * 标准接口回调结果处理
     */
    void onResult(AsyncResult<T> result);
}
