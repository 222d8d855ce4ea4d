package com.meituan.msi.bean;

/**
 * Where a dispatched event goes: to the page's API listeners, or to a component view.
 */
public enum EventType {
    API_EVENT,
    VIEW_EVENT
}
