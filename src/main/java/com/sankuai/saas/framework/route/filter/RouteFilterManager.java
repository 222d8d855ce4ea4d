/*
 * Keeps a singleton list of route filters sorted by descending priority and passes a route message
 * through them in that order. Each matching filter receives the output of the previous one, so it
 * can replace the message. A null result stops the chain, and that null is returned to the caller.
 * The list is a plain ArrayList and is re-sorted on every add.
 */
package com.sankuai.saas.framework.route.filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.framework.route.model.RouteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>
 *     路由过滤器管理者。管理路由过程所有需要执行的路由过滤器
 * </p>
 */
public final class RouteFilterManager {
    private static final Comparator<? super IRouteFilter>
            PRIORITY_COMPARATOR = (filter, filter1) -> compareByPriority(filter, filter1);
    @NonNull
    private final List<IRouteFilter> filters = new ArrayList<>();

    private RouteFilterManager() {
    }

    /**
     * 添加路由过滤器
     *
     * @param filterItem 过滤器项
     */
    public void addFilter(IRouteFilter filterItem) {
        if (filterItem != null && !this.filters.contains(filterItem)) {
            this.filters.add(filterItem);
            // Collections.sort is stable, so filters with equal priority keep the order in which
            // they were added.
            Collections.sort(filters, PRIORITY_COMPARATOR);
        }
    }

    /**
     * 移除指定路由过滤器
     *
     * @param filterItem 过滤器项
     */
    public void removeFilter(IRouteFilter filterItem) {
        if (filterItem != null && this.filters.contains(filterItem)) {
            this.filters.remove(filterItem);
        }
    }

    /**
     * 应用路由链处理器
     *
     * @return null则中断本次路由处理
     */
    @Nullable
    public RouteMessage applyFilters(@NonNull RouteMessage message) {
        RouteMessage finalResult = message;
        for (IRouteFilter filter : filters) {
            if (!filter.matches(finalResult)) {
                continue;
            }
            // The next filter's matches test sees this returned message, not the original one.
            finalResult = filter.filter(finalResult);
            if (finalResult == null) {
                break;
            }
        }
        return finalResult;
    }

    private static int compareByPriority(IRouteFilter o1, IRouteFilter o2) {
        // Priorities lie in 0..10, so the difference is small. For example, o1 = 3 and o2 = 8 give
        // 5, which puts the priority-8 filter first.
        return o2.priority() - o1.priority();
    }

    private static class InnerHolder {
        private static final RouteFilterManager instance = new RouteFilterManager();
    }

    public static RouteFilterManager getInstance() {
        return InnerHolder.instance;
    }

    @NonNull
    public List<IRouteFilter> getFilters() {
        // This is a read-only view of the live list, so filters added later also show up in it.
        return Collections.unmodifiableList(filters);
    }
}
