/*
 * Contract for wrappers that hold a target and report its presence.
 */
package com.sankuai.xm.integration;

public interface IProxy<T> {

    void setTarget(T target);

    boolean isAvailable();

}
