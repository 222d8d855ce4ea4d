// The IM SDK's lifecycle listener: holds an object whose lifetime follows a context.
package com.sankuai.xm.base.lifecycle;

import android.content.Context;

public class LifecycleListener<T> {

    private final T listener;

    public LifecycleListener(T listener) {
        this.listener = listener;
    }

    public T getListener() {
        return listener;
    }

    public void onDestroy(Context context) {
    }
}
