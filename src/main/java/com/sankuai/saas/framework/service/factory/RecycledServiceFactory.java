/*
 * Factory that reuses up to poolSize released instances, handing back the most recently released
 * one before creating new ones with createInstance.
 */
package com.sankuai.saas.framework.service.factory;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.sankuai.saas.framework.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * 回收复用型的服务工厂
 */
public abstract class RecycledServiceFactory<T> implements IServiceFactory<T>, IRecycle<T> {

    public static final int DEFAULT_POOL_SIZE = 3;

    private final int poolSize;
    private final List<T> pool;

    /**
     * Creates a recycled service factory with the default pool size.
     */
    public RecycledServiceFactory() {
        this(DEFAULT_POOL_SIZE);
    }

    @Override
    @NonNull
    public final T create() {
        Object serviceHolder = null;
        // The outer size check skips locking on an empty pool; the inner one repeats it because
        // another thread may empty the pool in between.
        if (pool.size() > 0) {
            synchronized (pool) {
                if (pool.size() > 0) {
                    serviceHolder = pool.remove(pool.size() - 1);
                }
            }
        }
        // Example: if the pool holds [a, b], create returns b, then a, then fresh instances from
        // createInstance.
        return serviceHolder == null ? createInstance() : (T) serviceHolder;
    }

    @NonNull
    abstract T createInstance();

    @Override
    public final void release(T service) {
        // With the default size of 3, a fourth release while three instances are pooled drops that
        // instance.
        if (pool.size() < poolSize) {
            synchronized (pool) {
                if (pool.size() < poolSize) {
                    pool.add(service);
                }
            }
        }
    }

    /**
     * Creates a recycled service factory with the given pool size.
     *
     * @param poolSize The pool size.
     */
    public RecycledServiceFactory(@IntRange(from = 1) int poolSize) {
        Preconditions.checkPositive(poolSize, "the instance pool size must be positive");
        this.poolSize = poolSize;
        pool = new ArrayList<>(poolSize);
    }
}
