package com.sankuai.saas.framework.route.fallback;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sankuai.saas.framework.route.model.RouteMessage;

/**
 * <p>
 *     路由处理的兜底逻辑
 * </p>
 */
public interface IRouteFallback {
    /**
     * @return true ，拦截后续处理；false,继续向下传递
     */
    boolean process(@NonNull Context context, @NonNull RouteMessage message);
}
