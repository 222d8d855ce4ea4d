package com.sankuai.saas.framework.service.factory;

import androidx.annotation.NonNull;

/**
 * 服务工厂
 */
public interface IServiceFactory<T> {
    /**
     * 创建服务实例
     *
     * @return 服务实例
     */
    @NonNull
    T create();
}
