/*
 * Takes back a service instance; ServiceManager.releaseService calls it for recycling factories.
 */
package com.sankuai.saas.framework.service.factory;

public interface IRecycle<T> {
    void release(T service);
}
