/*
 * Holds a cooldown length together with the last trigger time, which starts at 0.
 */
package com.sankuai.saas.foundation.navi.safety.model;

public class SafetyCooldown {
    /**
     * 冷却时长
     */
    public int cooldown;
    /**
     * 最后一次触发时间
     */
    public long lastTime;

    /**
     * A lastTime of 0 marks a cooldown that has not yet been triggered.
     */
    public SafetyCooldown(int cooldown) {
        this.cooldown = cooldown;
        lastTime = 0;
    }
}
