/*
 * Callbacks that AbsGpsDetector subclasses fire for a location fix, GPS loss and a regained
 * signal.
 */
package com.sankuai.meituan.location.collector.locator.gps;

import android.location.Location;

public interface GpsStatusListener {

    public void onLocation(Location location);

    public void onGpsLost();

    public void onGpsSignal();

}
