/*
 * Two priority levels for exclusive dialogs, each with an int value: NORMAL is 0 and HIGH is 1.
 */
package com.meituan.epassport.base.ui.basedialog;

public enum DialogPriority {

    NORMAL(0),
    HIGH(1);

    private int value;

    DialogPriority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
