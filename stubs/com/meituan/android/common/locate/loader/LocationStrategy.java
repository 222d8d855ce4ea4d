// Stand-in for the locating SDK's strategy type: how a loader asks for fixes, configured by a LoadConfig.
package com.meituan.android.common.locate.loader;

import com.meituan.android.common.locate.LoadConfig;

public interface LocationStrategy {

    void setConfig(LoadConfig config);

    LoadConfig getConfig();

    /**
     * How long to wait for a fix, in milliseconds; from "locationTimeout", 15000 by default.
     */
    long getTimeout();
}
