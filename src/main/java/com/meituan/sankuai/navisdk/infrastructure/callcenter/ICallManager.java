package com.meituan.sankuai.navisdk.infrastructure.callcenter;

import androidx.annotation.Nullable;

/**
 * Registry keyed by interface class. get may return null when nothing is registered for the class.
 */
public interface ICallManager {
    /**
     * 关联 自己 和 接口实现，方法无定式返回
     *
     * @param classType class
     * @param item      class 的实现对象
     */
    <T> void register(Class<T> classType, T item);

    /**
     * 删除接口的实现
     *
     * @param item 需要删除的实现对象
     */
    <T> void unregister(T item);

    /**
     * 获得 接口的实现对象
     *
     * @param classType class
     * @return class 的实现对象
     */
    @Nullable
    <T> T get(Class<T> classType);

    /**
     * 清除全部的注册
     */
    void clear();
}
