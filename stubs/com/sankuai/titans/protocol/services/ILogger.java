// Stand-in for the web container's logger service.
package com.sankuai.titans.protocol.services;

public interface ILogger {

    void logError(String tag, String method, Throwable e);
}
