/*
 * Timing modes, each tied to the integer that JavaScript passes as countDownMode.
 */
package com.sankuai.saas.extension.mrn.view.countdownview;

/**
 * 计时模式
 */
public enum CountDownMode {
    BACK(0),           // 倒计时（默认）
    FORWARD(1),        // 正计时
    BACK_FORWARD(2);   // 倒正计时

    private final int value;

    CountDownMode(final int value) {
        this.value = value;
    }

    /**
     * Unknown integers fall back to BACK, so a missing or bad mode still counts down.
     */
    public static CountDownMode fromValue(final int value) {
        for (final CountDownMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return BACK;
    }
}
