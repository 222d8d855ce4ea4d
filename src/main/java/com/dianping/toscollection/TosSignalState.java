/*
 * The values match the logLevel ints; TosCollectionReport compares only against Error.
 */
package com.dianping.toscollection;

/**
 * 信号状态，目前只存在 Error、Warning、Info  三种状态
 */
public enum TosSignalState {
    Error(0x00),
    Warning(0x01),
    Info(0x02);

    private final int value;

    TosSignalState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
