/*
 * BaseModel hook: true from shouldIntercept drops a sticky event, and onError receives caught
 * posting failures.
 */
package com.meituan.banma.base.common.model;

public interface IBaseModelInterceptor {

    boolean shouldIntercept(Object event);

    void onError(Exception ex);
}
