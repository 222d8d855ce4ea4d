// Stand-in for the web container's service manager: the services the app gives a page.
package com.sankuai.titans.protocol.services;

public interface IServiceManager {

    IContainerAdapter getContainerAdapter();

    ILogger getLogger();

    IThreadPoolService getThreadPoolService();

    IStatisticsService getStatisticsService();
}
