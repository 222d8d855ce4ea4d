/*
 * Serial flow-control modes whose integer value is chosen per OS once, when the enum loads.
 */
package com.sankuai.peripheral.manage.constant;

import com.sankuai.peripheral.util.Os;

public enum FlowCtrl {
    OFF(0, 3), RTS_CTS(1, 1), DSR_DTR(2, 1), XON_XOFF(3, 2);

    private final int value;

    FlowCtrl(int valueForNix, int valueForWin) {
        // For example, OFF is 3 on Windows and 0 elsewhere, and RTS_CTS and DSR_DTR are both 1 on
        // Windows.
        this.value = Os.isWindows() ? valueForWin : valueForNix;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name();
    }
}
