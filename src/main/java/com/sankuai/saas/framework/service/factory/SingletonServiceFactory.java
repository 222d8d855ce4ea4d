package com.sankuai.saas.framework.service.factory;

import androidx.annotation.NonNull;

import com.sankuai.saas.framework.utils.Preconditions;

/**
 * 单例服务工厂
 */
public final class SingletonServiceFactory<T> implements IServiceFactory<T> {

    /**
     * Every create returns this same object, so its state is shared by all callers of getService.
     */
    @NonNull
    private final T instance;

    /**
     * Creates a singleton service factory.
     *
     * @param instance The singleton service instance.
     */
    public SingletonServiceFactory(@NonNull T instance) {
        // Fails at registration time rather than at lookup.
        Preconditions.requireNonNullWithMessage(instance, "the service instance shouldn't be null");
        this.instance = instance;
    }

    /**
     * Gets a service factory from the given instance.
     *
     * @param instance   The singleton service instance.
     * @param <Instance> The type of service instance.
     * @return The service factory.
     */
    public static <Instance> IServiceFactory<Instance> of(@NonNull final Instance instance) {
        // Each call wraps the instance in a new factory; factories are not reused.
        return new SingletonServiceFactory<Instance>(instance);
    }

    @Override
    @NonNull
    public T create() {
        return instance;
    }
}
