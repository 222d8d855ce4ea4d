/*
 * A mutable holder, so a callee or callback can hand a value back to the caller.
 */
package com.meituan.sankuai.navisdk_ui.utils;

public class Ref<T> {
    @SuppressWarnings("WeakerAccess")
    public T value;
}
