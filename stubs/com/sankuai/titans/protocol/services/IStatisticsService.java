// Stand-in for the web container's statistics service.
package com.sankuai.titans.protocol.services;

public interface IStatisticsService {

    void reportException(String source, String method, Throwable e);
}
