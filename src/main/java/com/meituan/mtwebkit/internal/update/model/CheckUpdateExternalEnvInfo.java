package com.meituan.mtwebkit.internal.update.model;

/**
 * What an update check reports of its surroundings beyond the host's environment: an external
 * state code, -1 where none is read.
 */
public class CheckUpdateExternalEnvInfo {
    public final int externalState;

    public CheckUpdateExternalEnvInfo(int externalState) {
        this.externalState = externalState;
    }
}
