/*
 * Mutable holder pairing a LocationPoint with an integer state and a flag telling whether dodging
 * has already happened; the no-arg constructor leaves location null, state 0 and the flag false.
 */
package com.meituan.sankuai.navisdk_ui.map.collision;

public class DodgeResult {
    private LocationPoint location;
    private int state;
    private boolean dodged;//是否已避让

    public DodgeResult() {

    }

    public DodgeResult(LocationPoint location, int state, boolean dodged) {
        this.location = location;
        this.state = state;
        this.dodged = dodged;
    }

    public LocationPoint getLocation() {
        return location;
    }

    public int getState() {
        return state;
    }

    public boolean isDodged() {
        return dodged;
    }

    public void setDodged(boolean dodged) {
        this.dodged = dodged;
    }

    public void setLocation(LocationPoint location) {
        this.location = location;
    }

    public void setState(int state) {
        this.state = state;
    }
}
