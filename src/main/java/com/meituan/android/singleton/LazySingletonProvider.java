package com.meituan.android.singleton;

/**
 * Builds its instance on the first {@link #get()} and returns the same one afterwards. A null
 * result is not kept, so the next call tries again.
 */
public abstract class LazySingletonProvider<T> {
    private volatile T instance;

    protected abstract T createInstance();

    public T get() {
        T value = instance;
        if (value == null) {
            synchronized (this) {
                value = instance;
                if (value == null) {
                    value = createInstance();
                    instance = value;
                }
            }
        }
        return value;
    }
}
