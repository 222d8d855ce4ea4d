// Stand-in for the web container's thread-pool service.
package com.sankuai.titans.protocol.services;

public interface IThreadPoolService {

    /** Runs the task on the container's pool; the name tells what it is. */
    void executeOnThreadPool(String name, Runnable task);
}
