/*
 * Mutable holder for one navigation status reading: an integer state, a progress value and flags
 * for paused, rerouting, muted, arrived and guiding. It has no logic or checks, so each setter
 * stores its argument as given and each getter returns the last stored value, or 0 or false before
 * any set. Every field except state is protected, so a subclass can write them directly without
 * the setters.
 */
package com.meituan.sankuai.navisdk.state.data;

public class NaviStatusSnapshot {
    private int state;
    protected boolean paused;
    protected boolean rerouting;
    protected boolean muted;
    protected int progress;
    protected boolean arrived;
    // 是否在导航中
    protected boolean guiding;

    public NaviStatusSnapshot() {

    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public boolean getMuted() {
        return muted;
    }

    public boolean getGuiding() {
        return guiding;
    }

    public boolean getPaused() {
        return paused;
    }

    public boolean getRerouting() {
        return rerouting;
    }

    public boolean getArrived() {
        return arrived;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setGuiding(boolean guiding) {
        this.guiding = guiding;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRerouting(boolean rerouting) {
        this.rerouting = rerouting;
    }

    public void setArrived(boolean arrived) {
        this.arrived = arrived;
    }
}
