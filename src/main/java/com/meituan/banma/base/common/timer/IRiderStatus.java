/*
 * Gate checked each tick; ticks post only while it is active.
 */
package com.meituan.banma.base.common.timer;

public interface IRiderStatus {
    boolean isActive();
}
