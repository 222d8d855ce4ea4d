/*
 * Holds one boolean recommended flag, false until set, with a plain getter and setter and no other
 * behaviour.
 */
package com.meituan.sankuai.navisdk.state.data;

public class RouteRecommendSnapshot {
    protected boolean recommended;

    public RouteRecommendSnapshot() {

    }

    public boolean getRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }
}
