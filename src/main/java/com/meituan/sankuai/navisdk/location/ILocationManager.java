/*
 * Declares a component that holds several location providers, makes one of them current, starts
 * and stops it, and passes its fixes on to registered listeners.
 */
package com.meituan.sankuai.navisdk.location;

import com.meituan.sankuai.navisdk.location.provider.ILocationProvider;

public interface ILocationManager {
    void destroy();

    CoordinateType getCoordinateType();

    ILocationProvider getLocationProvider();

    LocationProviderType getLocationProviderType();

    void init();

    void removeListener(LocationChangeListener locationChangeListener);

    void resetToDefaultProvider();

    void addListener(LocationChangeListener locationChangeListener);

    void selectProvider(LocationProviderType locationProviderType);

    void start();

    void stop();

    /**
     * Identifies a kind of provider; UNKNOWN is what LocationManager reports while no provider is
     * current.
     */
    enum LocationProviderType {
        MT,
        MOCK,
        PLAYBACK,
        UNKNOWN
    }
}
