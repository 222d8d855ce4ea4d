/*
 * Callback receiving compass headings in degrees and sensor accuracy changes from CompassManager.
 */
package com.sankuai.meituan.mapsdk.maps.business;

public interface CompassListener {
    void onCompassHeadingChanged(float heading);
    void onCompassAccuracyChanged(int status);
}
