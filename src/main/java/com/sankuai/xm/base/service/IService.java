// The IM SDK's service marker: what the service manager hands out.
package com.sankuai.xm.base.service;

public interface IService {
    /** Frees what the service holds; it may be used again after. */
    default void release() {
    }
}
