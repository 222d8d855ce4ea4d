/*
 * Fills a route start node from a location fix: a provider-based location type, altitude, time,
 * speed, bearing and accuracy. A single instance is created eagerly and returned by getInstance.
 */
package com.meituan.sankuai.mtnavisdk.route;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocTypeInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteNode;

public class RoutePlaner implements IRoutePlaner {

    @NonNull
    private static final IRoutePlaner instance = new RoutePlaner();

    private NaviLocTypeInfo createLocTypeInfo(int locType) {
        NaviLocTypeInfo locTypeInfo = new NaviLocTypeInfo();
        locTypeInfo.setLocType(locType);
        return locTypeInfo;
    }

    /**
     * Provider mars maps to loc type 0 and gears maps to 1. Any other provider, including null,
     * yields null.
     */
    private NaviLocTypeInfo locTypeFromProvider(@NonNull MtLocation location) {
        if (TextUtils.equals(location.getProvider(), "mars")) {
            return createLocTypeInfo(0);
        }
        if (TextUtils.equals(location.getProvider(), "gears")) {
            return createLocTypeInfo(1);
        }
        return null;
    }

    @Override
    public void applyLocation(NaviRouteNode startNode, MtLocation location) {
        // Nothing changes unless both arguments are non-null and the node's from value is 1. A
        // null loc type from an unknown provider is still stored, replacing any earlier one.
        if (startNode != null && location != null && startNode.getFrom() == 1) {
            NaviLocTypeInfo locTypeInfo = locTypeFromProvider(location);
            startNode.setLocTypeInfo(locTypeInfo);
            startNode.setAltitude(location.getAltitude());
            startNode.setTime(location.getTime());
            startNode.setSpeed(location.getSpeed());
            startNode.setDirection(location.getBearing());
            startNode.setAccuracy(location.getAccuracy());
        }
    }

    public static IRoutePlaner getInstance() {
        return instance;
    }
}
