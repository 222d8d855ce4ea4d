/*
 * Lifecycle contract for a module: a context setter, initialize with an event dispatcher, and
 * release when the container is torn down.
 */
package com.meituan.msi.module;

import android.content.Context;

import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.dispather.IMsiDispatcher;

/**
 * @Description 定义模块的生命周期,所有的模块 都必须实现该接口
 */
public interface ApiModule {

    /**
     * 对象初始化之后调用
     */
    void initialize(Context context, IMsiDispatcher dispatcher);

    /**
     * 容器销毁时调用
     */
    void release(Context context);

    void setMsiContext(MsiContext msiContext);
}
