/*
 * Produces smoothed positions between sparse location samples. Each call records a new sample when
 * its time differs from the last one, then moves a base point part of the way toward the newest
 * sample. The fraction is elapsed time since the base point, divided by the time left until the
 * next sample is expected, capped at 1. The emitted point becomes the new base, so repeated calls
 * close the remaining gap step by step, and bearings are blended along the shorter arc.
 */
package com.meituan.sankuai.navisdk.location.frequency;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;

public class DiffLocCalculator {
    /**
     * The base is the last emitted point and the time it was emitted. The current and previous
     * fields hold the two most recent samples with distinct times.
     */
    private NaviLocation baseLocation;
    private long baseTime;
    private NaviLocation currentLocation;
    private long currentTime;
    private NaviLocation previousLocation;
    private long previousTime;

    /**
     * A NaN starting bearing is treated as 0 degrees.
     */
    private float interpolateBearing(float t, float earlierBearing, float latterBearing) {
        return interpolateAngle(Float.isNaN(earlierBearing) ? 0.0f : earlierBearing, latterBearing, t);
    }

    /**
     * Unwraps one side by 360 so the blend follows the shorter arc. Example: from 350 to 10 the
     * difference is 340, which exceeds 180, so toAngle becomes 370; at progress 0.5 the result is
     * 360 % 360 = 0.
     */
    private float interpolateAngle(float fromAngle, float toAngle, float progress) {
        if (fromAngle > toAngle) {
            if (fromAngle - toAngle > 180.0f) {
                toAngle += 360.0f;
            }
        } else if (toAngle - fromAngle > 180.0f) {
            fromAngle += 360.0f;
        }
        return (fromAngle + ((toAngle - fromAngle) * progress)) % 360.0f;
    }

    /**
     * A repeated time stores nothing and returns false. On the second distinct sample the base is
     * seeded with the previous sample, but baseTime takes the new sample's time.
     */
    private boolean updateLocation(NaviLocation location, long time) {
        if (time == this.currentTime) {
            return false;
        }
        this.previousLocation = this.currentLocation;
        this.previousTime = this.currentTime;
        this.currentLocation = location;
        this.currentTime = time;
        if (this.baseLocation == null && this.previousLocation != null) {
            this.baseLocation = this.previousLocation;
            this.baseTime = time;
        }
        return true;
    }

    @NonNull
    public NaviLocation interpolate(NaviLocation location, long time) {
        boolean updated = updateLocation(location, time);
        // With fewer than two distinct samples the newest sample is returned unchanged. After
        // reset, a call with time 0 matches currentTime 0 and returns null despite the annotation.
        if (this.previousLocation == null) {
            return this.currentLocation;
        }
        long now = System.currentTimeMillis();
        double diffLat = this.currentLocation.latitude - this.baseLocation.latitude;
        double diffLng = this.currentLocation.longitude - this.baseLocation.longitude;
        // Predicts the next sample time as current plus the last gap. Example: previous 1000 and
        // current 2000 predict 3000. With baseTime 2000 and now 2500, ts = 500 / 1000 = 0.5, so
        // the output sits halfway from the base to the current sample.
        long diffTime = (this.currentTime * 2) - this.previousTime;
        long diffBase = now - this.baseTime;
        long diffResult = diffTime - this.baseTime;
        // A zero span keeps the output at the base point; there is no lower bound on ts.
        float simulateTs = diffResult == 0 ? 0.0f : ((float) diffBase) / ((float) diffResult);
        float ts = Math.min(simulateTs, 1.0f);
        double interpolateLat = this.baseLocation.latitude + (diffLat * ts);
        double interpolateLng = this.baseLocation.longitude + (diffLng * ((double) ts));
        float interpolateBearing = interpolateBearing(ts, this.baseLocation.bearing, this.currentLocation.bearing);
        float interpolateDeviceBearing = interpolateBearing(ts, this.baseLocation.deviceBearing, this.currentLocation.deviceBearing);
        Float interpolateRouteBearing = null;
        if (!(this.baseLocation.matchInfo == null || this.currentLocation.matchInfo == null)) {
            interpolateRouteBearing = Float.valueOf(interpolateBearing(ts, this.baseLocation.matchInfo.routeBearing, this.currentLocation.matchInfo.routeBearing));
        }
        // Copies the argument rather than currentLocation, so every field not overwritten below
        // comes from the caller's location.
        NaviLocation output = new NaviLocation(location);
        output.bearing = interpolateBearing;
        output.deviceBearing = interpolateDeviceBearing;
        output.signDirectType = this.currentLocation.signDirectType;
        output.latitude = interpolateLat;
        output.longitude = interpolateLng;
        // Marks the point as SDK-added when the call brought no new sample time.
        output.isSdkAddLocation = !updated;
        if (interpolateRouteBearing != null) {
            output.matchInfo.routeBearing = interpolateRouteBearing.floatValue();
        }
        // The emitted point becomes the next base. In the example above, at 2750 the remaining 250
        // of 500 ms again gives 0.5, and by 3000 the current sample is reached.
        this.baseLocation = output;
        this.baseTime = now;
        return output;
    }

    public void reset() {
        this.previousLocation = null;
        this.previousTime = 0;
        this.currentLocation = null;
        this.currentTime = 0;
        this.baseLocation = null;
        this.baseTime = 0;
    }
}
