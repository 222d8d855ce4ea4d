/*
 * Holds two immutable device-idle flags, light idle and full idle, which are set once in the
 * constructor and read back through getters.
 */
package com.sankuai.saas.foundation.keepalive.message;

public class KeepAliveIdleMsg {
    private final boolean lightIdle;
    private final boolean idle;

    /**
     * The arguments are positional booleans with lightIdle first, so swapping them at a call site
     * silently swaps the two flags.
     */
    public KeepAliveIdleMsg(boolean lightIdle, boolean idle) {
        this.lightIdle = lightIdle;
        this.idle = idle;
    }

    public boolean isIdle() {
        return idle;
    }

    public boolean isLightIdle() {
        return lightIdle;
    }
}
