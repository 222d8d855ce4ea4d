/*
 * Holds a process-wide map type in an AtomicInteger, seeded from MapsInitializer.getMapType() when
 * the class loads; setMapType changes it for all later reads.
 */
package com.sankuai.meituan.mapsdk.maps;

import java.util.concurrent.atomic.AtomicInteger;

class MapTypeUtils {
    private static AtomicInteger mapType = new AtomicInteger(MapsInitializer.getMapType());

    private MapTypeUtils() {
    }

    static int getMapType() {
        return mapType.get();
    }

    static void setMapType(int newType) {
        mapType.set(newType);
    }
}
