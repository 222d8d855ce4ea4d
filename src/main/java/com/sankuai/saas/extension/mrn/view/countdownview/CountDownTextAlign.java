/*
 * Maps the JavaScript textAlign integer to a LinearLayout gravity for the prefix and time texts.
 */
package com.sankuai.saas.extension.mrn.view.countdownview;

import android.view.Gravity;

public enum CountDownTextAlign {

    LEFT(0),
    CENTER(1),
    RIGHT(2);

    private final int value;

    CountDownTextAlign(final int value) {
        this.value = value;
    }

    /**
     * Any integer other than 0, 1 or 2 gives LEFT.
     */
    public static CountDownTextAlign fromValue(final int value) {
        for (final CountDownTextAlign align : values()) {
            if (align.value == value) {
                return align;
            }
        }
        return LEFT;
    }

    /**
     * CENTER centers on both axes; RIGHT and the default pin to the end or start edge and center
     * vertically.
     */
    public static int getGravity(final CountDownTextAlign align) {
        switch (align) {
            case CENTER:
                return Gravity.CENTER;
            case RIGHT:
                return Gravity.END | Gravity.CENTER_VERTICAL;
            default:
                return Gravity.START | Gravity.CENTER_VERTICAL;
        }
    }

    public int getValue() {
        return value;
    }

}
