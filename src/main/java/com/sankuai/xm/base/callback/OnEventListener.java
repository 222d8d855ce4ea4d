package com.sankuai.xm.base.callback;

/**
 * Hears the events of one type that an {@code EventService} hands on; true when the event was
 * taken.
 */
public interface OnEventListener<T> {
    boolean onEvent(T event);
}
