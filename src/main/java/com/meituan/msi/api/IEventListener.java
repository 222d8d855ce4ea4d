package com.meituan.msi.api;

/**
 * Receives each event a custom API's implementation reports after it was registered.
 */
public interface IEventListener<T> {
    void onEvent(T event);
}
