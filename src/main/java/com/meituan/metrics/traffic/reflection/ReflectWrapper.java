package com.meituan.metrics.traffic.reflection;

/**
 * A traffic interceptor that installs itself into a network client (or its builder).
 */
public interface ReflectWrapper {
    void onWrapper(Object instance);
}
