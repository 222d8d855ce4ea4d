// Stand-in for the locating SDK's master locator: the one place that holds the latest fix for every loader.
package com.meituan.android.common.locate;

public interface MasterLocator {

    /**
     * Feeds a fix from outside (e.g. a mocked or debug location) as the latest one.
     */
    void setMtLocation(MtLocation location);

    MtLocation getLastKnownLocation();
}
