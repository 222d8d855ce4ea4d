// Stand-in for the IM monitoring service, a report server: nothing sets up a reporting environment here, so no report event is built.
package com.sankuai.xm.monitor;

public class ElephantMonitorService {

    private static final ElephantMonitorService INSTANCE = new ElephantMonitorService();

    private volatile ElephantEnvInfo envInfo;

    public static ElephantMonitorService getInstance() {
        return INSTANCE;
    }

    public ElephantEnvInfo getEnvInfo() {
        return envInfo;
    }
}
