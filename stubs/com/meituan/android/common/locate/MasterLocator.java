// Stand-in for the locating SDK's master locator: the one place that holds the latest fix for every loader.
package com.meituan.android.common.locate;

public interface MasterLocator {

    /**
     * Feeds a fix from outside (e.g. a mocked or debug location) as the latest one.
     */
    void setMtLocation(MtLocation location);

    MtLocation getLastKnownLocation();

    /**
     * Tells the listener of each fix fed from now on; with deliverLast, of the latest fix held at once too.
     */
    void addListener(LocationInfo.LocationInfoListener listener, boolean deliverLast);
}
