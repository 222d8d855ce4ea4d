/*
 * Keeps one process-wide list of fallback handlers and runs them in registration order until one
 * of them claims a route message. The list is copy-on-write, so handlers can be added or removed
 * while processFallbacks is looping. The loop keeps working on the snapshot it started with.
 */
package com.sankuai.saas.framework.route.fallback;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sankuai.saas.framework.route.model.RouteMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>路由兜底管理者，保存注册的兜底逻辑</p>
 */
public final class RouteFallbackManager {
    private final List<IRouteFallback> fallbacks = new CopyOnWriteArrayList<>();

    /**
     * 遍历兜底逻辑，返回结果
     */
    public boolean processFallbacks(@NonNull Context context, @NonNull RouteMessage message) {
        for (IRouteFallback fallback : fallbacks) {
            // The first handler that returns true ends the loop, and the handlers after it are
            // never called.
            if (fallback.process(context, message)) {
                return true;
            }
        }
        // Returns false when no handlers are registered or when every handler returned false.
        return false;
    }


    /**
     * 注册兜底逻辑
     */
    public void addFallback(IRouteFallback fallback) {
        // The contains check uses equals, so registering the same handler twice has no effect and
        // the order of the first registration is kept.
        if (fallback != null && !fallbacks.contains(fallback)) {
            fallbacks.add(fallback);
        }
    }

    /**
     * 移除兜底逻辑
     */
    public void removeFallback(IRouteFallback fallback) {
        if (fallback != null && fallbacks.contains(fallback)) {
            fallbacks.remove(fallback);
        }
    }


    private static class InnerHolder {
        private static final RouteFallbackManager instance = new RouteFallbackManager();
    }

    /**
     * The holder class is loaded on the first call, and JVM class initialization creates exactly
     * one instance.
     */
    public static RouteFallbackManager getInstance() {
        return InnerHolder.instance;
    }
}
