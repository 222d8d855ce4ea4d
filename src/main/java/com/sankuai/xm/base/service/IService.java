// The IM SDK's service marker: what the service manager hands out.
package com.sankuai.xm.base.service;

public interface IService {
    /** Readies the service before it is handed out: 0, or an error code that withholds it. */
    default int init() {
        return 0;
    }

    /** Frees what the service holds; it may be used again after. */
    default void release() {
    }
}
