/*
 * Callback that receives each location fix together with the kind of provider that produced it and
 * its coordinate system.
 */
package com.meituan.sankuai.navisdk.location;

import com.meituan.android.common.locate.MtLocation;

public interface LocationChangeListener {
    void onLocationChanged(ILocationManager.LocationProviderType locationProviderType, MtLocation mtLocation, CoordinateType coordinateType);
}
