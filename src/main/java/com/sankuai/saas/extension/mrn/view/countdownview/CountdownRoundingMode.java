/*
 * Whether a displayed time is rounded up or down to its smallest shown unit, keyed by the integer
 * JavaScript sends.
 */
package com.sankuai.saas.extension.mrn.view.countdownview;

public enum CountdownRoundingMode {
    CEIL(0),        // 向上取整
    FLOOR(1);       // 向下取整

    private final int value;

    CountdownRoundingMode(final int value) {
        this.value = value;
    }

    /**
     * Unknown integers give FLOOR, i.e. plain truncation.
     */
    public static CountdownRoundingMode fromValue(final int value) {
        for (final CountdownRoundingMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return FLOOR;
    }

    public int getValue() {
        return value;
    }
}
