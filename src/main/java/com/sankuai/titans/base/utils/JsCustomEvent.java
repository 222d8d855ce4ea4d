/*
 * Pairs a fixed string key with a value of type T; the key is final, while value is
 * package-visible and reassignable.
 */
package com.sankuai.titans.base.utils;

import android.support.annotation.NonNull;

/**
 * @Description : JsCustomEvent 自定义事件
 */
public class JsCustomEvent<T> {

    private final String key;

    T value;

    public JsCustomEvent(@NonNull String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

}
