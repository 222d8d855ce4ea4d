/*
 * Caches one value per Context and creates it the first time that context is requested.
 */
package com.meituan.android.singleton;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public abstract class LazyContextSingletonProvider<T> {
    /**
     * Contexts are weak keys, so an entry goes away once its context is collected. createInstance
     * gets only a WeakReference, since a value holding its context strongly would keep its own key
     * alive.
     */
    private WeakHashMap<Context, T> map = new WeakHashMap<Context, T>();

    protected abstract T createInstance(WeakReference<Context> contextRef);

    public T get(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        synchronized (this) {
            T value = map.get(context);

            if (value == null) {
                WeakReference<Context> contextRef = new WeakReference<Context>(context);
                value = createInstance(contextRef);
                // A null result is not stored, so the next get for that context calls
                // createInstance again.
                if (value != null) {
                    map.put(context, value);
                }
            }

            return value;
        }
    }
}
