/*
 * Reports the PLAYBACK type and GCJ coordinates. Its init, start and stop bodies are empty, and
 * the listener passed to setLocationListener is not stored, so nothing is delivered through it.
 * destroy delegates to the empty stop.
 */
package com.meituan.sankuai.navisdk.location.provider;

import com.meituan.sankuai.navisdk.location.CoordinateType;
import com.meituan.sankuai.navisdk.location.ILocationManager;
import com.meituan.sankuai.navisdk.location.LocationChangeListener;

public class PlaybackLocationProvider implements ILocationProvider {

    @Override
    public void setLocationListener(LocationChangeListener listener) {
    }

    @Override
    public void destroy() {
        stop();
    }

    @Override
    public boolean shouldSkipLocation() {
        return ProviderUtils.isEnabled(this);
    }

    @Override
    public ILocationManager.LocationProviderType getType() {
        return ILocationManager.LocationProviderType.PLAYBACK;
    }

    @Override
    public void init() {

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public CoordinateType getCoordinateType() {
        return CoordinateType.GCJ;
    }


}
