/*
 * Holds a tag and an active flag that only setActive changes; isActive and isRunning both return
 * that same flag.
 */
package com.meituan.metrics;

public class Trace {
    private boolean active = false;
    private String tag;

    public Trace(String tag) {
        this.tag = tag;
    }

    public boolean isActive() {
        return active;
    }

    public String getTag() {
        return tag;
    }

    public boolean isRunning() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
