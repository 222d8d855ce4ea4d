// Stand-in for the load-balancing SDK's fetch settings, handed in by its user.
package com.dianping.nvlbservice;

public interface IHttpDnsFetcher {
    boolean isEnabled();

    int getInterval();

    String getUrl();
}
