package com.dianping.shield.component.interfaces;

/**
 * Set on the page container's list to hear about the touches it took from its children.
 */
public interface OnDidInterceptTouchListener {
}
