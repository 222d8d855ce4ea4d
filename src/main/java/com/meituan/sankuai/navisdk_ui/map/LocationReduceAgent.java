/*
 * Filters raw navigation locations before the rest of the navigation UI sees them. Each location
 * posted to "navi_location_origin" on the whiteboard either is dropped or is stored as the last
 * kept fix, written to the view data and sent on as "navi_location". The last kept location and
 * the map bearing at that moment are the only state, and each new point is judged against them.
 * The handler is registered once, in the constructor.
 */
package com.meituan.sankuai.navisdk_ui.map;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.MapExtendUtils;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;

public class LocationReduceAgent extends BaseNaviAgent {
    private final int pixelScale;
    /**
     * Last location that passed the filter; stays null until the first point arrives, and that
     * first point is always kept.
     */
    private NaviLocation lastLocation;
    /**
     * Camera bearing read when lastLocation was kept, used to detect map rotation between kept
     * points.
     */
    private float lastMapRotation;

    public LocationReduceAgent(AgentManager agentManager) {
        super(agentManager);
        pixelScale = PhoneUtils.getScreenSize(getContext3());
        registerLocationHandler();
    }

    /**
     * Checks run in order and the first match decides: first point and TBT points are kept; with
     * cancelFPSRaise every other point is dropped; otherwise a point is kept only when the map
     * rotated or the location bearing turned enough.
     */
    private boolean shouldDropLocation(@NonNull NaviLocation location, float rotation) {
        if (lastLocation == null) { // 第一个点
            return false;
        }

        if (location.isTbtLocation()) {
            return false;
        }

        if (getViewOptions().isCancelFPSRaise()) {
            return true;
        }

        if (isSpeedChanged(lastMapRotation, rotation)) {
            return false;
        }

        if (isBearingChanged(lastLocation, location)) {
            return false;
        }

        return true;
    }


    private boolean isMovedFarEnough(@NonNull NaviLocation lastLoc, @NonNull NaviLocation currentLoc) {
        return MapExtendUtils.measureDistance(getMtMap2().getProjection(), lastLoc.getLatLng(), currentLoc.getLatLng()) / pixelScale > 0.015f;
    }

    @Override
    public void onNaviStart() {

    }

    private void registerLocationHandler() {
        getWhiteboard().register("navi_location_origin", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object obj) {
                // The camera bearing is read before the cast, so it reflects the map as the point
                // arrives.
                float mapRotation = getMtMap2().getCameraPosition().bearing;
                NaviLocation location = TypeUtil.castOrNull(obj, NaviLocation.class);
                if (location == null) {
                    return null;
                }

                //丢弃点时不更新位置，也不分发
                if (shouldDropLocation(location, mapRotation)) {
                    return null;
                }

                // State is updated only for kept points, so the next point is compared with the
                // last kept one and not with the last one received.
                lastLocation = location;
                lastMapRotation = mapRotation;

                getViewDataEditor().setLocation(location);

                getWhiteboard().dispatch("navi_location", location);
                return null;
            }
        });
    }

    /**
     * Returns a1 - a0 across the 0/360 wrap by lifting the smaller angle by 360 when the plain gap
     * is over 180. Example: a0 = 350, a1 = 10 gives a1 = 370 and a result of 20. Reversed, a0 =
     * 10, a1 = 350 lifts a0 to 370 and gives -20.
     */
    private float angleDifference(float a0, float a1) {
        if (a0 > a1) {
            if (a0 - a1 > 180) {
                a1 += 360;
            }
        } else {
            if (a1 - a0 > 180) {
                a0 += 360;
            }
        }
        return a1 - a0;
    }

    /**
     * True when the location bearing turned more than 10 degrees, after the wrap handling above.
     */
    private boolean isBearingChanged(@NonNull NaviLocation lastLoc, @NonNull NaviLocation currentLoc) {
        float diff = Math.abs(angleDifference(lastLoc.bearing, currentLoc.bearing));
        return diff > 10;
    }

    /**
     * Compares the two camera bearings with a plain difference and no 360 wrap; any change above
     * 0.02 counts.
     */
    private boolean isSpeedChanged(float lastMapRotation, float rotation) {
        float diff = Math.abs(rotation - lastMapRotation);
        return diff > 0.02f;
    }
}
