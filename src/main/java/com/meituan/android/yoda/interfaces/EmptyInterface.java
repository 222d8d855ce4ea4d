package com.meituan.android.yoda.interfaces;

/**
 * Marks the SDK's own wrappers (a hooked window callback), so that it does not wrap them twice.
 */
public interface EmptyInterface {
}
