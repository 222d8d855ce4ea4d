/*
 * Pairs an extended route id with a session id, both plain strings that stay null until set;
 * CalcRouteOptions holds one of these in its driverRouteOption field.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.Keep;

@Keep
public class DriverRouteOption {
    private String mExtendRouteId;
    private String mSessionId;

    public String getExtendRouteId() {
        return mExtendRouteId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setExtendRouteId(String extendRouteId) {
        mExtendRouteId = extendRouteId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }
}
