package com.sankuai.xm.base.callback;

/**
 * Hears each change of a value it watches (a draft saved or cleared), with the value concerned.
 */
public interface OnChangeListener<T> {
    void onChange(T value);
}
