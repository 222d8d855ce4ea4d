package com.meituan.android.mrn.utils;

import java.lang.ref.WeakReference;

/**
 * 弱引用的对象持有者
 *
 * @param <T> 持有的对象类型
 */
public class WeakReferenceObjectHolder<T> {
    protected WeakReference<T> referent;

    public WeakReferenceObjectHolder(T referent) {
        this.referent = new WeakReference<>(referent);
    }

    /**
     * 返回持有的对象，已被回收时为 null
     *
     * @return the referent
     */
    public T get() {
        // Yields null both when the object has been collected and when a subclass sets the
        // protected referent to null.
        return referent == null ? null : referent.get();
    }
}
