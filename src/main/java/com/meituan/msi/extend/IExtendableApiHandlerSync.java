package com.meituan.msi.extend;

import com.meituan.msi.bean.MsiContext;

/**
 * 同步API实现必须实现该接口
 * @param <P> 参数类型
 * @param <R> 返回值类型
 */
public interface IExtendableApiHandlerSync<P, R> extends IExtendableApiHandler {
    /**
     * The return value is stored as the result's value, even when it is null.
     */
    R invokeSync(MsiContext context, P params);
}
