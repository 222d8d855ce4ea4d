package com.sankuai.saas.framework.route.filter;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.framework.route.model.RouteMessage;

/**
 * <p>路由处理过程的过滤器。</p>
 * <p>过滤器本质上是一个链式的处理结构，通过判断是否匹配后，修改路由参数列表</p>
 */
public interface IRouteFilter {
    /**
     * 过滤器优先级，值越大优先级越高
     */
    @IntRange(from = 0, to = 10)
    int priority();

    /**
     * 判定是否匹配，匹配则执行{@link #filter(RouteMessage)}
     */
    boolean matches(@NonNull RouteMessage message);

    /**
     * 执行过滤
     *
     * @return 处理后的结果，返回null则中断处理过程
     */
    @Nullable
    RouteMessage filter(@NonNull RouteMessage message);
}
