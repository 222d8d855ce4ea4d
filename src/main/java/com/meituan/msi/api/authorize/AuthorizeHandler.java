package com.meituan.msi.api.authorize;

import com.meituan.msi.bean.MsiContext;

/**
 * Implementations return true only when they have taken over the authorize request.
 */
public interface AuthorizeHandler {

    /**
     * 处理授权请求
     *
     * @param authorizeParam    权限映射请求对象
     * @param msiContext        上下文对象
     * @return                  是否已处理
     */
    boolean handleAuthorize(AuthorizeParam authorizeParam, MsiContext msiContext);
}
